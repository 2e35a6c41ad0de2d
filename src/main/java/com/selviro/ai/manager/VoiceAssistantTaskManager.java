package com.selviro.ai.manager;

import com.selviro.ai.constant.FunctionName;
import com.selviro.ai.data.VoiceAssistantTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Matches what the user said against the voice assistant's known commands (music, volume, calls,
 * photo/video/audio recording). A matched sentence becomes a VoiceAssistantTask named after the
 * command (a FunctionName value); anything else returns null and goes to the LLM.
 * Stop-phrases are checked before start-phrases ("stop recording" is not "recording").
 */
public class VoiceAssistantTaskManager {
    private static final VoiceAssistantTaskManager INSTANCE = new VoiceAssistantTaskManager();
    private static final Pattern VOLUME_NUMBER = Pattern.compile("(\\d{1,3})");

    private final List<Rule> rules = new ArrayList<>();

    private VoiceAssistantTaskManager() {
        rule(FunctionName.STOP_VIDEO_RECORDING, "停止录像", "结束录像", "stop recording video", "stop video");
        rule(FunctionName.STOP_AUDIO_RECORDING, "停止录音", "结束录音", "stop recording audio", "stop audio recording");
        rule(FunctionName.RECORD_VIDEO, "录像", "拍视频", "record video", "record a video");
        rule(FunctionName.RECORD_AUDIO, "录音", "record audio", "start recording");
        rule(FunctionName.TAKE_PHOTO_RECOGNITION, "识别一下", "看看这是什么", "what is this", "what am i looking at");
        rule(FunctionName.TAKE_PHOTO, "拍照", "拍张照", "take a photo", "take a picture");
        rule(FunctionName.MUSIC_PREV, "上一首", "previous song", "previous track");
        rule(FunctionName.MUSIC_NEXT, "下一首", "next song", "next track");
        rule(FunctionName.MUSIC_PAUSE, "暂停音乐", "暂停播放", "pause music", "pause the music");
        rule(FunctionName.MUSIC_PLAY, "播放音乐", "继续播放", "play music", "play some music");
        rule(FunctionName.SET_VOLUME, "音量调到", "音量设为", "set volume to", "set the volume to");
        rule(FunctionName.VOLUME_UP, "调大音量", "音量大一点", "大声点", "volume up", "louder");
        rule(FunctionName.VOLUME_DOWN, "调小音量", "音量小一点", "小声点", "volume down", "quieter");
        rule(FunctionName.SOUND_MUTE, "静音", "mute");
        rule(FunctionName.ANSWER_CALL, "接听电话", "接电话", "answer the call", "answer call");
        rule(FunctionName.HANG_UP_OR_REJECT_CALL, "挂断", "拒接", "hang up", "reject the call");
        rule(FunctionName.GOODBYE, "再见", "goodbye", "bye bye");
    }

    public static VoiceAssistantTaskManager getInstance() {
        return INSTANCE;
    }

    /** The command the text asks for, or null. */
    public VoiceAssistantTask getTask(String text) {
        if (text == null) {
            return null;
        }
        String normalized = text.trim().toLowerCase(Locale.ROOT);
        if (normalized.isEmpty()) {
            return null;
        }
        for (Rule rule : rules) {
            for (String phrase : rule.phrases) {
                if (normalized.contains(phrase)) {
                    String argument = null;
                    if (FunctionName.SET_VOLUME.equals(rule.name)) {
                        Matcher m = VOLUME_NUMBER.matcher(normalized);
                        if (!m.find()) {
                            continue;
                        }
                        argument = String.valueOf(Math.min(100, Integer.parseInt(m.group(1))));
                    }
                    return new VoiceAssistantTask(rule.name, argument);
                }
            }
        }
        return null;
    }

    private void rule(String name, String... phrases) {
        rules.add(new Rule(name, phrases));
    }

    private static final class Rule {
        final String name;
        final String[] phrases;

        Rule(String name, String[] phrases) {
            this.name = name;
            this.phrases = phrases;
        }
    }
}
