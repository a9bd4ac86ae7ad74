package com.taltator.crazyeights.game;

/**
 * Mutable rotation quaternion (w, x, y, z), rotating vectors as v' = q v q*. Matrices are 4x4,
 * column-major, as android.opengl.Matrix uses them; angles are in degrees.
 */
public final class Quaternion {

	public float w = 1f, x, y, z;

	public void set(Quaternion q) {
		w = q.w; x = q.x; y = q.y; z = q.z;
	}

	public void add(Quaternion q) {
		w += q.w; x += q.x; y += q.y; z += q.z;
	}

	public void subtract(Quaternion q) {
		w -= q.w; x -= q.x; y -= q.y; z -= q.z;
	}

	/** Scales all four components; -1 gives the same rotation on the other path. */
	public void multiply(float s) {
		w *= s; x *= s; y *= s; z *= s;
	}

	/** this = this * q: q's rotation is applied first, then this one. */
	public void multiply(Quaternion q) {
		float nw = w * q.w - x * q.x - y * q.y - z * q.z;
		float nx = w * q.x + x * q.w + y * q.z - z * q.y;
		float ny = w * q.y - x * q.z + y * q.w + z * q.x;
		float nz = w * q.z + x * q.y - y * q.x + z * q.w;
		w = nw; x = nx; y = ny; z = nz;
	}

	public void normalize() {
		float s = 1f / (float) Math.sqrt(w * w + x * x + y * y + z * z);
		multiply(s);
	}

	/** Writes the whole 4x4 rotation matrix (no translation) to m at offset. */
	public void getRotationMatrix(float[] m, int offset) {
		m[offset] = 1f - 2f * (y * y + z * z);
		m[offset + 1] = 2f * (x * y + w * z);
		m[offset + 2] = 2f * (x * z - w * y);
		m[offset + 3] = 0f;
		m[offset + 4] = 2f * (x * y - w * z);
		m[offset + 5] = 1f - 2f * (x * x + z * z);
		m[offset + 6] = 2f * (y * z + w * x);
		m[offset + 7] = 0f;
		m[offset + 8] = 2f * (x * z + w * y);
		m[offset + 9] = 2f * (y * z - w * x);
		m[offset + 10] = 1f - 2f * (x * x + y * y);
		m[offset + 11] = 0f;
		m[offset + 12] = 0f;
		m[offset + 13] = 0f;
		m[offset + 14] = 0f;
		m[offset + 15] = 1f;
	}

	/** Takes the rotation part of the 4x4 matrix m at offset; its translation is ignored. */
	public void setRotationMatrix(float[] m, int offset) {
		float m00 = m[offset], m10 = m[offset + 1], m20 = m[offset + 2];
		float m01 = m[offset + 4], m11 = m[offset + 5], m21 = m[offset + 6];
		float m02 = m[offset + 8], m12 = m[offset + 9], m22 = m[offset + 10];
		float trace = m00 + m11 + m22;
		if (trace > 0f) {
			float s = 2f * (float) Math.sqrt(trace + 1f);
			w = 0.25f * s; x = (m21 - m12) / s; y = (m02 - m20) / s; z = (m10 - m01) / s;
		} else if (m00 > m11 && m00 > m22) {
			float s = 2f * (float) Math.sqrt(1f + m00 - m11 - m22);
			w = (m21 - m12) / s; x = 0.25f * s; y = (m01 + m10) / s; z = (m02 + m20) / s;
		} else if (m11 > m22) {
			float s = 2f * (float) Math.sqrt(1f + m11 - m00 - m22);
			w = (m02 - m20) / s; x = (m01 + m10) / s; y = 0.25f * s; z = (m12 + m21) / s;
		} else {
			float s = 2f * (float) Math.sqrt(1f + m22 - m00 - m11);
			w = (m10 - m01) / s; x = (m02 + m20) / s; y = (m12 + m21) / s; z = 0.25f * s;
		}
	}

	/**
	 * Euler angles in degrees: the rotation about z comes first, then about x, then about the
	 * world's y axis (R = Ry * Rx * Rz), so a change of the y angle turns an object laid flat by
	 * the x angle within the table's plane.
	 */
	public void setRotationEuler(float ax, float ay, float az) {
		Quaternion q = new Quaternion();
		setRotationAxisAngle(ay, 0f, 1f, 0f);
		q.setRotationAxisAngle(ax, 1f, 0f, 0f);
		multiply(q);
		q.setRotationAxisAngle(az, 0f, 0f, 1f);
		multiply(q);
	}

	/** Right-handed rotation by angleDegrees about the axis (ax, ay, az). */
	public void setRotationAxisAngle(float angleDegrees, float ax, float ay, float az) {
		double half = Math.toRadians(angleDegrees) / 2.0;
		float s = (float) (Math.sin(half) / Math.sqrt(ax * ax + ay * ay + az * az));
		w = (float) Math.cos(half); x = ax * s; y = ay * s; z = az * s;
	}
}
