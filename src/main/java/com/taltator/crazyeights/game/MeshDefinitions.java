package com.taltator.crazyeights.game;

/**
 * The unit rectangle (x and y from -0.5 to 0.5, z = 0) that every mesh is made of, as two
 * triangles. Texture coordinate indices point into MeshData.textureCoords: 0 left, 1 top,
 * 2 right, 3 bottom.
 */
public final class MeshDefinitions {

	private MeshDefinitions() {
	}

	/** Seen from +z. */
	public static final float[] RectFrontVertices = {
		-0.5f, -0.5f, 0f,   0.5f, -0.5f, 0f,   0.5f, 0.5f, 0f,
		-0.5f, -0.5f, 0f,   0.5f, 0.5f, 0f,   -0.5f, 0.5f, 0f,
	};
	public static final int[] RectFrontTexCoordIndices = {
		0, 3,   2, 3,   2, 1,
		0, 3,   2, 1,   0, 1,
	};
	public static final Vec3 RectFrontNormal = vec3(0f, 0f, 1f);

	/** Seen from -z: the image is mirrored left to right so that it reads from that side. */
	public static final float[] RectBackVertices = {
		-0.5f, -0.5f, 0f,   0.5f, 0.5f, 0f,   0.5f, -0.5f, 0f,
		-0.5f, -0.5f, 0f,   -0.5f, 0.5f, 0f,   0.5f, 0.5f, 0f,
	};
	public static final int[] RectBackTexCoordIndices = {
		2, 3,   0, 1,   0, 3,
		2, 3,   2, 1,   0, 1,
	};
	public static final Vec3 RectBackNormal = vec3(0f, 0f, -1f);

	private static Vec3 vec3(float x, float y, float z) {
		Vec3 v = new Vec3();
		v.x = x; v.y = y; v.z = z;
		return v;
	}
}
