/*
 * Exposes the music stream volume as a percentage. It also offers a ContentObserver that calls a
 * MediaChangeCallback whenever an observed setting changes.
 */
package com.zendelia.visx.sdk.util.media;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

public class MediaVolumeHelper {

    public static class SettingsContentObserver extends ContentObserver {
        public MediaChangeCallback callback;

        public SettingsContentObserver(final Handler handler, final MediaChangeCallback callback) {
            super(handler);
            this.callback = callback;
        }

        /**
         * Every change notification reaches the callback, with no check of which setting changed.
         * callback must be non-null.
         */
        @Override
        public void onChange(final boolean selfChange) {
            super.onChange(selfChange);
            callback.onVolumeChange();
        }
    }

    public interface MediaChangeCallback {
        void onVolumeChange();
    }

    public static double getVolumePercent(final Context context) {
        final AudioManager audioManager =
                (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        final double currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        final double maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The volumes are doubles, so the division keeps fractions. For example, 7 of 15 gives
        // about 46.67.
        return currentVolume / maxVolume * 100;
    }


}
