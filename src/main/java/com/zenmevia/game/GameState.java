package com.zenmevia.game;

/**
 * Game states are distinct integers starting at 1. 0 stands for none: GameActivity reads it as
 * "nothing saved at pause", and Button.setGameState(0) shows a button in every state.
 */
public class GameState {

	public static int INITIALIZING = 1;
	public static int INACTIVE = 2;
	public static int RUNNING = 3;
	public static int STOPPED = 4;
	public static int TITLE = 5;
	public static int LEVEL_COMPLETE = 6;
	public static int GAMEOVER = 7;
	public static int COMPLETED = 8;
	public static int VIEW_PICTURE = 9;

}
