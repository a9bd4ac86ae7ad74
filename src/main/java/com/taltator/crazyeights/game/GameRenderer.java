package com.taltator.crazyeights.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.util.Log;

import com.taltator.crazyeights.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GameRenderer handles the drawing code of the simulation.
 * <p>
 * It handles OpenGL ES initialization (eg. resource loading and
 * OpenGL ES viewport configuration) and the actual drawing code,
 * called by GLSurfaceView periodically.
 */
abstract public class GameRenderer implements GLSurfaceView.Renderer, RenderInfo {
	private static final String TAG = "Renderer";

    /**
     * Logs the frame rate every DEBUG_FPS_MEASUREMENT_INTERVAL ms.
     */
    private static final boolean DEBUG_MEASURE_FPS = true;
    private static final int DEBUG_FPS_MEASUREMENT_INTERVAL = 3000;	// ms

    private static final int DRAW_MODE_NONE = 0;                // e.g. before entering draw state
	private static final int DRAW_MODE_FLAT = 1;                // currently in 2D mode
	private static final int DRAW_MODE_PERSPECTIVE = 2;         // currently in 3D mode

    /**
     * Passed to subclasses for drawing shadows.
     */
    protected static final float SHADOW_OPACITY = 0.33f;        // range: <0,1>; 0.0 -> no shadow; 1.0 -> solid shadow

	protected final GameView view;
    protected final GameResources gameResources;
	private final ThreadLocker locker;

    private Context context;
    protected List<Renderable> renderables;

    // transformation matrices
    protected float[] projectionMatrix;
    protected float[] projectionOrtho2dMatrix;
    protected float[] viewMatrix;
    protected float[] shadowMatrix;

	protected Vec3 eyePosition;
	private Vec3 eyeDirection;
	private Vec3 eyeUp;

	// viewport
    protected final Viewport viewport;
    private final Frustum frustum;

    // support for creating textures
    private final TextureCreator textureCreator;
    
    // function used in sorting the renderables
    private final Comparator<Renderable> renderableDepthSortComparator;

    /**
     * The eye stands 4 * eyeDistanceModifier units from the origin.
     */
    private final float eyeDistanceModifier;
    
    // measure FPS
    private long debugLastOnDrawTime;
    private int debugFpsFrames;
    private float debugFpsTimeAccum;

    public GameRenderer(GameView aGameView, ThreadLocker aThreadLocker, GameResources aGameResources, Context aContext) {
        context = aContext;
    	view = aGameView;
        gameResources = aGameResources;
        locker = aThreadLocker;

        eyePosition = new Vec3();
        eyeDirection = new Vec3();
        eyeUp = new Vec3();
        eyeDistanceModifier = aGameResources.getFloatFromFixedPoint(R.integer.scene_eye_distance_modifier_fp);

        viewport = new Viewport();
        frustum = new Frustum();

        projectionOrtho2dMatrix = new float[16];
        projectionMatrix = new float[16];
        viewMatrix = new float[16];
        shadowMatrix = new float[16];

        // Lets GameResources create and delete textures through the subclass's GL code, called
        // from onDrawFrame on the rendering thread.
        textureCreator = new TextureCreator() {
            public int createTexture(Bitmap aBitmap) {
                return glMakeTexture(aBitmap);
            }
            public void deleteTexture(int aTextureId) {
                glDeleteTexture(aTextureId);
            }
        };

        // used to sort Renderables by their depth sort information
        renderableDepthSortComparator = new Comparator<Renderable>() {
            @Override
            public int compare(Renderable aLhs, Renderable aRhs) {
                // Renderables are drawn in ascending depthSortInfo order.
                return aLhs.depthSortInfo.compareTo(aRhs.depthSortInfo);
            }
        };
    }

    abstract protected void glOnSurfaceCreated();
    abstract protected void glSetViewport();
    abstract protected void glSetMatrices();
    abstract protected void glClear();

    abstract protected void glSetDrawFlat();
    abstract protected void glDrawRenderableFlat(Renderable aRenderable);

    abstract protected void glSetDrawPerspective();
    abstract protected void glDrawRenderableShadow(Renderable aRenderable);
    abstract protected void glDrawRenderablePerspective(Renderable aRenderable);
    
    abstract protected int glMakeTexture(Bitmap aBitmap);
    abstract protected void glDeleteTexture(int aTextureID);
    
	abstract protected void glBindBuffers();

