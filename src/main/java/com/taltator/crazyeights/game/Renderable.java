/*
 * Holds a drawable object's pose, meshes and draw flags; position and rotation are edited in
 * place, then applyTransformation bakes them into transformationMatrix.
 */
package com.taltator.crazyeights.game;

import android.opengl.Matrix;

import com.taltator.crazyeights.game.logic.DepthSortInfo;

public final class Renderable {
	
	public final Vec3 position = new Vec3();
	public final Quaternion rotation = new Quaternion();
	public final float[] transformationMatrix = new float[16];
	
	public Mesh mesh;
	public Mesh meshBack;
	public boolean drawShadow;

	private Vec3 frontFaceNormal = new Vec3();
	public DepthSortInfo depthSortInfo = null;
	public boolean drawFlat = false;
	public boolean isTwoSided = false;
	
	/**
	 * Returns the same internal vector on every call, so the next call overwrites it; the normal
	 * comes from mesh, never meshBack.
	 */
	public Vec3 getFrontFaceNormal() {
		frontFaceNormal.set(mesh.meshData.frontFaceNormal);
		frontFaceNormal.rotateQuaternion(rotation.w, rotation.x, rotation.y, rotation.z);
		return frontFaceNormal;
	}
	
	/**
	 * Computes T*R with Android's column-major matrices, so a vertex is rotated first and then
	 * translated.
	 */
	public void applyTransformation() {
		float[] translationMatrix = ObjectPool.float16.acquire(); 
		float[] rotationMatrix = ObjectPool.float16.acquire();
		Matrix.setIdentityM(translationMatrix, 0);
		Matrix.translateM(translationMatrix, 0, position.x, position.y, position.z);
		rotation.getRotationMatrix(rotationMatrix, 0);
		
		Matrix.multiplyMM(transformationMatrix, 0, translationMatrix, 0, rotationMatrix, 0);
		ObjectPool.float16.release(translationMatrix);
		ObjectPool.float16.release(rotationMatrix);
	}

}
