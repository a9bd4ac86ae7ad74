/*
 * Draws renderables through a shader program for OpenGL ES 2.0, as the programmable counterpart of
 * the ES 1.x renderer. glOnSurfaceCreated compiles and links the vertex and fragment shaders from
 * raw resources, looks up their uniform and attribute locations and makes the program current.
 * Matrices are sent as uniforms rather than kept on a GL stack. glSetMatrices caches projection ×
 * view, glSetDrawFlat and glSetDrawPerspective pick the view-projection, and each draw uploads its
 * own model matrix and a shadow pair. drawMesh caches the bound texture id, as the ES 1.x renderer
 * does, so a bind happens only when the texture changes.
 */
package com.taltator.crazyeights.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.Log;

import com.taltator.crazyeights.R;

public final class GameRendererGL20 extends GameRenderer {
   
   /**
    * The program is linked in glOnSurfaceCreated and left current, and every uniform upload in
    * this class targets it.
    */
   private int program;
   /**
    * Locations are queried once after linking. A name the shaders do not use gives -1, and GL
    * ignores uploads to location -1.
    */
   private int uniformViewProjMatrix;
   private int uniformModelMatrix;
   private int uniformShadow;
   private int uniformTexture;
   private int attributePosition;
   private int attributeTexCoord;
   /**
    * Holds projection × view, filled by glSetMatrices. glSetDrawPerspective uploads whatever the
    * latest glSetMatrices call computed.
    */
   private float[] viewProjectionMatrix = new float[16];
   
   private Texture texture;
   private int activeTextureId;
   
   public GameRendererGL20(GameView view, ThreadLocker threadLocker, GameResources gameResources, Context context) {
      super(view, threadLocker, gameResources, context);
   }

