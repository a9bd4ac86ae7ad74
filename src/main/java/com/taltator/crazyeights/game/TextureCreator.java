/*
 * Turns a bitmap into a texture handle and later frees that handle.
 */
package com.taltator.crazyeights.game;

import android.graphics.Bitmap;

public interface TextureCreator {
	
	public int createTexture(Bitmap bitmap);
	public void deleteTexture(int id);
	
}
