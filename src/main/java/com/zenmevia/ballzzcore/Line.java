/*
 * Stores a segment and, in set, its unit normal: the direction turned a quarter turn, so
 * (0,0)->(0,10) gives (-10,0)/10 = (-1,0).
 */
package com.zenmevia.ballzzcore;

public class Line {

	public boolean active;
	public boolean used;
	public float x1, y1, x2, y2;
	public float normalX, normalY;
	
	public Line() {
		active = false;
		used = false;
	}
	
	public void set(float x1, float y1, float x2, float y2) {
		active = true;
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
		normalX = -(this.y2-this.y1);
		normalY = this.x2-this.x1;
		float len = (float)Math.sqrt(normalX * normalX + normalY * normalY);
		normalX /= len;
		normalY /= len;
	}
}
