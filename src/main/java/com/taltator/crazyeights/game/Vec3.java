package com.taltator.crazyeights.game;

/**
 * Mutable 3-vector. Every operation changes this vector in place.
 */
public final class Vec3 {

	public float x, y, z;

	public void set(Vec3 v) {
		x = v.x; y = v.y; z = v.z;
	}

	/** Takes x, y and z from a[offset], a[offset+1] and a[offset+2]. */
	public void set(float[] a, int offset) {
		x = a[offset]; y = a[offset + 1]; z = a[offset + 2];
	}

	public void add(Vec3 v) {
		x += v.x; y += v.y; z += v.z;
	}

	public void add(float dx, float dy, float dz) {
		x += dx; y += dy; z += dz;
	}

	public void subtract(Vec3 v) {
		x -= v.x; y -= v.y; z -= v.z;
	}

	public void multiply(float s) {
		x *= s; y *= s; z *= s;
	}

	/** A zero vector becomes NaN, which Grab tolerates. */
	public void normalize() {
		multiply(1f / length());
	}

	public float dot(Vec3 v) {
		return x * v.x + y * v.y + z * v.z;
	}

	public float length() {
		return (float) Math.sqrt(x * x + y * y + z * z);
	}

	/**
	 * Rotates this vector by the unit quaternion (w, x, y, z): v' = q v q*, the rotation that
	 * Quaternion.getRotationMatrix writes.
	 */
	public void rotateQuaternion(float qw, float qx, float qy, float qz) {
		// t = 2 (q.xyz x v); v' = v + w t + q.xyz x t
		float tx = 2f * (qy * z - qz * y);
		float ty = 2f * (qz * x - qx * z);
		float tz = 2f * (qx * y - qy * x);
		x += qw * tx + (qy * tz - qz * ty);
		y += qw * ty + (qz * tx - qx * tz);
		z += qw * tz + (qx * ty - qy * tx);
	}
}
