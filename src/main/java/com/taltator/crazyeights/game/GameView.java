/*
 * Surface view that picks the OpenGL ES 2.0 renderer or the ES 1.x renderer from the client
 * version, preserves the EGL context on pause and owns the list of renderables to draw.
 * isSurfaceReady combines the renderer's resource state with a flag held true during
 * surfaceChanged.
 */
package com.taltator.crazyeights.game;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;

import com.taltator.crazyeights.CrazyEightsApplication;

import java.util.LinkedList;
import java.util.List;

public final class GameView extends GLSurfaceView {

   private static final int GL_VERSION_1_0 = 1;
   private static final int GL_VERSION_2_0 = 2;

   public CrazyEightsApplication application;

   private GameRenderer renderer;
   /**
    * getRenderables returns this list directly, so callers add to and remove from this same list.
    */
   private final LinkedList<Renderable> renderables;

   /**
    * Marked volatile so isSurfaceReady sees the flag from whichever thread polls it.
    */
   private volatile boolean mainThreadIsWaitingForRenders;
   private Context context;
   
   public GameView(Context context) {
      this(context, null);
      this.context = context;
   }
   
   public GameView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs);
      this.context = context;
      renderables = new LinkedList<Renderable>();
   }
   
   public GameView(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
      this.context = context;
   }
   
   public void createRenderer(ThreadLocker threadLocker, GameResources gameResources) {
      setPreserveEGLContextOnPause(true);
      
      // A version of 2 gets the ES 2.0 renderer; any other value gets the ES 1.x renderer.
      int glContextVersion = getEGLContextClientVersion();
      switch (glContextVersion) {
      case GL_VERSION_2_0:
         setEGLContextClientVersion(GL_VERSION_2_0);
         renderer = new GameRendererGL20(this, threadLocker, gameResources, context);
         setRenderer(renderer);
         Log.i("GameView", "Using OpenGL ES 2.0 API.");
         break;

      case GL_VERSION_1_0:
      default:
         renderer = new GameRendererGL10(this, threadLocker, gameResources, context);
         setRenderer(renderer);
         Log.i("GameView", "Using OpenGL ES 1.0 API.");
         break;
      }
   }
   
   public boolean isSurfaceReady() {
      return renderer.areResourcesLoaded() && !mainThreadIsWaitingForRenders;
   }
   
   public List<Renderable> getRenderables() {
      return renderables;
   }
   
   public RenderInfo getRenderInfo() {
      return renderer;
   }
   
   @Override
   public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
      // isSurfaceReady reports false for the whole of super.surfaceChanged.
      mainThreadIsWaitingForRenders = true;
      super.surfaceChanged(holder, format, w, h);
      mainThreadIsWaitingForRenders = false;
   }
}
