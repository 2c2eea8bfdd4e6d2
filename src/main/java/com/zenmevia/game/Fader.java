package com.zenmevia.game;

/**
 * Moves value from one number to another, one step per fade() call. A step is the change that
 * g.frameDelay milliseconds make, so a fade that is called twice a frame runs twice as fast.
 */
public class Fader {

	public boolean fading;
	public int value;
	public int stopValue;
	private Game g;
	private int startValue, steps, step;
	private boolean done;

	public Fader(Game g) {
		this.g = g;
	}

	public void start(int from, int to, int ms) {
		value = startValue = from;
		stopValue = to;
		steps = Math.max(1, ms / g.frameDelay);
		step = 0;
		fading = true;
		done = false;
	}

	public void fade() {
		step++;
		value = Math.round(startValue + (stopValue - startValue) * (float)step / steps);
		if (step >= steps) {
			value = stopValue;
			fading = false;
			done = true;
		}
	}

	/** True once a started fade has ended, until reset() or the next start(). */
	public boolean faded() {
		return done;
	}

	public void reset() {
		fading = false;
		done = false;
	}
}
