/*
 * Drives a Renderable along a three-point curve: control points for position and rotation are
 * stored here, and each updateTransformation writes the blended pose straight into the target's
 * own fields.
 */
package com.taltator.crazyeights.game;

public final class RenderableTransformationTweener {
	
	private Renderable renderable;
	private Vec3 fromPosition = new Vec3();
	private Vec3 throughPosition = new Vec3();
	private Vec3 toPosition = new Vec3();
	private Quaternion fromRotation = new Quaternion();
	private Quaternion throughRotation = new Quaternion();
	private Quaternion toRotation = new Quaternion();
	
	public RenderableTransformationTweener() { }
	
	public RenderableTransformationTweener(Renderable renderable) {
		this();
		this.setTarget(renderable);
	}

	/**
	 * Seeds all three control points from the target's current pose, so a later setPosition or
	 * setRotation can override one part and leave the other at its seeded values. Must run before
	 * updateTransformation when built with the no-argument constructor, since renderable starts
	 * null.
	 */
	public void setTarget(Renderable renderable) { 
		this.renderable = renderable;
		this.fromPosition.set(renderable.position);
		this.throughPosition.set(renderable.position);
		this.toPosition.set(renderable.position);
		this.fromRotation.set(renderable.rotation);
		this.throughRotation.set(renderable.rotation);
		this.toRotation.set(renderable.rotation);
	}

	public void setPosition(Vec3 from, Vec3 through, Vec3 to) { 
		this.fromPosition.set(from);
		this.throughPosition.set(through);
		this.toPosition.set(to);		
	}
	
	public void setRotation(Quaternion from, Quaternion through, Quaternion to) {
		this.fromRotation.set(from);
		this.throughRotation.set(through);
		this.toRotation.set(to);
	}
	
	public void updateTransformation(float phase) { 
		Interpolation.bezier(phase, renderable.position, fromPosition, throughPosition, toPosition);
		Interpolation.bezier(phase, renderable.rotation, fromRotation, throughRotation, toRotation);
		// The blended quaternion is generally not unit length, so it is renormalized to stay a
		// pure rotation.
		renderable.rotation.normalize();
	}

}
