/*
 * Static helpers used by rendering and game logic. They pack float arrays into direct buffers for
 * OpenGL, read raw text and XML mesh resources, convert angles and fixed-point values, and
 * decompose matrices. They also draw random numbers and map between object and window coordinates.
 * The XML reader builds Mesh objects and appends them to a list the caller supplies. project and
 * unproject each keep their intermediate values in static scratch arrays, so calls to the same
 * method must not overlap across threads.
 */
package com.taltator.crazyeights.game;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.opengl.GLU;
import android.opengl.Matrix;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;
import java.util.Random;

import org.xmlpull.v1.XmlPullParserException;

public final class Utils {

	private static final Random random = new Random();

	/**
	 * Scratch storage reused by unproject and project so they allocate nothing. The bounds hold x,
	 * y, width and height, and the matrices hold a 4x4 matrix in the column-major layout of
	 * android.opengl.Matrix.
	 */
	private static int[] unprojectViewBounds = new int[4];
	private static float[] unprojectMatrix = new float[16];
	private static int[] projectViewBounds = new int[4];
	private static float[] projectMatrix = new float[16];

	private Utils() {
		// noop
	}

	public static FloatBuffer makeBuffer(float[] array) {
		// Allocates four bytes per float. The buffer is direct and in native byte order, which is
		// what GL vertex pointer calls read.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(array.length * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
		floatBuffer.put(array);
		// put left the position at the end, so it is rewound for readers that start at index 0.
		floatBuffer.position(0);
		return floatBuffer;
	}

	/**
	 * Reads text from the specified raw resource.
	 * 
	 * @param resources
	 *            The resources.
	 * @param resId
	 *            The resource ID to read the text from.
	 * @return The text, or null if reading failed.
	 */
	public static String readTextFileResource(Resources resources, int resId) {
		String body = null;
		try (InputStream inputStream = resources.openRawResource(resId)) {
			// The buffer is sized by available() and read once, and the bytes are decoded with the
			// platform default charset.
			byte[] buffer = new byte[inputStream.available()];
			inputStream.read(buffer);
			body = new String(buffer);
		} catch (IOException ex) {
			// On an IOException the error is only printed, and the method returns null.
			ex.printStackTrace();
		}
		return body;
	}
	
