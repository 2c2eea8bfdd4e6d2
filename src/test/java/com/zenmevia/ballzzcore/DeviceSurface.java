package com.zenmevia.ballzzcore;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.robolectric.shadows.ShadowCanvas;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for the device's surface, which Robolectric lacks: its canvas draws into a Bitmap,
 * and show() calls the game view's surfaceCreated as the system does when the view is shown.
 * It keeps the texts of every posted frame.
 */
public class DeviceSurface implements SurfaceHolder {

	public final Bitmap bitmap;
	private final List<String> texts = new ArrayList<String>();
	private final ReentrantLock lock = new ReentrantLock();

	public DeviceSurface(int width, int height) {
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	public static DeviceSurface show(BallThread bt) {
		DeviceSurface surface = new DeviceSurface(bt.gv.getWidth(), bt.gv.getHeight());
		bt.gv.holder = surface;
		bt.gv.surfaceCreated(surface);
		return surface;
	}

	/** As on a device, one thread at a time draws between lockCanvas and unlockCanvasAndPost. */
	public Canvas lockCanvas() {
		lock.lock();
		return new Canvas(bitmap);
	}

	public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
	public void unlockCanvasAndPost(Canvas canvas) {
		ShadowCanvas shadow = shadowOf(canvas);
		synchronized (texts) {
			for (int i = 0; i < shadow.getTextHistoryCount(); i++) texts.add(shadow.getDrawnTextEvent(i).text);
		}
		lock.unlock();
	}

	public boolean drew(String text) {
		synchronized (texts) {
			return texts.contains(text);
		}
	}
	public Rect getSurfaceFrame() { return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()); }
	public Surface getSurface() { return null; }
	public boolean isCreating() { return false; }
	public void addCallback(Callback callback) {}
	public void removeCallback(Callback callback) {}
	public void setType(int type) {}
	public void setFixedSize(int width, int height) {}
	public void setSizeFromLayout() {}
	public void setFormat(int format) {}
	public void setKeepScreenOn(boolean screenOn) {}
}
