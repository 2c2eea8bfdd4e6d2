package com.zenmevia.ballzzcore;

import android.graphics.Point;

import com.zenmevia.game.Sprite;

/**
 * Ball state plus static segment intersection helpers. Points are passed as float[] pairs, x at
 * index 0 and y at index 1.
 */
public class Ball {

	public float x; //x coordinate
	public float y; //y coordinate
	public boolean exploding;
	public int type;
	public int damage;	
	public float radius;
	public int color;
	public static int TYPE_NORMAL = 1;
	public static int TYPE_EXTRA_LIFE = 2;
	public long explodeTime;	
	public boolean active;
	public float dirX;
	public float dirY;
	public float dirXLeft;
	public float dirYLeft;
	public Sprite sprite;
	
	
	public Ball() {
		this.reset();
	}
	
	/**
	 * Position goes to -1,-1, damage to 3 and radius to 5, and the ball is made inactive. dirX,
	 * dirY, dirXLeft, dirYLeft, color and sprite keep whatever they held before.
	 */
	public void reset(){
		this.x = -1;
		this.explodeTime = 0;
		this.y = -1;
		this.type = TYPE_NORMAL;
		this.damage = 3;
		this.radius = 5;
		this.exploding = false;
		this.active = false;
	}
	
	/**
	 * The casts truncate toward zero, so 3.9 becomes 3 and -0.5 becomes 0.
	 */
	public static Point point(float x, float y) {
		return new Point((int) x, (int) y);
	}
	
	public static float[] old_intersection(float x2, float y2, float dx, float dy, Line l2)
		{
		return null;
		}
	
	public static float[] old_intersection(float[] pt1, float[] pt2, float[] ptA, float[] ptB) {
		return null;
	}
	
	public static float[] segmentIntersection(float[] p1, float[] p2, float[] p3, float[] p4) {
	    // Reject segments whose coordinate ranges don't overlap
	    if (Math.max(p1[0], p2[0]) < Math.min(p3[0], p4[0])) {
	    	return null;
	    }

	    if (Math.min(p1[0], p2[0]) > Math.max(p3[0], p4[0])) {
	    	return null;
	    }
	    
	    if (Math.min(p1[1], p2[1]) > Math.max(p3[1], p4[1])) {
	    	return null;
	    }
	    
	    if (Math.max(p1[1], p2[1]) < Math.min(p3[1], p4[1])) {
	    	return null;
	    }
	    
	    float xD1 = p2[0] - p1[0];
	    float xD2 = p4[0] - p3[0];
	    float yD1 = p2[1] - p1[1];
	    float yD2 = p4[1] - p3[1];
	    float xD3 = p1[0] - p3[0];
	    float yD3 = p1[1] - p3[1];

	    float len1 = (float) Math.sqrt(xD1 * xD1 + yD1 * yD1);
	    float len2 = (float) Math.sqrt(xD2 * xD2 + yD2 * yD2);

	    // cosine of the angle between the segments; +-1 means parallel
	    float dot = xD1 * xD2 + yD1 * yD2;
	    float deg = dot / (len1 * len2);
	    if (Math.abs(deg) == 1.0f)
	    	return null;

	    float[] pt = new float[2];
	    float div = yD2 * xD1 - xD2 * yD1;
	    // ua is the fraction of the way along p1->p2. For (0,0)-(2,2) against (0,2)-(2,0), div is
	    // -8 and ua is 0.5, which gives (1,1).
	    float ua = (xD2 * yD3 - yD2 * xD3) / div;
	    float ub = (xD1 * yD3 - yD1 * xD3) / div;
	    pt[0] = p1[0] + ua * xD1;
	    pt[1] = p1[1] + ua * yD1;

	    // the point lies on a segment if its distances to both ends add up to the segment length
	    xD1 = pt[0] - p1[0];
	    xD2 = pt[0] - p2[0];
	    yD1 = pt[1] - p1[1];
	    yD2 = pt[1] - p2[1];
	    float segmentLen1 = (float) (Math.sqrt(xD1 * xD1 + yD1 * yD1) + Math.sqrt(xD2 * xD2 + yD2 * yD2));

	    xD1 = pt[0] - p3[0];
	    xD2 = pt[0] - p4[0];
	    yD1 = pt[1] - p3[1];
	    yD2 = pt[1] - p4[1];
	    float segmentLen2 = (float) (Math.sqrt(xD1 * xD1 + yD1 * yD1) + Math.sqrt(xD2 * xD2 + yD2 * yD2));

	    // The 0.01 tolerance absorbs float rounding in the square roots. A point off a segment
	    // makes its distance sum exceed that segment's length. A zero div means parallel segments
	    // whose rounded cosine missed +-1: ua is not a number then, and there is no point.
	    if (div == 0 || Math.abs(len1 - segmentLen1) > 0.01 || Math.abs(len2 - segmentLen2) > 0.01)
	    	return null;

	    return pt;
	}
	
	/**
	 * Each line is held as a*x + b*y = c, built from its two end points.
	 */
	public static float[] lineIntersection(float[] l1p1, float[] l1p2, float[] l2p1, float[] l2p2){
	    float a1 = l1p2[1] - l1p1[1];
	    float b1 = l1p1[0] - l1p2[0];
	    float c1 = l1p1[0] * a1 + l1p1[1] * b1;

	    float a2 = l2p2[1] - l2p1[1];
	    float b2 = l2p1[0] - l2p2[0];
	    float c2 = l2p1[0] * a2 + l2p1[1] * b2;

	    float delta = a1 * b2 - a2 * b1;
	    
	    //If lines are parallel, intersection point will contain infinite values
	    if (delta == 0)
	    	return null;
	    
	    // For (0,0)-(2,2) against (0,2)-(2,0), delta is -8, so x = -8 / -8 = 1 and y = -8 / -8 =
	    // 1.
	    float x = (b2 * c1 - b1 * c2) / delta;
	    float y = (a1 * c2 - a2 * c1) / delta;
	    
	    // Bounds are compared after rounding to whole units, so float error does not reject a
	    // point on a vertical or horizontal segment. For example, x = 100.0001 on the line x = 100
	    // passes.
	    if (Math.round(Math.min(l1p1[0], l1p2[0])) > Math.round(x) || Math.round(x) > Math.round(Math.max(l1p1[0], l1p2[0])))
	    	return null;
    
	    if (Math.round(Math.min(l1p1[1], l1p2[1])) > Math.round(y) || Math.round(y) > Math.round(Math.max(l1p1[1], l1p2[1])))
	    	return null;
	    
	    if (Math.round(Math.min(l2p1[0], l2p2[0])) > Math.round(x) || Math.round(x) > Math.round(Math.max(l2p1[0], l2p2[0])))
	    	return null;
    
	    if (Math.round(Math.min(l2p1[1], l2p2[1])) > Math.round(y) || Math.round(y) > Math.round(Math.max(l2p1[1], l2p2[1])))
	    	return null;
	    

	    return new float[] { x, y };
	}

	
	/**
	 * Only position, radius, direction, active and type are copied. Every other field keeps the
	 * value a freshly constructed Ball gets.
	 */
	@Override
	public Ball clone(){
		Ball newBall = new Ball();
		newBall.x = this.x;
		newBall.y = this.y;
		newBall.radius = this.radius;
		newBall.dirX = this.dirX;
		newBall.dirY = this.dirY;
		newBall.active = this.active;
		newBall.type = this.type;
		return newBall;
	}
	
}
