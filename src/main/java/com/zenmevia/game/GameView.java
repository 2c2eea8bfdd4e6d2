package com.zenmevia.game;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

/**
 * The surface a game draws on. It is its holder's callback, so showing it reaches
 * surfaceCreated, and it keeps the Buttons drawn over the game.
 */
public abstract class GameView extends SurfaceView implements SurfaceHolder.Callback {

	public int width, height;
	public boolean ready;
	public ArrayList<Button> components = new ArrayList<Button>();
	public Paint paint = new Paint();
	public Canvas canvas;
	public SurfaceHolder holder;
	/** The last touch: its action, the command of the button it lifted from, its move since down. */
	public int action, command;
	public float deltaX, deltaY;
	private GameThread thread;
	private float downX, downY;

	public GameView(GameThread thread) {
		super(thread.ga);
		this.thread = thread;
		holder = getHolder();
		holder.addCallback(this);
	}

	public abstract void init();

	public abstract void update();

	private boolean shown(Button b) {
		return b.active && (b.gameState == 0 || b.gameState == thread.g.gameState);
	}

	public void updateComponents() {
		for (Button b : components) {
			if (shown(b)) b.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		action = event.getAction();
		command = 0;
		if (action == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		}
		deltaX = event.getX() - downX;
		deltaY = event.getY() - downY;
		for (Button b : components) {
			boolean under = shown(b) && b.contains(event.getX(), event.getY());
			b.pressed = under && action != MotionEvent.ACTION_UP;
			if (under && action == MotionEvent.ACTION_UP && b.command != 0) command = b.command;
		}
		return true;
	}
}
