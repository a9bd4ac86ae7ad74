/*
 * Describes one drawable vertex range of the shared arrays and the drawable name of its texture.
 */
package com.taltator.crazyeights.game;

public final class Mesh {
   public MeshData meshData;
   public int id;
   public int drawArrayIndex;
   public int drawArrayVertexCount;
   public String textureSourceDrawable;
   
   public void copy(Mesh src) {
      id = src.id;
      drawArrayIndex = src.drawArrayIndex;
      drawArrayVertexCount = src.drawArrayVertexCount;
      textureSourceDrawable = src.textureSourceDrawable;
      // meshData is shared by reference.
      meshData = src.meshData;
   }
}