    /* GLSurfaceView.Renderer interface implementation */
	@Override
	public void onSurfaceChanged(GL10 aGl, int aWidth, int aHeight) {
        // set the OpenGL ES viewport to 'full screen'
        viewport.x = 0;
        viewport.y = 0;
        viewport.width = aWidth;
        viewport.height = aHeight;
        glSetViewport();

		// Height over width; a 720x1280 surface gives 1.778.
		float aspectRatio = (float)aHeight/(float)aWidth;
        float vFov = Utils.degreesToRadians(50);
        // Half of 50 degrees, about 0.436, used directly as the half-width at near = 1; the
        // frustum becomes x in [-0.436, 0.436] and y in [-0.776, 0.776].
        float halfHFov = 0.5f*vFov;

        // define the viewing frustum
        // 
        // using the FOV & aspect ratio we define a viewing frustum
        frustum.left = -halfHFov;
        frustum.right = halfHFov;
        frustum.bottom = -halfHFov * aspectRatio;       // bottom plane distance along the y-axis
        frustum.top = halfHFov * aspectRatio;           // top plane distance along the y-axis
        frustum.near = 1.0f;                            // front (or `near') plane along the z-axis
        frustum.far = 20.0f;                            // back (or `far') plane along the z-axis
        
        // setup the projection matrix
        Matrix.setIdentityM(projectionMatrix, 0);
        Matrix.frustumM(projectionMatrix, 0, frustum.left, frustum.right, frustum.bottom, frustum.top, frustum.near, frustum.far);
        
        // setup the orthographic projection matrix
        //
        // use a two-dimensional projection in screen coordinates
        // (useful for drawing 2D GUI elements without worrying about depth)
        Matrix.setIdentityM(projectionOrtho2dMatrix, 0);
        // One unit per pixel, origin at the bottom-left corner.
        Matrix.orthoM(projectionOrtho2dMatrix, 0, 0.0f, aWidth, 0.0f, aHeight, 0.0f, 1.0f);

        // setup the view matrix, where the viewer is going to stand and where he's going to view from
        //
    	// figure out the initial position and orientation of the "eye"

        // compute a position, direction and 'up' value suitable for the model view transformation
    	float[] lookDirection = gameResources.getFloatArrayFromFixedPoint(R.array.scene_eye_look_direction_fp);
    	float[] upDirection = gameResources.getFloatArrayFromFixedPoint(R.array.scene_eye_up_direction_fp);
    	// Both vectors are normalized so the eye distance below is exactly 4 *
    	// eyeDistanceModifier.
    	eyeDirection.set(lookDirection, 0);
    	eyeDirection.normalize();
    	eyeUp.set(upDirection, 0);
    	eyeUp.normalize();

    	// Direction (0, -1, -1) with modifier 1 places the eye at about (0, 2.83, 2.83), looking
    	// at the origin.
    	eyePosition.set(eyeDirection);
        eyePosition.multiply(-1f);
		eyePosition.multiply(4.0f*eyeDistanceModifier);

    	// NOTE: at this point eyePosition and eyeDirection vectors point in opposite directions!
    	
        // set up the model view (and store it in the viewMatrix member variable)
        Matrix.setLookAtM(viewMatrix, 0,
				eyePosition.x, eyePosition.y, eyePosition.z,
				0.0f, 0.0f, 0.0f,
				0.0f, 1.0f, 0.0f);
        
        // setup the shadow matrix
        Matrix.setIdentityM(shadowMatrix, 0);
        // Scaling y by 0 flattens geometry onto the y = 0 plane, casting shadows straight down.
        Matrix.scaleM(shadowMatrix, 0, 1.0f, 0.0f, 1.0f);

        // communicate the transformation matrices
        glSetMatrices();
	}

	@Override
	public void onSurfaceCreated(GL10 aGl, EGLConfig aConfig) {
        glOnSurfaceCreated();

        // The sort in onDrawFrame reorders this list in place.
        renderables = view.getRenderables();

        // make sure everything gets texture loaded again
        gameResources.needToLoadTextures = true;
        // also rebind all the buffers
        gameResources.needToBindBuffers = true;

        // Reset so the first frame's delta does not include time spent before the surface existed.
        debugLastOnDrawTime = SystemClock.uptimeMillis();
	}

