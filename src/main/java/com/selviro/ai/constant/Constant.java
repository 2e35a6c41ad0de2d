/*
 * Holds the shared integer codes and fixed strings used across the AI feature: license, auth and
 * platform codes, server and playback choices, recording strategies, device types, themes, roles,
 * TTS speeds, feature bits and masks, Microsoft node ids, and prompt texts. Some fields are public
 * static but not final. These can be reassigned anywhere at runtime, and every reader sees the
 * last value written. getVoiceAssistantPromptTip is the only method.
 */
package com.selviro.ai.constant;

import java.io.File;

public class Constant {

    /**
     * These share the values 1 and 2 with LICENSE_AI_PLATFORM_INDEX_IFLY and
     * LICENSE_AI_PLATFORM_INDEX_MS.
     */
    public static final int LICENSE_AI_PLATFORM_IFLY_ONLY = 1;
    public static final int LICENSE_AI_PLATFORM_MS_ONLY = 2;

    public static final String INFO_LIST_ZH = "https://service.example/index.php/home/web/inventory?lang=zh";
    public static final String INFO_LIST_EN = "https://service.example/index.php/home/web/inventory?lang=en";
    public static final String SDK_LIST_ZH = "https://service.example/index.php/home/web/information?lang=zh";
    public static final String SDK_LIST_EN = "https://service.example/index.php/home/web/information?lang=en";
    /**
     * It starts and ends with the platform separator, so placing it between a base directory and a
     * file name gives base/record_audio/name with no extra separators.
     */
    public static final String RECORD_AUDIO_PATH = File.separator + "record_audio" + File.separator;
    public static final String IMAGE_FILE_CACHE = "/images/ai/";
    /**
     * The CN text is the same text that getVoiceAssistantPromptTip returns.
     */
    public static final String VOICE_ASSISTANT_PROMPT_TIP_CN = "以下是回答的要求和额外信息:1.100字以内;2.回答文字要用提问文字的语言;(回答中不要提及本句)";
    public static final String VOICE_ASSISTANT_PROMPT_TIP_EN = "Please provide a normal answer to the following content, within 100 words (do not mention this sentence in your answer; use the language of the question):";
    public static final String DATABASE_NAME = "feature_ai_database";


    public static final int AI_CHAT_TYPE_TEXT = 0;
    public static final int AI_CHAT_TYPE_IMAGE = 1;

    // 语音合成语速
    public static final int TTS_VOICE_SPEED_SLOW = 30;
    public static final int TTS_VOICE_SPEED_DEFAULT = 50;
    public static final int TTS_VOICE_SPEED_FAST = 70;
    /**
     * These are not final, so they are not constant expressions and cannot be used as switch case
     * labels. Assigning one changes it for all code in the process. The same holds for the other
     * non-final ints below.
     */
    public static int SERVER_TYPE_AUTO = 0; // 自动选择离自己较近的服务器
    public static int SERVER_TYPE_CHINA = 1; // 中国
    public static int SERVER_TYPE_SG = 2; // 新加坡
    public static int SERVER_TYPE_MEXICO = 3; // 墨西哥
    public static int SERVER_TYPE_IRELAND = 4; // 爱尔兰
    public static int SERVER_TYPE_BRAZIL = 5; // 巴西
    public static int SERVER_TYPE_RIYADH = 6; // 利雅得

    public static int PLAY_TYPE_SPEAKER = 1;
    public static int PLAY_TYPE_BT = 2;
    public static int PLAY_TYPE_AUTO = 3;

    public static int LICENSE_TYPE_CHINA = 0; // 中国用户
    public static int LICENSE_TYPE_ALL = 1; // 其他地区用户
    public static int LICENSE_TYPE_OVERSEA = 2; // 海外用户、通话翻译
    public static int LICENSE_CALLTRANS_TYPE_SUPPORT = 1; // license是否支持通话
    public static int LICENSE_CALLTRANS_TYPE_NOT_SUPPORT = 0; // license是否支持通话

    public static int SP_NOT_GET = -1;

    // 产品端录音策略，0：无定义，1：手机录音，2：BT- SCO 录音，3：蓝牙ACL录音
    public static final int RECORDING_STRATEGY_DEFAULT = 0;/*无定义*/
    /**
     * The values run from 0 to 3, with 0 meaning no strategy is defined.
     */
    public static final int RECORDING_STRATEGY_PHONE = 1;/*手机录音*/
    public static final int RECORDING_STRATEGY_SCO = 2;/*SCO 录音*/
    public static final int RECORDING_STRATEGY_OPUS = 3;/*蓝牙ACL录音*/

    // 设备类型
    public static int DEVICE_TYPE_EARPHONE = 0;
    public static int DEVICE_TYPE_SPEAKER = 1;
    public static int DEVICE_TYPE_RECORD_CARD = 2;

