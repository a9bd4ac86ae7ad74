/*
 * Thin layer over SoundSystem that plays effects at a fixed priority, full volume, normal rate and
 * no looping, and can be muted with setEnabled.
 */
package com.taltator.crazyeights.game;

import android.util.Log;

public class SoundEffectsSystem {
	
	private static final String TAG = "SoundEffectsSystem";

	private static final int PRIORITY_EFFECT = 10;

	private SoundSystem soundSystem;
	private boolean soundEnabled;
	
	public SoundEffectsSystem(SoundSystem soundSystem) {
		this.soundSystem = soundSystem;
		soundEnabled = true;
	}
	
	public int playEffect(int id) {
		
		// Stays 0, SoundPool's failure value, when muted or when the play fails, so callers can
		// tell no stream started.
		int streamID = 0;
		
		if (soundEnabled) {
			streamID = this.soundSystem.play(id, 1.0f, 1.0f, PRIORITY_EFFECT, 0, 1.0f);
			if (streamID == 0) {
				Log.e(TAG, "Failed to play effect. id: " + id);
			}
		}

		return streamID;
	}
	
	public int playEffectRandom(int... idList) {
		int randomIndex = Utils.randomInt(idList.length);
		int id = idList[randomIndex];
		
		return playEffect(id);
	}
	
	/**
	 * Stream controls ignore the enabled flag.
	 */
	public void pauseEffect(int streamID) {
		soundSystem.pause(streamID);
	}
	
	public void resumeEffect(int streamID) {
		soundSystem.resume(streamID);
	}
	
	public void stopEffect(int streamID) {
		soundSystem.stop(streamID);
	}
	
	public void setEnabled(boolean enabled) {
		soundEnabled = enabled;
	}

}
