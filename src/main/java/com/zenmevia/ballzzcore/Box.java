/*
 * Keeps an axis-aligned rectangle and four boundary Lines taken from the BallThread's pool, each
 * pushed out by ballRadius. set places and activates the box, grow and change move its edges and
 * drag the matching line endpoints along, and inactivate switches off the box and its lines. Width
 * and height assume top is less than bottom, so y grows downward.
 */
package com.zenmevia.ballzzcore;

public class Box {

	float left, top;
	float right, bottom;
	public float leftDir, topDir, rightDir, bottomDir;
	BallThread thread;
	public boolean growing, active;
	
	public static int VERTICAL = 2, HORIZONTAL = 1;
	public int color;
	
	Line leftLine,  bottomLine, rightLine, topLine;
	public boolean finishing;
	
	public Box(BallThread thread) {
		this.thread = thread;
		active = false;
		growing = false;
		leftDir = topDir = rightDir = bottomDir = 0;
		leftLine = thread.getFreeLine();
		bottomLine = thread.getFreeLine();
		rightLine = thread.getFreeLine();
		topLine = thread.getFreeLine();
		leftLine.active = rightLine.active = topLine.active = bottomLine.active = false;
	}
	
	public void copyTo(Box box) {
		box.set(left, top, right, bottom, color);
	}
	
	public void set(float left, float top, float right, float bottom, int color) {
		this.color = color;
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		// The lines run down the left edge, rightward along the bottom, up the right edge and
		// leftward along the top, so each Line.set normal points outward: leftLine from (l-r,t-r)
		// to (l-r,b+r) gets the normal (-1,0).
		leftLine.set(left - thread.ballRadius, top - thread.ballRadius, left - thread.ballRadius, bottom + thread.ballRadius);
		bottomLine.set(left - thread.ballRadius, bottom + thread.ballRadius, right + thread.ballRadius, bottom + thread.ballRadius); 
		rightLine.set(right + thread.ballRadius, bottom + thread.ballRadius, right + thread.ballRadius, top - thread.ballRadius); 
		topLine.set(right + thread.ballRadius, top - thread.ballRadius, left - thread.ballRadius, top - thread.ballRadius);
		active = true;
	}
	
	public void grow(float tf) {
		// Each edge moves by its direction times tf, e.g. leftDir -2 with tf 1.5 moves left by -3.
		change(leftDir*tf, topDir*tf, rightDir*tf, bottomDir*tf);
	}
	
	public void change(float dl, float dt, float dr, float db) {
		left += dl;
		top += dt;
		right += dr;
		bottom += db;

		// Only endpoints shift and normals are not recomputed, which holds while edges move
		// parallel and don't cross.
		leftLine.x1 += dl;
		leftLine.y1 += dt;
		leftLine.x2 += dl;
		leftLine.y2 += db;
		
		rightLine.x1 += dr;
		rightLine.y1 += db;
		rightLine.x2 += dr;
		rightLine.y2 += dt;
		
		topLine.x1 += dr;
		topLine.y1 += dt;
		topLine.x2 += dl;
		topLine.y2 += dt;
		
		bottomLine.x1 += dl;
		bottomLine.y1 += db;
		bottomLine.x2 += dr;
		bottomLine.y2 += db;
	}
	
	public void inactivate() {
		active = false;
		leftLine.active = false;
		rightLine.active = false;
		topLine.active = false;
		bottomLine.active = false;
	}
	
	public float getWidth() {
		return right - left;
	}
	
	public float getHeight() {
		return bottom - top;
	}

	public float getArea() {
		return getWidth() * getHeight();
	}
	
}
