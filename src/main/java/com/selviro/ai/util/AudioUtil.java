package com.selviro.ai.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

/**
 * Pauses other apps' music while the AI records or speaks (by taking the audio focus) and gives it back.
 */
public class AudioUtil {
    private static final String TAG = "AudioUtil";
    private static AudioFocusRequest focusRequest;

    /** Takes the audio focus for as long as needed, which stops other players. */
    public static synchronized void stopMusic(Context context) {
        request(context, AudioManager.AUDIOFOCUS_GAIN);
    }

    /** Takes the audio focus for a short while; other players pause and resume on their own. */
    public static synchronized void pauseMusic(Context context) {
        request(context, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    /** Gives the audio focus back, so paused players may resume. */
    public static synchronized void resumeMusic(Context context) {
        AudioManager am = audioManager(context);
        if (am == null || focusRequest == null) {
            return;
        }
        am.abandonAudioFocusRequest(focusRequest);
        focusRequest = null;
    }

    private static void request(Context context, int gain) {
        AudioManager am = audioManager(context);
        if (am == null) {
            return;
        }
        if (focusRequest != null) {
            am.abandonAudioFocusRequest(focusRequest);
        }
        focusRequest = new AudioFocusRequest.Builder(gain)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build())
                .setOnAudioFocusChangeListener(focusChange -> LogUtil.debug(TAG, "focus " + focusChange))
                .build();
        int result = am.requestAudioFocus(focusRequest);
        LogUtil.debug(TAG, "requestAudioFocus gain=" + gain + " result=" + result);
    }

    private static AudioManager audioManager(Context context) {
        return context == null ? null : (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }
}
