package com.selviro.ai.manager;

import android.text.TextUtils;

import com.selviro.ai.data.VoiceAssistantTask;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
/**
 * 语音助手指令表：识别出的整句若包含某条指令的说法，就作为任务交给界面执行，否则交给大模型
 */
public class VoiceAssistantTaskManager {
    public static final String TASK_OPEN_AI_CHAT = "open_ai_chat";
    public static final String TASK_OPEN_IMAGE_UNDERSTANDING = "open_image_understanding";
    public static final String TASK_CLOSE = "close_voice_assistant";
    private static final class SingleTon {
        private static final VoiceAssistantTaskManager instance = new VoiceAssistantTaskManager();
    }
    public static VoiceAssistantTaskManager getInstance() {
        return SingleTon.instance;
    /**
     * Task name to the phrases that trigger it, written already normalised (lower case, no spaces
     * or punctuation). The first task whose phrase the sentence contains wins.
     */
    private final Map<String, String[]> commands = new LinkedHashMap<>();
    private VoiceAssistantTaskManager() {
        commands.put(TASK_OPEN_AI_CHAT, new String[]{"打开ai对话", "openaichat"});
        commands.put(TASK_OPEN_IMAGE_UNDERSTANDING, new String[]{"打开图片识别", "openimageunderstanding"});
        commands.put(TASK_CLOSE, new String[]{"退出语音助手", "关闭语音助手", "closevoiceassistant"});
    public VoiceAssistantTask getTask(String text) {
        if (TextUtils.isEmpty(text)) return null;
        String normalised = text.toLowerCase(Locale.ROOT).replaceAll("[\\p{P}\\p{Z}\\s]", "");
        for (Map.Entry<String, String[]> entry : commands.entrySet()) {
            for (String phrase : entry.getValue()) {
                if (normalised.contains(phrase)) {
                    return new VoiceAssistantTask(entry.getKey(), phrase);
import com.selviro.ai.constant.FunctionName;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
 * Matches what the user said against the voice assistant's known commands (music, volume, calls,
 * photo/video/audio recording). A matched sentence becomes a VoiceAssistantTask named after the
 * command (a FunctionName value); anything else returns null and goes to the LLM.
 * Stop-phrases are checked before start-phrases ("stop recording" is not "recording").
    private static final VoiceAssistantTaskManager INSTANCE = new VoiceAssistantTaskManager();
    private static final Pattern VOLUME_NUMBER = Pattern.compile("(\\d{1,3})");
    private final List<Rule> rules = new ArrayList<>();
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
        return INSTANCE;
    /** The command the text asks for, or null. */
        if (text == null) {
            return null;
        }
        String normalized = text.trim().toLowerCase(Locale.ROOT);
        if (normalized.isEmpty()) {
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
