/*
 * Draws renderables through the fixed-function OpenGL ES 1.x pipeline, using the viewport,
 * matrices and eye position that GameRenderer supplies. glOnSurfaceCreated sets global state and
 * turns on the vertex and texture-coordinate arrays that glBindBuffers points at the shared
 * buffers. Every draw ends in drawMesh. It looks up the mesh's texture by drawable name, binds
 * that texture only when its id differs from activeTextureId, then draws a vertex range of the
 * shared arrays. Perspective and shadow draws push and pop the modelview stack, so the view matrix
 * survives for the next renderable.
 */
package com.taltator.crazyeights.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES10;
import android.opengl.GLES11;
import android.opengl.GLUtils;

/**
 * Fixed-function (OpenGL ES 1.x) renderer. Draw state such as the bound texture and current colour
 * is kept across calls, so every method that changes it must restore it (a bound texture is
 * recorded in activeTextureId instead).
 */
public final class GameRendererGL10 extends GameRenderer {
   
   /**
    * Texture found by the latest drawMesh call; it is read only inside that call.
    */
   private Texture texture;
   private int activeTextureId;
   /**
    * Overwritten on each perspective draw, so its value means nothing between calls.
    */
   private Vec3 tempDirection = new Vec3();
   
   public GameRendererGL10(GameView view, ThreadLocker threadLocker, GameResources gameResources, Context context) {
      super(view, threadLocker, gameResources, context);
   }

