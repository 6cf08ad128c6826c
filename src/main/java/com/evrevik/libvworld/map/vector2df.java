package com.evrevik.libvworld.map;

import java.nio.ByteBuffer;

/**
 * 2D vector class with lots of operators and helper functions.
 */
public class vector2df {
	
	public float x;
	public float y;
	
	public vector2df() {
		x = 0.f;
		y = 0.f;
	}
	/**
	 * Constructor with two different values
	 * @param nx
	 * @param ny
	 */
	public vector2df(float nx, float ny) {
		x = nx;
		y = ny;
	}
	
	public vector2df(int nx, int ny) {
		x = nx;
		y = ny;
	}
	/**
	 * Copy constructor
	 * @param other
	 */
	public vector2df(vector2df other) {
		x = other.x;
		y = other.y;
	}
	
	public void getvector2df(ByteBuffer b) {
		x = b.getFloat();
		y = b.getFloat();
	}
	
	// operators

	public vector2df add(vector2df other) {
		return new vector2df(x+other.x, y+other.y);
	}
	
	public vector2df sub(vector2df other) {
		return new vector2df(x-other.x, y-other.y);
	}
	
	public vector2df multi(vector2df other) {
		return new vector2df(x*other.x, y*other.y);
	}
	
	public vector2df times(float v) {
		return new vector2df(x*v,y*v);
	}
	
	public vector2df divide(float v) {
		return new vector2df(x/v, y/v);
	}
	
	public boolean LE(vector2df other) {
		
		if (x <= other.x && y <= other.y)
			return true;
		return false;
	}
	
	public boolean GF(vector2df other) {
		
		if (x >= other.x && y >= other.y) 
			return true;
		return false;
	}
	
	public boolean LT(vector2df other) {
		
		if (x < other.x && y < other.y) 
			return true;
		return false;
	}
	
	public boolean GT(vector2df other) {
		
		if (x > other.x && y > other.y) 
			return true;
		return false;
	}
	
	public void set(float nx, float ny) {
			x=nx;y=ny;
	}
	
	public void set(vector2df p) {
		
		x=p.x;y=p.y;
	}	

	/**
	 * returns the length of the 2d vector
	 * @return
	 */
	public float getLength() {
		return (float) Math.sqrt(x*x + y*y);
	}
	
	public float getLengthSQ() {
		return x*x + y*y;
	}
	/**
	 * Returns the dot product between two vectors.
	 * @param other
	 * @return
	 */
	public float dotProduct(vector2df other) {
		return x*other.x + y*other.y;
	}
	/**
	 * Returns distance from an other point. 
	 * Here, the vector is interpreted as a point in 2 dimensional space.
	 * @param other
	 * @return
	 */
	public float getDistanceFrom(vector2df other) {
		return (new vector2df(x - other.x, y - other.y).getLength());
	}
	/**
	 * Returns squared distance from another point.
	 * Here, the vector is interpreted as a point in 2 dimensional space.
	 * @param other
	 * @return
	 */
	public float getDistanceFromSQ(vector2df other) {
		return (new vector2df(x - other.x, y - other.y).getLengthSQ());
	}
	/**
	 * Calculates a vector which is normalized to 1.
	 * @return
	 */
	public vector2df normalize() {
		float l = getLength(); 
		if (l == 0) 
			return this;
		l = 1.f / l;
		x *= l;
		y *= l;
		return this;
	}
	
	/**
	 * Returns if this vector interpreted as point is on a line between two other points.
	 * It is assumed that the point is on the line.
	 * @param begin
	 * @param end
	 * @return
	 */
	public boolean isBetweenPoints(vector2df begin, vector2df end) {
		
		float f = end.sub(begin).getLengthSQ();
		return getDistanceFromSQ(begin) < f && getDistanceFromSQ(end) < f;
	}
	
	public vector2df getInterpolated(vector2df other, float d) {
		float inv = 1.f - d;
		return new vector2df(other.x*inv + x*d, other.y*inv + y*d);
	}
	/**
	 * Returns a quadratically interpolated point between this vector and two other vectors.
	 * @param v2
	 * @param v3
	 * @param d
	 * @return
	 */
	public vector2df getInterpolated_quadratic(vector2df v2, vector2df v3, float d) {
		// this*(1-d)*(1-d) + 2 * v2 * (1-d) * d + v3 * d * d;
		float inv = 1.f - d;
		float mul0 = inv * inv;
		float mul1 = 2.f * d * inv;
		float mul2 = d * d;
		return new vector2df(x * mul0 + v2.x * mul1 + v3.x * mul2, y * mul0 + v2.y * mul1 + v3.y * mul2);
	}
	/** 
	 * sets this vector to the linearly interpolated vector between a and b.
	 * @param a	
	 * @param b
	 * @param t
	 */
	void interpolate(vector2df a, vector2df b, float t) {
		x = b.x + ( a.x - b.x ) * t;
		y = b.y + ( a.y - b.y ) * t;
	}
}
