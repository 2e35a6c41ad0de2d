/*
 * Holds the fixed string names for device actions, grouped by feature: session end and power,
 * expressions, music, volume, light, calls, alarm, photos and recognition photos, and video and
 * audio recording. Every value is the lowercase snake_case form of its constant's own name.
 */
package com.selviro.ai.constant;

public class FunctionName {
    public final static String GOODBYE = "goodbye";
    public final static String POWER_OFF = "power_off";
    public final static String SHOW_EXPRESSION = "show_expression";

    // Music
    public final static String MUSIC_PREV = "music_prev";
    public final static String MUSIC_NEXT = "music_next";
    public final static String MUSIC_PAUSE = "music_pause";
    public final static String MUSIC_PLAY = "music_play";

    // Volume
    public final static String VOLUME_UP = "volume_up";
    public final static String VOLUME_DOWN = "volume_down";
    /**
     * Absolute volume setting, as opposed to the relative up and down steps above.
     */
    public final static String SET_VOLUME = "set_volume";
    public final static String SOUND_ON = "sound_on";
    public final static String SOUND_MUTE = "sound_mute";

    // Light
    public final static String LIGHT_ON = "light_on";
    public final static String LIGHT_OFF = "light_off";
    public final static String LIGHT_BRIGHTNESS_DOWN = "light_brightness_down";
    public final static String LIGHT_BRIGHTNESS_UP = "light_brightness_up";

    // Call
    public final static String ANSWER_CALL = "answer_call";
    /**
     * A single name, rather than two, covers both hanging up and rejecting a call.
     */
    public final static String HANG_UP_OR_REJECT_CALL = "hang_up_or_reject_call";

    // Alarm
    public final static String ALARM_OFF = "alarm_off";

    // Take photo
    public final static String TAKE_PHOTO = "take_photo";

    // Take photo recognition
    public final static String TAKE_PHOTO_RECOGNITION = "take_photo_recognition";

    // Record video
    public final static String RECORD_VIDEO = "record_video";
    /**
     * Start and stop each have their own name, for video here and for audio below.
     */
    public final static String STOP_VIDEO_RECORDING = "stop_video_recording";

    // Record audio
    public final static String RECORD_AUDIO = "record_audio";
    public final static String STOP_AUDIO_RECORDING = "stop_audio_recording";
}
