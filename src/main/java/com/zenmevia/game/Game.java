package com.zenmevia.game;

public class Game {

	public int gameState;
	/** Milliseconds a frame. */
	public int frameDelay;

	public Game(GameThread thread) {
	}
}