   @Override
   protected int glMakeTexture(Bitmap bitmap) {
      int[] textureId = new int[1];
      GLES10.glGenTextures(1, textureId, 0);
      GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, textureId[0]);
      // the new texture stays bound, so it is recorded for the bind check in drawMesh
      activeTextureId = textureId[0];
      // Trilinear minification needs mipmap levels. GL_GENERATE_MIPMAP is set before the upload
      // below so those levels are built when the bitmap is sent.
      GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MIN_FILTER, GLES10.GL_LINEAR_MIPMAP_LINEAR);
      GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MAG_FILTER, GLES10.GL_LINEAR);
      GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES11.GL_GENERATE_MIPMAP, GLES10.GL_TRUE);
      GLUtils.texImage2D(GLES10.GL_TEXTURE_2D, 0, bitmap, 0);
      return textureId[0];
   }

   @Override
   protected void glDeleteTexture(int id) {
      int[] textureIds = new int[1];
      textureIds[0] = id;
      GLES10.glDeleteTextures(1, textureIds, 0);
   }

   @Override
   protected void glSetViewport() {
      GLES10.glViewport(viewport.x, viewport.y, viewport.width, viewport.height);
   }

   @Override
   protected void glSetMatrices() {
      GLES10.glMatrixMode(GLES10.GL_PROJECTION);
      GLES10.glLoadMatrixf(projectionMatrix, 0);
      GLES10.glMatrixMode(GLES10.GL_MODELVIEW);
      GLES10.glLoadMatrixf(viewMatrix, 0);
   }

   @Override
   protected void glOnSurfaceCreated() {
      GLES10.glDisable(GLES10.GL_DITHER);
      GLES10.glDisable(GLES10.GL_LIGHTING);
      GLES10.glDisable(GLES10.GL_CULL_FACE);
      GLES10.glDisable(GLES10.GL_DEPTH_TEST);

      GLES10.glEnable(GLES10.GL_TEXTURE_2D);
      GLES10.glEnable(GLES10.GL_BLEND);
      
      // A white current colour leaves texels unchanged under the default texture environment.
      // glDrawRenderableShadow returns to this value after it draws.
      GLES10.glColor4f(1, 1, 1, 1);
      GLES10.glClearColor(0, 0, 0, 1);
      GLES10.glClearDepthf(1.0f);
      GLES10.glShadeModel(GLES10.GL_FLAT);
      GLES10.glDepthFunc(GLES10.GL_LEQUAL);
      GLES10.glBlendFunc(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);
      GLES10.glHint(GLES10.GL_PERSPECTIVE_CORRECTION_HINT, GLES10.GL_FASTEST);
      
      // The pointers set in glBindBuffers feed these two client arrays.
      GLES10.glEnableClientState(GLES10.GL_VERTEX_ARRAY);
      GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);

      // Resets the bind cache for the new context, so the first drawMesh binds its texture.
      activeTextureId = -1;
   }

   @Override
   protected void glBindBuffers() {
      // The flag is cleared before the buffers are fetched, so a createBuffers call made meanwhile
      // raises it again for the next frame.
      gameResources.needToBindBuffers = false;
      Buffers buffers = gameResources.getBuffers();
      
      // Uses three floats per position and two per texture coordinate, tightly packed.
      GLES10.glVertexPointer(3, GLES10.GL_FLOAT, 0, buffers.vertexBuffer);
      GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, buffers.textureCoordBuffer);
   }
   
   @Override
   protected void glClear() {
      // Only colour is cleared, because depth testing is disabled in glOnSurfaceCreated.
      GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT);
   }
   
   @Override
   protected void glSetDrawFlat() {
      GLES10.glMatrixMode(GLES10.GL_PROJECTION);
      GLES10.glLoadMatrixf(projectionOrtho2dMatrix, 0);
      GLES10.glMatrixMode(GLES10.GL_MODELVIEW);
      GLES10.glLoadIdentity();
   }
   
   @Override
   protected void glSetDrawPerspective() {
      GLES10.glMatrixMode(GLES10.GL_PROJECTION);
      GLES10.glLoadMatrixf(projectionMatrix, 0);
      GLES10.glMatrixMode(GLES10.GL_MODELVIEW);
      GLES10.glLoadMatrixf(viewMatrix, 0);
   }

   @Override
   protected void glDrawRenderableFlat(Renderable renderable) {
      drawMesh(renderable.mesh);
   }

   @Override
   protected void glDrawRenderablePerspective(Renderable renderable) {
      // calculate render direction
      tempDirection.set(renderable.position);
      tempDirection.subtract(eyePosition);
      // The eye-to-object vector points away from a face that looks at the camera, so a
      // non-positive dot product selects the front mesh. With the eye at (0,0,5) and the object at
      // the origin the vector is (0,0,-5): a normal of (0,0,1) gives -5, front, and (0,0,-1) gives
      // 5, back. An edge-on result of 0 counts as front.
      boolean isFacingCamera = tempDirection.dot(renderable.getFrontFaceNormal()) <= 0.0f;

      GLES10.glPushMatrix();
      // Multiplies onto the view matrix already in GL_MODELVIEW; the pop below restores it.
      GLES10.glMultMatrixf(renderable.transformationMatrix, 0);
      
      Mesh mesh = isFacingCamera ? renderable.mesh : renderable.meshBack;
      
      // draw mesh
      if (mesh != null) {
         // A renderable without meshBack draws nothing when seen from behind.
         drawMesh(mesh);
      }
      
      GLES10.glPopMatrix();
   }
   
   private void drawMesh(Mesh mesh) {
      texture = gameResources.textures.get(mesh.textureSourceDrawable);
      if (activeTextureId != texture.id) {
         GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, texture.id);
         activeTextureId = texture.id;
      }
      GLES10.glDrawArrays(GLES10.GL_TRIANGLES, mesh.drawArrayIndex, mesh.drawArrayVertexCount);
   }

   @Override
   protected void glDrawRenderableShadow(Renderable renderable) {
      GLES10.glPushMatrix();
      GLES10.glColor4f(0.0f, 0.0f, 0.0f, SHADOW_OPACITY);
      // Applied after the object's own transform, so shadowMatrix acts on the object once it is
      // placed.
      GLES10.glMultMatrixf(shadowMatrix, 0);
      GLES10.glMultMatrixf(renderable.transformationMatrix, 0);
      drawMesh(renderable.mesh);
      GLES10.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
      GLES10.glPopMatrix();
   }
}
