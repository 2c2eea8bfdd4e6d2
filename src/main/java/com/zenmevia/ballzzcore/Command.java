/*
 * Integer codes for commands: next level, restart, title, view picture.
 */
package com.zenmevia.ballzzcore;

public class Command {

	public static int NEXT_LEVEL = 1;
	public static int RESTART = 2;
	public static int TITLE = 3;
	public static int VIEW_PICTURE = 4;
	
}