	@Override
	public void onDrawFrame(GL10 aGl) {
        // Measured before waiting for the game thread, so the delta includes that wait.
        long currentTime = SystemClock.uptimeMillis();
        long deltaTime = currentTime - debugLastOnDrawTime;
        debugLastOnDrawTime = currentTime;
        
        // wait until we're allowed to draw
        locker.waitUntilCanDraw();

        // wait until we're corectly loaded before trying anything
        checkResources();

        // sort in place
        Collections.sort(renderables, renderableDepthSortComparator);

        glClear();

        // no draw mode has been set yet
        int drawMode = DRAW_MODE_NONE;

        // Flat and perspective state changes happen only when drawFlat differs between neighbours,
        // so the sort order decides how many switches occur.
        for (Renderable renderable : renderables) {
        	// make sure the renderable has been updated (so it is in the right position)
        	renderable.applyTransformation();
        	
            // change between the two OpenGL states only when needed
            if (renderable.drawFlat) {
            	// switch to the FLAT state if necessery before drawing the renderable
            	if (drawMode != DRAW_MODE_FLAT) {
            		glSetDrawFlat();
            		drawMode = DRAW_MODE_FLAT;
            	}
            	glDrawRenderableFlat(renderable);
            }
            else {
            	// switch to the PERSPECTIVE state if necessary before drawing the renderable
            	if (drawMode != DRAW_MODE_PERSPECTIVE) {
            		glSetDrawPerspective();
            		drawMode = DRAW_MODE_PERSPECTIVE;
            	}
            	if (renderable.drawShadow) {
                    // The shadow is drawn before the renderable itself.
                    glDrawRenderableShadow(renderable);
            	}
            	glDrawRenderablePerspective(renderable);
            }
        }

		// Lets the game thread advance only after every draw call of this frame is issued.
		locker.notifyDrawFinished();

        if (DEBUG_MEASURE_FPS) {
            debugFpsTimeAccum += deltaTime;
            debugFpsFrames++;
            // For example, 181 frames in 3010 ms logs about 60.1 fps.
            if (debugFpsTimeAccum > DEBUG_FPS_MEASUREMENT_INTERVAL) {
                Log.d(TAG, "fps: " + ((1000.0f * (float)debugFpsFrames)/debugFpsTimeAccum));
                debugFpsTimeAccum = 0;
                debugFpsFrames = 0;
            }
        }
	}


    private void checkResources() {
        // Both flags are set in onSurfaceCreated; loading runs here, on the rendering thread.
        if (gameResources.needToLoadTextures) {
        	gameResources.loadTextures(textureCreator, context);
        }
        if (gameResources.needToBindBuffers) {
            glBindBuffers();
        }
    }
    
    /**
     * True only once both textures and buffers are in place.
     */
    public boolean areResourcesLoaded() {
    	return !gameResources.needToBindBuffers && !gameResources.needToLoadTextures;
    }

	/* RenderInfo interface implementation */
    @Override
	public float[] getProjectionMatrix() {
		// Returns the member array itself, so callers see later changes and must not modify it.
		return projectionMatrix;
	}

    @Override
	public float[] getModelViewMatrix() {
		return viewMatrix;
	}

	@Override
	public Viewport getViewport() {
		return viewport;
	}

    @Override
	public Frustum getFrustum() {
		return frustum;
	}

	@Override
	public Vec3 getEyeDirection() {
		return eyeDirection;
	}

	@Override
	public Vec3 getEyeUp() {
		return eyeUp;
	}

    /**
     * Function used by OpenGL ES renderers.
     * 
     * @param aPosition Position of the object in world coordinates
     * @return Depth value <0;1> (0.0 = near plane, 1.0 = far plane)
     */
    @Override
	public float getDepth(Vec3 aPosition) {
        // Temporaries come from ObjectPool and are released before returning; every acquire needs
        // a matching release.
        float[] pointWorld = ObjectPool.float4.acquire();
        float[] pointNdc = ObjectPool.float4.acquire();
        float[] mat = ObjectPool.float16.acquire();

        pointWorld[0] = aPosition.x;
        pointWorld[1] = aPosition.y;
        pointWorld[2] = aPosition.z;
        pointWorld[3] = 1.0f;

        // NOTE: viewMatrix includes both the viewing and modelling matrices of OpenGL ES
        Matrix.multiplyMM(mat, 0, projectionMatrix, 0, viewMatrix, 0);
        Matrix.multiplyMV(pointNdc, 0, mat, 0, pointWorld, 0);

    	// On GPU: clipCoord = projection * view * model * vertexCoord	-> returns x,y,z,w
    	// Back on CPU, after rasterization: clipCoord = clipCoord / clipCoord.w	-> Normalized device coordinates (NDC)
    	
        // compute the depth in normalized device coordinates
        pointNdc[2] /= pointNdc[3];
        // map it from <-1,1> to the <0,1> range of the depth buffer
        float depth = 0.5f*(pointNdc[2] + 1.0f);

        ObjectPool.float4.release(pointWorld);
        ObjectPool.float4.release(pointNdc);
        ObjectPool.float16.release(mat);
        
        return depth;
    }
}
