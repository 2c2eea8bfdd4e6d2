package com.zenmevia.ballzzcore;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.zenmevia.game.Button;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the game as a user does: launches an activity, taps, swipes, and lets the clock run.
 */
public abstract class GamePlay {

	ActivityController<? extends GameActivity> controller;
	GameActivity activity;
	BallThread bt;
	BallView view;
	DeviceSurface surface;

	void launch(Class<? extends GameActivity> activityClass) {
		controller = Robolectric.buildActivity(activityClass).setup();
		activity = controller.get();
		bt = activity.ballThread;
		view = (BallView)bt.gv;
	}

	@After
	public void close() {
		if (controller == null) return;
		Thread thread = bt;
		controller.pause().stop().destroy();
		controller = null;
		until("onDestroy ends the game thread", () -> !thread.isAlive());
	}

	/** Start on the title screen shows the game view, whose surface the device then creates. */
	void startGame() {
		click(R.id.btnStart);
		surface = DeviceSurface.show(bt);
	}

	void click(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	boolean shown(int id) {
		View v = activity.findViewById(id);
		return v != null && v.getVisibility() == View.VISIBLE;
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the clock run a frame at a time until the condition holds. */
	void until(String what, BooleanSupplier condition) {
		for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		assertTrue(what, condition.getAsBoolean());
	}

	/** Pauses the activity until the game thread waits, so that the test can set the game up. */
	void hold() {
		controller.pause();
		until("game thread waits", () -> bt.getState() == Thread.State.WAITING);
	}

	void release() {
		controller.resume();
	}

	/** Puts ball i at (x, y) with the given speed. */
	void ball(int i, float x, float y, float dirX, float dirY) {
		bt.balls[i].x = x;
		bt.balls[i].y = y;
		bt.balls[i].dirX = dirX;
		bt.balls[i].dirY = dirY;
	}

	void touch(int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	void swipe(float x1, float y1, float x2, float y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		touch(MotionEvent.ACTION_MOVE, x2, y2);
		touch(MotionEvent.ACTION_UP, x2, y2);
	}

	void tap(Button b) {
		touch(MotionEvent.ACTION_DOWN, 20, b.getY() + b.getHeight() / 2);
		touch(MotionEvent.ACTION_UP, 20, b.getY() + b.getHeight() / 2);
	}

	/**
	 * Keeps the balls of this level in the bottom right corner and walls off the left 76% with a
	 * vertical divider.
	 */
	void claimLevel() {
		hold();
		for (int i = 0; i < bt.level; i++) ball(i, 300, 440 - i * 20, 0.3f, 0);
		release();
		swipe(240, 100, 240, 140);
	}
}
