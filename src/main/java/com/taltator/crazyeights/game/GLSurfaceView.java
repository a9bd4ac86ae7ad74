package com.taltator.crazyeights.game;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.util.AttributeSet;

/**
 * The platform's GLSurfaceView, which also tells the OpenGL ES version the device offers.
 */
public class GLSurfaceView extends android.opengl.GLSurfaceView {

	public GLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 2 where the device offers OpenGL ES 2.0 or later, else 1. */
	public int getEGLContextClientVersion() {
		ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		return info.reqGlEsVersion >= 0x20000 ? 2 : 1;
	}
}
