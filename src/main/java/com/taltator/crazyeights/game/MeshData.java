/*
 * Describes a flat rectangle by pairing a shared unit-mesh definition with per-instance scale and
 * offset, applied only when components are read. The two factories differ only in which vertex,
 * texture index and normal definitions they pick. Callers read vertices one float at a time
 * through getVertexComponent and map texture slots through getTextureCoordComponent.
 */
package com.taltator.crazyeights.game;

public final class MeshData {
	
	private static final int VERTEX_SIZE = 3;
	private static final int COMPONENT_X = 0;
	private static final int COMPONENT_Y = 1;
	
	/**
	 * Flat x,y,z triples; the array is the definition's own, shared by every instance made from
	 * it.
	 */
	private float[] vertices;
	/**
	 * Filled by the caller; textureCoordIndices entries pick slots from it, so with this four-slot
	 * default they must lie in 0..3.
	 */
	public float[] textureCoords = new float[4];
	private int[] textureCoordIndices;

	private float verticesScaleX;
	private float verticesScaleY;
	private float verticesOffsetX;
	private float verticesOffsetY;
	public Vec3 frontFaceNormal;
	
	private MeshData() {

	}
	
	public static MeshData makeForRect(float w, float h, float offsetX, float offsetY) {
		MeshData md = new MeshData();
				
		md.verticesScaleX = w;
		md.verticesScaleY = h;
		md.verticesOffsetX = offsetX;
		md.verticesOffsetY = offsetY;

		md.vertices = MeshDefinitions.RectFrontVertices;
		md.textureCoordIndices = MeshDefinitions.RectFrontTexCoordIndices;
		md.frontFaceNormal = MeshDefinitions.RectFrontNormal;
		
		return md;
	}

	public static MeshData makeForRectBackfacing(float w, float h, float offsetX, float offsetY) {
		MeshData md = new MeshData();
				
		md.verticesScaleX = w;
		md.verticesScaleY = h;
		md.verticesOffsetX = offsetX;
		md.verticesOffsetY = offsetY;

		md.vertices = MeshDefinitions.RectBackVertices;
		md.textureCoordIndices = MeshDefinitions.RectBackTexCoordIndices;
		md.frontFaceNormal = MeshDefinitions.RectBackNormal;
		
		return md;
	}

	public int getVertexCount() {
		return vertices.length/VERTEX_SIZE;
	}

	/**
	 * index is a flat position in vertices, not a vertex number. Offset is added before scaling,
	 * so it is in unit-mesh units: x=0.5, offsetX=-0.5, w=2 gives (0.5-0.5)*2=0. z is returned
	 * unchanged.
	 */
	public float getVertexComponent(int index) {
		final int component = index%VERTEX_SIZE;
		if (component == COMPONENT_X) return (vertices[index]+verticesOffsetX)*this.verticesScaleX;
		else if (component == COMPONENT_Y) return (vertices[index]+verticesOffsetY)*this.verticesScaleY;
		else return vertices[index];
	}
	
	public float getTextureCoordComponent(int index) {
		return textureCoords[textureCoordIndices[index]];
	}
	
	public float getSizeX() { return this.verticesScaleX; }
	public float getSizeY() { return this.verticesScaleY; }

}