	/**
	 * Walks the XML events with a depth counter. An object start tag creates a Mesh and resolves
	 * its id attribute. texture and mesh child tags set pending values. The object end tag builds
	 * a rectangle mesh from those values and appends it to meshList.
	 */
	public static void readRectMeshesFromXml(String resourcePackage,
			Resources resources, List<Mesh> meshList, int id) {

		XmlResourceParser parser = resources.getXml(id);
		DisplayMetrics displayMetrics = resources.getDisplayMetrics();

		// 0 means outside objects, 1 means inside objects and 2 means inside an object.
		int level = 0;
		try {

			// These pending values are never reset between objects, so an object that omits an
			// attribute reuses the value from the previous object.
			boolean isFrontFacingMesh = false;
			float meshWidth = 1f;
			float meshHeight = 1f;
			float meshOffsetX = 0f;
			float meshOffsetY = 0f;
			String drawableName = "";
			float[] textureCoords = new float[4];

			Mesh mesh = null;
			
			int eventType = parser.getEventType();
			while (eventType != XmlResourceParser.END_DOCUMENT) {

				// XML details:
				// getAttributeCount() -> attributes in open tag
				// getAttributeName(i) -> key
				// getAttributeValue(i) -> value

				String tagName = "";
				switch (eventType) {
				case XmlResourceParser.START_TAG:
					// Tag and attribute names are lowercased, so matching ignores case, but
					// attribute values keep their case.
					tagName = parser.getName().toLowerCase();
					switch (level) {
					case 0:
						if (tagName.equals("objects")) {
							level++;
						}
						break;
					case 1:
						if (tagName.equals("object")) {
							level++;
							mesh = new Mesh();
							int attrCount = parser.getAttributeCount();
							for (int i = 0; i < attrCount; i++) {
								String key = parser.getAttributeName(i)
										.toLowerCase();
								String val = parser.getAttributeValue(i);
								if (key.equals("id")) {
									// getIdentifier returns 0 when no id resource has that name.
									mesh.id = resources.getIdentifier(val, "id",
											resourcePackage);
								}
							}
						}
						break;
					// level is not raised for child tags, so every tag nested anywhere inside an
					// object is handled here, and only texture and mesh are acted on.
					case 2:
						int attrCount = parser.getAttributeCount();
						for (int i = 0; i < attrCount; i++) {
							String key = parser.getAttributeName(i)
									.toLowerCase();
							String val = parser.getAttributeValue(i);
							if (tagName.equals("texture")) {
								if (key.equals("drawable")) {
									drawableName = val;
								} else if (key.equals("left")) {
									// textureCoords is laid out as left, top, right, bottom.
									textureCoords[0] = Float.parseFloat(val);
								} else if (key.equals("right")) {
									textureCoords[2] = Float.parseFloat(val);
								} else if (key.equals("top")) {
									textureCoords[1] = Float.parseFloat(val);
								} else if (key.equals("bottom")) {
									textureCoords[3] = Float.parseFloat(val);
								}
							} else if (tagName.equals("mesh")) {
								if (key.equals("face")) {
									isFrontFacingMesh = val.equals("front");
								} else if (key.equals("width")) {
									// A value of "*" stretches the mesh to the full display width
									// in pixels. For example, a 1080-pixel-wide screen gives
									// meshWidth 1080.
									if (val.equals("*")) {
										meshWidth = displayMetrics.widthPixels;
									} else {
										meshWidth = Float.parseFloat(val);
									}
								} else if (key.equals("height")) {
									if (val.equals("*")) {
										meshHeight = displayMetrics.heightPixels;
									} else {
										meshHeight = Float.parseFloat(val);
									}
								} else if (key.equals("offset_x")) {
									meshOffsetX = Float.parseFloat(val);
								} else if (key.equals("offset_y")) {
									meshOffsetY = Float.parseFloat(val);
								}
							}
						}
						break;
					}

					break;
				case XmlResourceParser.END_TAG:
					tagName = parser.getName().toLowerCase();
					switch (level) {
					case 1:
						if (tagName.equals("objects")) {
							level--;
						}
						break;
					case 2:
						if (tagName.equals("object")) {
							level--;
							// face="front" selects makeForRect, and any other face value selects
							// the backfacing variant.
							if (isFrontFacingMesh) {
								mesh.meshData = MeshData.makeForRect(
										meshWidth, meshHeight, meshOffsetX,
										meshOffsetY);
							} else {
								mesh.meshData = MeshData
										.makeForRectBackfacing(meshWidth,
												meshHeight, meshOffsetX,
												meshOffsetY);
							}
							mesh.textureSourceDrawable = drawableName;
							// The four values are copied one by one into the texture coordinate
							// array that makeForRect or makeForRectBackfacing created.
							mesh.meshData.textureCoords[0] = textureCoords[0];
							mesh.meshData.textureCoords[1] = textureCoords[1];
							mesh.meshData.textureCoords[2] = textureCoords[2];
							mesh.meshData.textureCoords[3] = textureCoords[3];
							meshList.add(mesh);
							// Cleared so that each object tag gets its own Mesh.
							mesh = null;
						}
						break;
					}
					break;
				}
				eventType = parser.next();
			}

		} catch (XmlPullParserException ex) {
			// Parse and IO failures are rethrown as unchecked exceptions.
			throw new RuntimeException("Parse error", ex);
		} catch (IOException ex) {
			throw new RuntimeException("IO error", ex);
		}
		parser.close();
	}

	public static final float PI = (float) Math.PI;

	/**
	 * For example, 90 degrees gives 90 * PI / 180, about 1.5708.
	 */
	public static float degreesToRadians(float degrees) {
		return degrees * PI / 180f;
	}

	public static float radiansToDegrees(float radians) {
		return radians * 180f / PI;
	}

	/**
	 * Fixed-point integers carry four decimal places. For example, 15000 becomes 1.5 and -2500
	 * becomes -0.25.
	 */
	private static final int FIXED_POINT_DIVISOR = 10000;

	public static float fixedPointToFloat(int fixedPointInt) {
		return fixedPointInt / (float) FIXED_POINT_DIVISOR;
	}

	public static float[] fixedPointArrayToFloatArray(int[] fixedPointIntArray) {
		int length = fixedPointIntArray.length;
		float[] ret = new float[length];
		for (int i = 0; i < length; i++) {
			ret[i] = fixedPointIntArray[i] / (float) FIXED_POINT_DIVISOR;
		}
		return ret;
	}

	public static float abs(float val) {
		return val>=0f?val:-val;
	}

	private static final float RAD_2_DEG = 180f / PI;

	/**
	 * Reads a column-major 4x4 rotation matrix at rmOffset and writes three angles in degrees to
	 * ev. The middle angle is asin(-rm[2]). When abs(rm[2]) exceeds 0.998, the middle angle is
	 * pinned to -90 or 90, the third angle is set to 0 and the first angle alone comes from rm[4]
	 * and rm[5]. For example, the identity matrix gives atan2(0,1), asin(0) and atan2(0,1), which
	 * is 0, 0, 0.
	 */
	public static void matrixToEulerAngles(float[] ev, int evOffset,
			float[] rm, int rmOffset) {
		// Near +-90 degrees the first and third angles are degenerate.
		if (rm[rmOffset + 2] > .998f) {
			ev[evOffset] = -(float) Math.atan2(rm[rmOffset + 4],
					rm[rmOffset + 5])
					* RAD_2_DEG;
			ev[evOffset + 1] = -90f;
			ev[evOffset + 2] = 0f;
		} else if (rm[rmOffset + 2] < -.998f) {
			ev[evOffset] = (float) Math.atan2(rm[rmOffset + 4],
					rm[rmOffset + 5])
					* RAD_2_DEG;
			ev[evOffset + 1] = 90f;
			ev[evOffset + 2] = 0f;
		} else {
			ev[evOffset] = (float) Math.atan2(rm[rmOffset + 6],
					rm[rmOffset + 10])
					* RAD_2_DEG;
			ev[evOffset + 1] = (float) Math.asin(-rm[rmOffset + 2]) * RAD_2_DEG;
			ev[evOffset + 2] = (float) Math.atan2(rm[rmOffset + 1],
					rm[rmOffset]) * RAD_2_DEG;
		}
	}