   @Override
   protected int glMakeTexture(Bitmap bitmap) {
      int[] textureId = new int[1];
      GLES20.glGenTextures(1, textureId, 0);
      // Only texture unit 0 is used; drawMesh points uTexture at it.
      GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId[0]);
      // the new texture stays bound, so it is recorded for the bind check in drawMesh
      activeTextureId = textureId[0];
      GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
      GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
      GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
      // Must follow the upload, because mipmaps are built from level 0 and the trilinear min
      // filter needs them.
      GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
      return textureId[0];
   }

   @Override
   protected void glDeleteTexture(int id) {
      int[] textureIds = new int[1];
      textureIds[0] = id;
      GLES20.glDeleteTextures(1, textureIds, 0);
   }
   
   private int loadShader(int type, String code) {
      // Compile status is not queried here. A shader that fails to compile makes linking fail, and
      // glOnSurfaceCreated logs that failure.
      int shader = GLES20.glCreateShader(type);
      GLES20.glShaderSource(shader, code);
      GLES20.glCompileShader(shader);
      return shader;
   }

   @Override
   protected void glSetViewport() {
      GLES20.glViewport(viewport.x, viewport.y, viewport.width, viewport.height);
   }

   @Override
   protected void glSetMatrices() {
      // Column-major projection × view, so a vertex goes to view space before it is projected.
      Matrix.multiplyMM(viewProjectionMatrix, 0, projectionMatrix, 0, viewMatrix, 0);
   }
   
   @Override
   protected void glOnSurfaceCreated() {
      GLES20.glDisable(GLES20.GL_DITHER);
      GLES20.glDisable(GLES20.GL_CULL_FACE);
      GLES20.glDisable(GLES20.GL_DEPTH_TEST);

      GLES20.glEnable(GLES20.GL_TEXTURE_2D);
      GLES20.glEnable(GLES20.GL_BLEND);
      
      GLES20.glClearColor(0, 0, 0, 1);
      GLES20.glClearDepthf(1.0f);
      GLES20.glDepthFunc(GLES20.GL_LEQUAL);
      GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
      GLES20.glHint(GLES20.GL_GENERATE_MIPMAP_HINT, GLES20.GL_NICEST);

      // Resets the bind cache for the new context, so the first drawMesh binds its texture.
      activeTextureId = -1;
      
      // load shaders
      int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, Utils.readTextFileResource(view.getResources(), R.raw.vertex));
      int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, Utils.readTextFileResource(view.getResources(), R.raw.fragment));
      
      // create and link program
      program = GLES20.glCreateProgram();
      GLES20.glAttachShader(program, vertexShader);
      GLES20.glAttachShader(program, fragmentShader);
      GLES20.glLinkProgram(program);
      
      // report link failures
      {
         int[] linkStatus = new int[1];
         GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
         // A failed link is only logged, and the program is still made current below.
         if(linkStatus[0] != GLES20.GL_TRUE) {
            Log.e("GameRenderer", "GLSL link program failed.");
            String logMsg = GLES20.glGetProgramInfoLog(program);
            if(logMsg != null && logMsg.length() > 0) {
               Log.e("GameRenderer", logMsg);
            }
         }
      }
      
      // get uniform & attribute locations
      uniformViewProjMatrix = GLES20.glGetUniformLocation(program, "uViewProjMatrix");
      uniformModelMatrix = GLES20.glGetUniformLocation(program, "uModelMatrix");
      uniformTexture = GLES20.glGetUniformLocation(program, "uTexture");
      uniformShadow = GLES20.glGetUniformLocation(program, "uShadow");
      attributePosition = GLES20.glGetAttribLocation(program, "aPosition");
      attributeTexCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
      
      // activate program
      GLES20.glUseProgram(program);
   }

   @Override
   protected void glBindBuffers() {
      gameResources.needToBindBuffers = false;
      Buffers buffers = gameResources.getBuffers();
      
      // Uses the attribute locations from glOnSurfaceCreated, so this must run after it. Each
      // vertex has three position floats and two texture floats, tightly packed.
      GLES20.glVertexAttribPointer(attributePosition, 3, GLES20.GL_FLOAT, false, 0, buffers.vertexBuffer);
      GLES20.glEnableVertexAttribArray(attributePosition);
      GLES20.glVertexAttribPointer(attributeTexCoord, 2, GLES20.GL_FLOAT, false, 0, buffers.textureCoordBuffer);
      GLES20.glEnableVertexAttribArray(attributeTexCoord);
   }
   
   @Override
   protected void glClear() {
      GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
   }
   
   @Override
   protected void glSetDrawFlat() {
      float[] modelMatrix = ObjectPool.float16.acquire();
      Matrix.setIdentityM(modelMatrix, 0);

      GLES20.glUniformMatrix4fv(uniformModelMatrix, 1, false, modelMatrix, 0);
      GLES20.glUniformMatrix4fv(uniformViewProjMatrix, 1, false, projectionOrtho2dMatrix, 0);
      // Non-shadow draws send (1, 1) to uShadow, while glDrawRenderableShadow sends (0,
      // SHADOW_OPACITY).
      GLES20.glUniform2f(uniformShadow, 1.0f, 1.0f);
      
      // The array can go back to the pool at once, because glUniformMatrix4fv copies the values
      // when called.
      ObjectPool.float16.release(modelMatrix);
   }
   
   @Override
   protected void glSetDrawPerspective() {
      // Leaves uModelMatrix untouched; each perspective or shadow draw uploads its own.
      GLES20.glUniformMatrix4fv(uniformViewProjMatrix, 1, false, viewProjectionMatrix, 0);
   }

   @Override
   protected void glDrawRenderableFlat(Renderable renderable) {
      drawMesh(renderable.mesh);
   }
   
   @Override
   protected void glDrawRenderablePerspective(Renderable renderable) {
      // calculate render direction
      Vec3 tempDirection = ObjectPool.vec3.acquire();
      tempDirection.set(renderable.position);
      tempDirection.subtract(eyePosition);
      // A non-positive dot product means the front face looks toward the eye. For example, the
      // vector (0,0,-5) with normal (0,0,1) gives -5, so the front mesh is drawn; a result of 0
      // also counts as front.
      boolean isFacingCamera = tempDirection.dot(renderable.getFrontFaceNormal()) <= 0.0f;
      
      // render
      GLES20.glUniformMatrix4fv(uniformModelMatrix, 1, false, renderable.transformationMatrix, 0);
      // Overwrites any shadow value that a preceding glDrawRenderableShadow left in uShadow.
      GLES20.glUniform2f(uniformShadow, 1.0f, 1.0f);
      
      Mesh mesh = isFacingCamera ? renderable.mesh : renderable.meshBack;
      
      // draw mesh
      if (mesh != null) {
         drawMesh(mesh);
      }
      
      // Released on every path, including when no mesh is drawn.
      ObjectPool.vec3.release(tempDirection);
   }
   
   private void drawMesh(Mesh mesh) {
      texture = gameResources.textures.get(mesh.textureSourceDrawable);

      if (activeTextureId != texture.id) {
         GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
         GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.id);
         // The sampler is set to unit 0 only when the binding changes, which relies on the program
         // staying current.
         GLES20.glUniform1i(uniformTexture, 0);
         activeTextureId = texture.id;
      }
      
      GLES20.glDrawArrays(GLES20.GL_TRIANGLES, mesh.drawArrayIndex, mesh.drawArrayVertexCount);
   }

   @Override
   protected void glDrawRenderableShadow(Renderable renderable) {
      float[] modelMatrix = ObjectPool.float16.acquire();
      // Computes shadowMatrix × transformationMatrix, so the object is placed first and
      // shadowMatrix is applied afterwards.
      Matrix.multiplyMM(modelMatrix, 0, shadowMatrix, 0, renderable.transformationMatrix, 0);
      
      GLES20.glUniformMatrix4fv(uniformModelMatrix, 1, false, modelMatrix, 0);
      GLES20.glUniform2f(uniformShadow, 0.0f, SHADOW_OPACITY);
      
      drawMesh(renderable.mesh);
      
      ObjectPool.float16.release(modelMatrix);
   }
}
