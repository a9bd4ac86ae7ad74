/*
 * Camera state for rendering: frustum, projection and model-view matrices, viewport, eye vectors,
 * and per-vertex depth.
 */
package com.taltator.crazyeights.game;

public interface RenderInfo {
	
	public Frustum getFrustum();
	public float[] getProjectionMatrix();
	public float[] getModelViewMatrix();
	public Viewport getViewport();
	public Vec3 getEyeDirection();
	public Vec3 getEyeUp();
	public float getDepth(Vec3 vertex);
	
}
