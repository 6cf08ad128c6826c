package com.evrevik.libvworld.map;

import java.nio.ByteBuffer;

/**
 * 3D vector class with lots of operators and helper functions.
 */
public class vector3df {
	/// x coordinate
	public float x;

	/// y coordinate
	public float y;

	/// z coordinate
	public float z;

	/// default constructor (null vector)
	public vector3df() {

	}

	/**
	 * constructor with three different values
	 * @param nx
	 * @param ny
	 * @param nz
	 */
	public vector3df(float nx, float ny, float nz){

		x = nx;
		y = ny;
		z = nz;
	}

	/**
	 * copy constructor
	 * @param other
	 */
	public vector3df(vector3df other){
		x = other.x;
		y = other.y;
		z = other.z;
	}
	/**
	 * operators
	 * @param other
	 * @return
	 */
	public vector3df add(vector3df other) {
		return new vector3df(x + other.x, y + other.y, z + other.z);
	}

	/**
	 * operators
	 * @param other
	 * @return
	 */
	public vector3df sub(vector3df other) {
		return new vector3df(x - other.x, y - other.y, z - other.z);
	}

	/**
	 * operators
	 * @param other
	 * @return
	 */
	public vector3df multi(vector3df other) {
		return new vector3df(x * other.x, y * other.y, z * other.z);
	}
	/**
	 * operators
	 * @param other
	 * @return
	 */
	public vector3df times(float other) {
		return new vector3df(x * other, y * other, z * other);
	}
	/**
	 * operators
	 * @param other
	 * @return
	 */
	public vector3df divide(float other) {
		if(other != 0.f)
			return new vector3df(x / other, y / other, z / other);
		else 
			return new vector3df(Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE);
	}

	/**
	 * operators
	 * <br>
	 * if this vector is less than or equal other vector, return true
	 * @param other
	 * @return
	 */
	public boolean LE(vector3df other){
		if(x <= other.x && y <= other.y && z <= other.z)
			return true;
		return false;
	}
	public boolean GE(vector3df other){
		if(x >= other.x && y >= other.y && z >= other.z) 
			return true;
		return false;
	}
	public boolean LT(vector3df other){
		if(x < other.x && y < other.y && z < other.z) 
			return true;
		return false;
	}
	public boolean GT(vector3df other){
		if(x > other.x && y > other.y && z > other.z) 
			return true;
		return false;
	}
	public void set(float nx, float ny, float nz){
		x = nx;
		y = ny;
		z = nz;
	}
	public void set(vector3df p){
		x = p.x;
		y = p.y;
		z = p.z;
	}
	/**
	 * returns the length of the 3d vector
	 * @return
	 */
	public float getLength() {
		return (float)Math.sqrt(x*x + y*y + z*z);
	}
	public float getLengthSQ() {
		return x*x + y*y + z*z;
	}
	public float getXZLengthSQ() {
		return x*x + z*z;
	}
	/**
	 * Returns the dot product between two vectors.
	 * @param other
	 * @return
	 */
	public float dotProduct(vector3df other) {
		return x*other.x + y*other.y + z*other.z;
	}
	/**
	 * Returns distance from an other point.<br>
	 * Here, the vector is interpreted as a point in 3 dimensional space.
	 * @param other
	 * @return
	 */
	public float getDistanceFrom(vector3df other) {
		return new vector3df(x - other.x, y - other.y, z - other.z).getLength();
	}
	/**
	 * Returns squared distance from another point.<br>
	 * Here, the vector is interpreted as a point in 3 dimensional space.
	 * @param other
	 * @return
	 */
	public float getDistanceFromSQ(vector3df other) {
		return new vector3df(x - other.x, y - other.y, z - other.z).getLengthSQ();
	}

	/**
	 * Calculates the cross product with another vector.
	 * @param p
	 * @return
	 */
	public vector3df crossProduct(vector3df p) {
		return new vector3df(y*p.z - z*p.y, z*p.x - x*p.z, x*p.y - y*p.x);
	}
	/**
	 * Returns if this vector interpreted as a point is on a line between two other points.<br>
	 * It is assumed that the point is on the line.
	 * @param begin
	 * @param end
	 * @return
	 */
	public boolean isBetweenPoints(vector3df begin, vector3df end) {
		float f = end.sub(begin).getLengthSQ();
		return getDistanceFromSQ(begin) < f && getDistanceFromSQ(end) < f;
	}
	/**
	 * Normalizes the vector.
	 */

	public vector3df normalize() {
		float l = getLength(); 
		if (l == 0) 
			return this;
		l = 1.0f / l;
		x *= l;
		y *= l;
		z *= l;
		return this;
	}
	/**
	 * Sets the length of the vector to a new value
	 * @param newlength
	 */
	public void setLength(float newlength) {
		normalize();
		set(times(newlength));
	}
	/**
	 * Inverts the vector.
	 */
	public void invert() {
		x *= -1.0f;
		y *= -1.0f;
		z *= -1.0f;
	}
	/**
	 * Returns an interpolated point between this vector and another vector.
	 * @param other
	 * @param d
	 * @return
	 */
	public vector3df getInterpolated(vector3df other, float d) {
		float inv = 1.0f - d;
		return new vector3df(other.x*inv + x*d, other.y*inv + y*d, other.z*inv + z*d);
	}
	/**
	 * Returns an interpolated point between this vector and two other vectors.
	 * @param v2
	 * @param v3
	 * @param d
	 * @return
	 */
	public vector3df getInterpolated_quadratic(vector3df v2, vector3df v3, float d) {
		// this*(1-d)*(1-d) + 2 * v2 * (1-d) * d + v3 * d * d;
		float inv = 1.0f - d;
		float mul0 = inv * inv;
		float mul1 = 2.0f * d * inv;
		float mul2 = d * d;
		return new vector3df(x * mul0 + v2.x * mul1 + v3.x * mul2, y * mul0 + v2.y * mul1 + v3.y * mul2, z * mul0 + v2.z * mul1 + v3.z * mul2);
	}

	/**
	 * Gets the as 4 values.
	 * @param array
	 */
	public void getAs4Values(float [] array) {
		array[0] = x;
		array[1] = y;
		array[2] = z;
		array[3] = 0;
	}

	public void getvector3df(ByteBuffer b) {
		x = b.getFloat();
		y = b.getFloat();
		z = b.getFloat();
	}
}
