package com.taltator.crazyeights.game;

import android.util.Log;

import java.nio.FloatBuffer;
import java.util.Collection;

/**
 * Encapsulates buffer data (vertex, texture coordinates, etc.) needed for glDrawArrays()
 * calls.
 */
public final class Buffers {
    private static final String TAG = "Buffers";
    
    public FloatBuffer vertexBuffer;
    public FloatBuffer textureCoordBuffer;
    
    /**
     * Packs all meshes into one vertex buffer and one texture coordinate buffer, recording each
     * mesh's start vertex and vertex count.
     */
    public Buffers(Collection<Mesh> aMeshes) {
        Log.d(TAG, "Creating native buffers...");

        // The buffers created here are going to be used in conjunction with glDrawArrays().
        //
        // This means that all objects collected from aMeshes must be drawn without using
        // glDrawElements(). Basically, glDrawElements() needs indices which tell it the order
        // in which to draw vertices - and we don't deal with indices.

        // sort out how many vertices and how much vertex and texture coordinate data
        // we need to store in the shared buffers
        int vertexCount = 0;

        for (Mesh mesh : aMeshes) {
            MeshData data = mesh.meshData;

            vertexCount += data.getVertexCount();
        }

        // allocate the arrays (3 components per vertex, 2 per texture coordinate)
        float[] vertexArray = new float[vertexCount * 3];
        // 3 floats per vertex position and 2 per texture coordinate.
        float[] textureCoordArray = new float[vertexCount * 2];

        // used to copy data into the arrays (they're filled sequentialy)
        int vertexArrayIndex = 0;
        int textureCoordArrayIndex = 0;
        // used to fill in the vertex count information for each renderable
        int vertexCountAccum = 0;

        // Both loops rely on aMeshes being iterated in the same order and unchanged in between.
        for (Mesh mesh : aMeshes) {
            MeshData data = mesh.meshData;

            // update vertex count info
            mesh.drawArrayIndex = (vertexCountAccum * 3) / 3;
            mesh.drawArrayVertexCount = data.getVertexCount();
            vertexCountAccum += data.getVertexCount();

            // copy vertex data
            int vertexComponentCount = data.getVertexCount() * 3;
            for (int i=0; i<vertexComponentCount; i++) {
                vertexArray[vertexArrayIndex] = data.getVertexComponent(i);
                vertexArrayIndex++;
            }

            // copy texture coordinate data
            int textureCoordComponentCount = data.getVertexCount() * 2;
            for (int i=0; i<textureCoordComponentCount; i++) {
                textureCoordArray[textureCoordArrayIndex] = data.getTextureCoordComponent(i);
                textureCoordArrayIndex++;
            }
        }

        // create the native buffers used by the renderer
        vertexBuffer = Utils.makeBuffer(vertexArray);
        textureCoordBuffer = Utils.makeBuffer(textureCoordArray);
    }
}
