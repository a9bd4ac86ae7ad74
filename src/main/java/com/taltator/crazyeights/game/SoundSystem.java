/*
 * Wraps an Android SoundPool and maps app resource ids to the pool's sound ids. Sounds must be
 * loaded before play, unloaded one by one, and all unloaded before deinit, which otherwise throws
 * after releasing the pool. Stream-level calls pass a stream id returned by play straight through.
 */
package com.taltator.crazyeights.game;

import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.SoundPool;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

public class SoundSystem {
	
	private static final String TAG = "SoundSystem";
	
	private SoundPool soundPool;
	private Resources resources;
	
	/**
	 * Key is the raw resource id, value is SoundPool's sound id; an entry exists only between load
	 * and unload.
	 */
	private HashMap<Integer, Integer> idToSoundIDMap = new HashMap<Integer, Integer>(); 
	
	public SoundSystem(int maxStreams, int streamType, int srcQuality, Resources resources) {
		
		this.soundPool = new SoundPool(
				maxStreams, 
				streamType,
				srcQuality);

		this.resources = resources;
		
	}
	
	/**
	 * The pool is released first, so it is freed even when leftover entries make this throw; the
	 * message lists every still-mapped resource id.
	 */
	public void deinit() {
		soundPool.release();
		if (idToSoundIDMap.size() != 0) {
			String resIDList = "Failed to deinitialize. Some sounds were not unloaded. Resources ids: ";
			for (Integer id: idToSoundIDMap.keySet()) {
				resIDList += id + " ";
			}
			throw new RuntimeException(resIDList);
		}
	}
	
	public void load(int id) {
		Log.d(TAG, "Loading sound with id: " + id);
		AssetFileDescriptor afd = resources.openRawResourceFd(id);
		int soundID = soundPool.load(afd, 1);
		// the pool holds its own copy of the descriptor
		try {
			afd.close();
		} catch (IOException e) {
			// nothing was written through it, so a failed close loses nothing
		}
		// Loading an id again replaces its entry with the new sound id.
		idToSoundIDMap.put(id, soundID);
	}
	
	public void unload(int id) {
		Log.d(TAG, "Unloading sound with id: " + id);
		Integer soundID = idToSoundIDMap.get(id);
		// Unknown or already unloaded ids throw rather than being ignored.
		if (soundID == null) throw new RuntimeException(
				"Failed to unload sound with id: " + id + ". Sound not loaded.");
		soundPool.unload(soundID);
		idToSoundIDMap.remove(id);
	}
	
	public int play(int id, float leftVolume, float rightVolume, int priority, int loop, float rate) {
		
		int streamID = 0;

		Integer soundID = idToSoundIDMap.get(id);
		
		// A missing id is not fatal here: it logs when ERROR logging is enabled for the tag, and
		// returns 0.
		if (soundID != null) {
			streamID = soundPool.play(soundID, leftVolume, rightVolume, priority, loop, rate);
		} else if (Log.isLoggable(TAG, Log.ERROR)) {
			Log.e(TAG, "Failed to play sound with id: " + id + ". Sound not loaded.");
			
		}
		
		return streamID;
	}

	public void pause(int streamID) {
		soundPool.pause(streamID);
	}

	public void resume(int streamID) {
		soundPool.resume(streamID);
	}

	public void stop(int streamID) {
		soundPool.stop(streamID);
	}

	public void setLoop(int streamID, int loop) {
		soundPool.setLoop(streamID, loop);
	}

	public void setPriority(int streamID, int priority) {
		soundPool.setPriority(streamID, priority);
	}

	public void setRate(int streamID, float rate) {
		soundPool.setRate(streamID, rate);
	}

	public void setVolume(int streamID, float leftVolume, float rightVolume) {
		soundPool.setVolume(streamID, leftVolume, rightVolume);
	}
}