	/**
	 * The translation sits in the last column of a column-major 4x4 matrix, at elements 12 to 14.
	 */
	public static void matrixToTranslation(float[] tv, int tvOffset,
			float[] tm, int tmOffset) {
		tv[tvOffset] = tm[tmOffset + 12];
		tv[tvOffset + 1] = tm[tmOffset + 13];
		tv[tvOffset + 2] = tm[tmOffset + 14];
	}

	/**
	 * Only x, y and z are combined, and w is ignored.
	 */
	public static float quaternionAxisDot(Quaternion q1, Quaternion q2) {
		return q1.x * q2.x + q1.y * q2.y + q1.z * q2.z;
	}

	public static float random() {
		return random.nextFloat();
	}

	/**
	 * Returns a value uniform in [-range, range). For example, with range 2 and a nextFloat of
	 * 0.25, the result is (0.5 - 1) * 2 = -1.
	 */
	public static float randomRange(float range) {
		return (random.nextFloat() * 2f - 1f) * range;
	}

	public static int randomInt(int exclusiveMax) {
		return random.nextInt(exclusiveMax);
	}

	/**
	 * For example, clamp(5, 0, 3) gives 3 and clamp(-1, 0, 3) gives 0.
	 */
	public static float clamp(float val, float min, float max) {
		return val<min?min:(val<max?val:max);
	}

	/**
	 * Maps a window point, with y measured from the top, back into the object space of modelMatrix
	 * and writes x, y, z, w at vecOffset.
	 */
	public static void unproject(RenderInfo renderInfo, float[] modelMatrix,
			int modelOffset, float winX, float winY, float winZ,
			float[] objectCoordsVec4, int vecOffset) {

		Viewport viewport = renderInfo.getViewport();
		unprojectViewBounds[0] = viewport.x;
		unprojectViewBounds[1] = viewport.y;
		unprojectViewBounds[2] = viewport.width;
		unprojectViewBounds[3] = viewport.height;

		float[] projMatrix = renderInfo.getProjectionMatrix();
		float[] viewMatrix = renderInfo.getModelViewMatrix();

		// GL window y grows upward, so y is flipped against the viewport height. For example, with
		// a height of 800, a winY of 100 becomes 700.
		winY = viewport.height - winY;

		// The model-view matrix is multiplied by the model matrix.
		Matrix.multiplyMM(unprojectMatrix, 0, viewMatrix, 0, modelMatrix,
				modelOffset);
		// The model matrix is folded into the model-view matrix, so the
		// result is expressed through the given mesh's transformation.
		GLU.gluUnProject(winX, winY, winZ, unprojectMatrix,
				0, projMatrix, 0, unprojectViewBounds, 0, objectCoordsVec4,
				vecOffset);

		// Divide by w to get the homogeneous result back to w = 1.
		float wi = 1f / objectCoordsVec4[vecOffset + 3];
		objectCoordsVec4[vecOffset] *= wi;
		objectCoordsVec4[vecOffset + 1] *= wi;
		objectCoordsVec4[vecOffset + 2] *= wi;
		objectCoordsVec4[vecOffset + 3] = 1f;
	}

	/**
	 * The inverse of unproject. It maps an object-space point of modelMatrix to window x, y and
	 * depth, and writes three floats at vecOffset.
	 */
	public static void project(RenderInfo renderInfo, float[] modelMatrix,
			int modelOffset, float objX, float objY, float objZ,
			float[] windowCoordsVec3, int vecOffset) {

		Viewport viewport = renderInfo.getViewport();
		projectViewBounds[0] = viewport.x;
		projectViewBounds[1] = viewport.y;
		projectViewBounds[2] = viewport.width;
		projectViewBounds[3] = viewport.height;

		float[] projMatrix = renderInfo.getProjectionMatrix();
		float[] viewMatrix = renderInfo.getModelViewMatrix();

		Matrix.multiplyMM(projectMatrix, 0, viewMatrix, 0, modelMatrix,
				modelOffset);
		GLU.gluProject(objX, objY, objZ, projectMatrix, 0, projMatrix, 0,
				projectViewBounds, 0, windowCoordsVec3, vecOffset);
		// Flip y so that 0 is at the top of the screen.
		windowCoordsVec3[vecOffset + 1] = viewport.height
				- windowCoordsVec3[vecOffset + 1];
	}

}
