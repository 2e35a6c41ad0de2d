/*
 * Integer codes 0 to 13 identify the app's features, with 0 reserved for an unknown feature.
 */
package com.selviro.ai.constant;

public class FeatureId {
    /**
     * The codes are consecutive with no gaps, so any value outside 0 to 13 matches no constant.
     */
    public static final int UNKNOWN = 0; // 未知
    public static final int FREE_TALK = 1; // 自由翻译模式
    public static final int VOICE_TRANSLATION = 2; // 语音翻译(对话转写)
    public static final int CONVERSATION_TRANSLATION = 3; // 互说
    public static final int SIMULTANEOUS_INTERPRETATION = 4; // 全局翻译模式(同声传译)
    public static final int TEXT_TRANSLATION = 5; // 文本翻译
    public static final int AI_CHAT = 6; // 文字对话
    public static final int AI_IMAGE_GENERATION = 7; // 图片生成
    public static final int RECORD_SUMMARY = 8; // 录音摘要
    public static final int CALL_TRANSLATION = 9; //通话翻译
    public static final int AI_CALL_CHAT = 10; // 通话AI
    public static final int VOICE_ASSISTANT = 11; // 语音助理
    public static final int VIDEO_TRANSLATION = 12; // 字幕翻译,视频翻译
    public static final int FILE_TRANSCRIPTION = 13; // 文件转写
}