    // 主题模式
    public static final int THEME_MODE_FOLLOW_SYSTEM = 0;
    public static final int THEME_MODE_LIGHT = 1;
    public static final int THEME_MODE_DARK = 2;

    /**
     * 角色类型：用户或系统
     */
    public static final int ROLE_USER = 0;
    public static final int ROLE_SYSTEM = 1;

    /**
     * Its content is identical to VOICE_ASSISTANT_PROMPT_TIP_CN. The literals are joined at
     * compile time, so no new string is built on a call.
     */
    public static String getVoiceAssistantPromptTip() {
        return "以下是回答的要求和额外信息:" + "1.100字以内;" + "2.回答文字要用提问文字的语言;" + "(回答中不要提及本句)";
    }

    public static final String IVW_ABILITY_ID = "e867a88f2";// 唤醒能力 ID
    public static final String IVW_KEY_WORD = "小星小星";
    public static final String IVW_KEY_WORD_LOCAL = "XiaoXing XiaoXing";
    public static final int LICENSE_EXPIRES_FOREVER = 0; // 永久
    public static final String MAC_TO_LICENSE_PID = "1"; // pid
    public static final String MAC_TO_LICENSE_BID = "39"; // bid

    public static final int AUTH_TYPE_CODE = 0; // 授权码
    public static final int AUTH_TYPE_DEVICE = 1; // 设备授权
    public static final int AUTH_TYPE_PAY_IFY = 2; // 讯飞支付激活
    public static final int AUTH_TYPE_DEVICE_PAY_MS = 3; // 设备授权 + 微软支付激活
    public static final int AUTH_TYPE_CODE_PAY_MS = 4; // 授权码 + 微软支付激活

    /**
     * CMCC (3) extends the IFLY and MS numbering used by the *_ONLY license constants above.
     */
    public static final int LICENSE_AI_PLATFORM_INDEX_IFLY = 1; // 讯飞
    public static final int LICENSE_AI_PLATFORM_INDEX_MS = 2; // 微软
    public static final int LICENSE_AI_PLATFORM_INDEX_CMCC = 3; // 移动AI平台



    // feature ids，bit=1有对应功能
    public static final int FEATURE_TYPE_AI = 0;/*讯飞AI*/
    /**
     * FEATURE_TYPE_* values are bit positions in a feature flag word, while FEATURE_MASK_* values
     * are the bits themselves.
     */
    public static final int FEATURE_TYPE_MUSIC = 1;/*音乐播放*/
    public static final int FEATURE_TYPE_SLEEP = 2;/*睡眠功能*/
    public static final int FEATURE_TYPE_ELECTRONIC_BEEP = 3;/*电子记账本*/
    public static final int FEATURE_TYPE_CLAW = 4;/*With strong grip*/
    public static final int FEATURE_TYPE_SLEEP_BRAND = 5;/*睡眠品牌*/
    public static final int FEATURE_TYPE_THUMB_CAMERA = 6;/*拍照*/


    /**
     * From MUSIC onward, each mask is the single bit 1 << (type + 2): MUSIC type 1 gives 8, and
     * THUMB_CAMERA type 6 gives 256. The AI mask 7 sets bits 0 to 2 together, so a test such as
     * (flags & FEATURE_MASK_AI) != 0 is true when any one of those three bits is set.
     */
    public static final int FEATURE_MASK_AI = 7;// AI
    public static final int FEATURE_MASK_MUSIC = 8;// 音乐
    public static final int FEATURE_MASK_SLEEP = 16;// 睡眠
    public static final int FEATURE_MASK_ELECTRONIC_BEEP = 32;// 电子记账本
    public static final int FEATURE_MASK_CLAW = 64;
    public static final int FEATURE_MASK_SLEEP_BRAND = 128;// 睡眠品牌
    public static final int FEATURE_MASK_THUMB_CAMERA = 256;// 拍照




    // 微软自动选择节点
    public static final int SERVER_NODE_MS_AUTO = 0;
    // 微软东亚
    public static final int SERVER_NODE_MS_EAST_ASIA = 3;
    // 微软东美
    public static final int SERVER_NODE_MS_EAST_US = 1;
    // 微软西欧
    public static final int SERVER_NODE_MS_WEST_EU = 2;
    // 微软巴西南
    public static final int SERVER_NODE_MS_BRAZIL_SOUTH = 5;
    // 微软东南亚
    public static final int SERVER_NODE_MS_SOUTHEAST_ASIA = 4;
    // 微软英国南
    public static final int SERVER_NODE_MS_UK_SOUTH = 6;
    // 微软uae north
    public static final int SERVER_NODE_MS_UAE_NORTH = 7;
    // 微软动态节点起始值
    public static final int SERVER_NODE_MS_DYNAMIC_BASE = 100;
    // 讯飞中文
    public static final int SERVER_NODE_IFLYTEK_CHINA = 99;

}
