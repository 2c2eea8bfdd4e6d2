package com.zenmevia.game;

import android.app.Activity;
import android.os.SystemClock;

import java.util.Random;

/**
 * The base of a game's loop thread: what the game and its Activity share.
 */
public class GameThread extends Thread {

	public Activity ga;
	public Game g;
	public GameView gv;
	public int gameType;
	public int gameFlavor;
	public boolean testMode;
	public int level;
	public int score;
	public int bonus;
	public int hiScore;
	public int licenseStatus = License.NOT_LICENSED;
	public Random rnd = new Random();
	public volatile boolean running = true;
	public boolean ready;
	public long lastUpdate;
	public long updateStartTime;
	/** The time factor that scales every move: frames since the last tick. */
	public float tf;

	public GameThread(Activity ga) {
		this.ga = ga;
	}

	public void setGame(Game g) {
		this.g = g;
	}

	public void init() {
	}

	public void tick() {
		long now = SystemClock.uptimeMillis();
		tf = lastUpdate == 0 ? 1 : (now - lastUpdate) / (float)g.frameDelay;
		lastUpdate = now;
	}

	/** Ends run()'s loop, also when the thread sleeps or waits on its own monitor. */
	public void terminate() {
		running = false;
		interrupt();
	}
}
