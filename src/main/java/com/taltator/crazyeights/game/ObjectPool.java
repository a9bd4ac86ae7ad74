/*
 * Global pools of reusable scratch objects for math code, one per type or array size, each given
 * an allocator that builds a fresh instance of that shape. Callers pair acquire with release, as
 * Renderable does with float16.
 */
package com.taltator.crazyeights.game;

public final class ObjectPool {
	
	public final static GenericPool<Vec3> vec3 = new GenericPool<Vec3>(new Allocator<Vec3>() {
		@Override public Vec3 make() { return new Vec3(); }
	});

	public final static GenericPool<Quaternion> quaternion = new GenericPool<Quaternion>(new Allocator<Quaternion>() {
		@Override public Quaternion make() { return new Quaternion(); }
	});

	public final static GenericPool<float[]> float4 = new GenericPool<float[]>(new Allocator<float[]>() {
		@Override public float[] make() { return new float[4]; }
	});
	
	public final static GenericPool<float[]> float16 = new GenericPool<float[]>(new Allocator<float[]>() {
		@Override public float[] make() { return new float[16]; }
	});

	public final static GenericPool<int[]> int4 = new GenericPool<int[]>(new Allocator<int[]>() {
		@Override public int[] make() { return new int[4]; }
	});
	
}
