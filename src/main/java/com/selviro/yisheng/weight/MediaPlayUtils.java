/*
 * Plays the looping opening sound at full music-stream volume while holding transient audio focus.
 * play rebuilds the player and focus request through init, starts playback and raises the volume
 * after saving the previous level; stop restores that level, releases the player and abandons
 * focus. All state lives in the instance from getInstance, so play and stop must go through it.
 */
package com.selviro.yisheng.weight;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.blankj.utilcode.util.Utils;
import com.selviro.yisheng.R;

public class MediaPlayUtils {
    MediaPlayer mMediaPlayer;

    private static MediaPlayUtils mediaPlayUtils;
    /**
     * True from a successful play until the next stop; it decides whether volume is saved or
     * restored.
     */
    boolean isPlay;

    AudioManager mAudioManager;

    /**
     * Supplies the main looper for focus-change callbacks.
     */
    private Handler mHandler=new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    AudioFocusRequest audioFocusRequest;
    AudioManager.OnAudioFocusChangeListener mListener=new AudioManager.OnAudioFocusChangeListener(){

        @Override
        public void onAudioFocusChange(int focusChange) {
        }

    };

    AudioManager audioManager;

    public static MediaPlayUtils getInstance() {
        if (mediaPlayUtils == null) {
            mediaPlayUtils = new MediaPlayUtils();
        }
        return mediaPlayUtils;
    }

    /**
     * -1 means no saved level. Example: at volume 5, play saves 5 and sets the maximum, a second
     * play keeps 5, and stop restores 5.
     */
    int currentMediaVolume=-1;
    private void init() {
        mAudioManager = (AudioManager) Utils.getApp().getSystemService(Context.AUDIO_SERVICE);
        // Any earlier player is released, so each play starts a fresh instance.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        mMediaPlayer = MediaPlayer.create(Utils.getApp(), R.raw.opening);
        mMediaPlayer.setLooping(true);
        if (audioManager == null) {
            audioManager = (AudioManager) Utils.getApp().getSystemService(Context.AUDIO_SERVICE);
        }

        audioFocusRequest = new AudioFocusRequest
                .Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                .setAudioAttributes(new AudioAttributes
                        .Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build())
                .setWillPauseWhenDucked(true)
                .setAcceptsDelayedFocusGain(true)
                .setOnAudioFocusChangeListener(mListener,mHandler)
                .build();
        // 请求音频焦点
        audioManager.requestAudioFocus(audioFocusRequest);
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stop();
            }
        });
    }


    public void play() {
        try {
            // isPlay is set last so setMaxVolume still sees the previous state; if a step throws,
            // the error is printed and isPlay is left unchanged.
            init();
            mMediaPlayer.start();
            setMaxVolume();
            isPlay=true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        try {
            if (mMediaPlayer != null) {
                // Restores before isPlay is cleared, since the check depends on it.
                if(currentMediaVolume!=-1&&isPlay){
                    setVolume(currentMediaVolume);
                }
                isPlay=false;
                if(mMediaPlayer.isPlaying()){
                    mMediaPlayer.stop();
                }

                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            // Focus is abandoned even when no player exists.
            if(this.audioManager!=null && audioFocusRequest!=null){
                audioManager.abandonAudioFocusRequest(audioFocusRequest);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setMaxVolume() {
        int streamMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (!isPlay) {
            currentMediaVolume=mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        setVolume(streamMaxVolume);
    }

    private void setVolume(int volume) {
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }


}
