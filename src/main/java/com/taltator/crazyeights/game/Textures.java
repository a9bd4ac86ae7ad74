/*
 * Caches textures by drawable name: create loads a raw resource once per name through a
 * TextureCreator, get looks it up, and delete or deleteAll free the creator's handles and drop
 * entries.
 */
package com.taltator.crazyeights.game;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public final class Textures {
	
	private final static String TAG = "Textures";

	private HashMap<String, Texture> drawableToTexture = new HashMap<String, Texture>();
	
	public Textures() { }
	
	public void create(TextureCreator textureCreator, String drawable, Resources resources, Context context) {
		// A name already cached is skipped, so repeated create calls never load twice.
		if (!this.drawableToTexture.containsKey(drawable)) {
			Log.d(TAG, "creating texture for drawable "+drawable);
			Texture texture = new Texture();
			texture.drawable = drawable;
			load(textureCreator, texture, resources, context);
			this.drawableToTexture.put(drawable, texture);
		}
	}

	public void delete(TextureCreator textureCreator, String drawable) {
		Texture texture = this.drawableToTexture.get(drawable);
		if (texture != null) {
			Log.d(TAG, "deleting texture for drawable "+drawable);
			if (texture.loaded) {
				textureCreator.deleteTexture(texture.id);
			}
			// The entry is dropped even when it was never loaded; an unknown name does nothing.
			this.drawableToTexture.remove(drawable);
		}
	}

	public void deleteAll(TextureCreator textureCreator) {
		for (Texture texture : drawableToTexture.values()) {
			Log.d(TAG, "deleting texture for drawable "+texture.drawable);
			if (texture.loaded) {
				textureCreator.deleteTexture(texture.id);
			}
		}
		// Clearing after the loop avoids modifying the map while iterating its values.
		this.drawableToTexture.clear();
	}
	
	public Texture get(String drawable) {
		return this.drawableToTexture.get(drawable);
	}

	private void load(TextureCreator textureCreator, Texture texture, Resources resources, Context context) {
				
		// The name is looked up as a raw resource in the app's package; getIdentifier yields 0 for
		// an unknown name, so openRawResource throws and create caches nothing.
		int rid = context.getResources().getIdentifier(texture.drawable, "raw", context.getPackageName());
		InputStream stream = resources.openRawResource(rid);

		Bitmap image = BitmapFactory.decodeStream(stream);
		try {
			stream.close();
		} catch (IOException e) {
			// nothing was written through it, so a failed close loses nothing
		}
		
		texture.id = textureCreator.createTexture(image);
		texture.width = image.getWidth();
		texture.height = image.getHeight();
		// Recycling right after createTexture means the creator must be done with the bitmap's
		// pixels before it returns.
		image.recycle();
		texture.loaded = true;
	}

}
