/*
 * Holds the key strings for one shared-preferences store and builds per-device, per-user and
 * per-module keys by appending a string's hashCode to a fixed prefix. The license getters all take
 * the same mac string, so one device's license entries share a numeric suffix and differ only by
 * prefix. The usage-report token key is the one builder that depends on state: it reads
 * SettingsManager on each call to choose between two prefixes. Each hashing getter dereferences
 * its argument, so a null argument throws NullPointerException.
 */
package com.selviro.ai.constant;

import com.selviro.ai.manager.SettingsManager;

public class SpConstant {

    public static final String SHARED_PREFERENCES_NAME = "shared_preferences_ai";

    public final static String USER_INFO = "user_info";

    public final static String USER_TOKEN = "user_token";

    public final static String LICENSE_SP_KEY = "license_validate";

    public final static String SERVER_TYPE = "server_type";

    public final static String SERVER_NODE_MICROSOFT = "server_node_microsoft";

    public final static String LICENSE_SP_LIST = "license_list";

    public final static String LICENSE_SP_TYPE = "license_type";

    public final static String LICENSE_SP_EXPIRES = "license_expires";

    /**
     * 授权激活时间
     */
    public final static String LICENSE_SP_ACTIVE_TIME = "license_active_time";

    /**
     * 通话模式类型
     */
    public final static String LICENSE_SP_CALLTRANS_TYPE = "license_calltrans_type";

    public final static String LICENSE_SP_AI_PLATFORM = "license_ai_platform";

    /**
     * The hash is appended in decimal and may be negative, so a mac hashing to -5 gives
     * "license_validate-5". Two different mac strings with equal hashCode map to the same key.
     */
    public static String getLicenseSpKey(String mac){
        return LICENSE_SP_KEY + mac.hashCode();
    }

    public static String getLicenseSpList(String mac){
        return LICENSE_SP_LIST + mac.hashCode();
    }

    public static String getLicenseSpType(String mac){
        return LICENSE_SP_TYPE + mac.hashCode();
    }

    public static String getLicenseSpActiveTime(String mac){
        return LICENSE_SP_ACTIVE_TIME + mac.hashCode();
    }

    public static String getLicenseSpCallTransType(String mac){
        return LICENSE_SP_CALLTRANS_TYPE + mac.hashCode();
    }

    public static String getLicenseSpAiPlatform(String mac){
        return LICENSE_SP_AI_PLATFORM + mac.hashCode();
    }

    /**
     * Uses the same prefix-plus-hash scheme as the other license keys, so all seven license
     * entries for one mac can be found from that mac alone.
     */
    public static String getLicenseSpExpires(String mac){
        return LICENSE_SP_EXPIRES + mac.hashCode();
    }

    //用户权益
    private final static String USER_DISCOUNT_SP_KEY = "user_discount";

    /**
     * The prefix is private, so this getter is the only way callers outside the class can form the
     * key; a null uid throws.
     */
    public static String getUserDiscount(String uid){
        return USER_DISCOUNT_SP_KEY + uid.hashCode();
    }

    public final static String CAT_LANG_IN = "cat_lang_in";

    public final static String CAT_LANG_OUT = "cat_lang_out";

    public final static String SI_RECORD_TIME = "si_record_time";

    public final static String AUTO_BROADCAST = "auto_broadcast";

    public final static String SI_LANG_IN = "si_lang_in";

    public final static String SI_LANG_OUT = "si_lang_out";

    public final static String CONV_TRANS_CACHE = "conv_trans_cache";

    public final static String SIMUL_INTERP_CACHE = "simul_interp_cache";

    public final static String VOICE_TRANS_CACHE = "voice_trans_cache";

    public final static String FREE_TALK_CACHE = "free_talk_cache";

    public final static String AI_CHAT_CACHE = "ai_chat_cache";

    public final static String AI_DRAW_CACHE = "ai_draw_cache";

    public final static String MULTIMODAL_CHAT_CACHE = "multimodal_chat_cache";

    public final static String VIDEOT_CACHE = "videot_cache";

    public final static String CR_LANG = "cr_lang";

    //会议翻译 语言
    public final static String MT_LANG_IN = "mt_lang_in";

    public final static String MT_LANG_OUT = "mt_lang_out";

    //文本翻译语言选择
    public final static String CT_LANG_IN = "ct_lang_in";

    public final static String CT_LANG_OUT = "ct_lang_out";

    //视频翻译语言选择
    public final static String VIDEOT_LANG_IN = "video_lang_in";

    /**
     * The stored strings begin with "video_" while the names say VIDEOT, and they differ from
     * VT_LANG_IN and VT_LANG_OUT below, so the two pairs are separate keys.
     */
    public final static String VIDEOT_LANG_OUT = "video_lang_out";

    //自由对话语言选择
    public final static String FT_LANG_IN = "ft_lang_in";

    public final static String FT_LANG_OUT = "ft_lang_out";

    public final static String VOICE_ASSISTANT_SHOW = "voice_assistant_show";

    //会议翻译 支持翻译的播放方式
    public final static String MT_PLAY_TYPE = "mt_play_type";

    //文本翻译 支持翻译的播放方式
    public final static String CT_PLAY_TYPE = "ct_play_type";

    public final static String CT_PLAY_SETTING = "ct_play_setting";

    public final static String AI_CHAT_PLAY_TYPE = "ai_chat_play_type";

    public final static String VT_PLAY_TYPE = "vt_play_type";

    public final static String VT_LANG_IN = "vt_lang_in";

    public final static String VT_LANG_OUT = "vt_lang_out";

    public final static String TTS_VOICE_SPEED = "tts_voice_speed";

    public final static String VOICE_WAKE_UP = "voice_wake_up";

    public final static String THEME_MODE = "theme_mode";
    /**
     * The stored key text is "payment_user_account", not the constant's name.
     */
    public final static String USAGE_REPORT_ACCOUNT = "payment_user_account";

    /**
     * 用量上报 token 前缀，讯飞微软模式与其他微软模式分开存储，后接账号
     */
    private final static String USAGE_REPORT_TOKEN_PREFIX_MS_YS = "ys_ms_payment_user_token_";
    private final static String USAGE_REPORT_TOKEN_PREFIX_MS_IFLY = "ifly_ms_payment_user_token_";

    /**
     * The mode is checked on every call and not cached, so a token saved in one mode is looked up
     * under the other prefix after the mode changes. The key is appended as-is, not hashed:
     * account "abc" gives "ifly_ms_payment_user_token_abc" when isIflytekMicrosoftMode() is true,
     * and a null key gives a suffix of "null".
     */
    public static String getUsageReportTokenKey(String key) {
        String mode;
        if (SettingsManager.getInstance().isIflytekMicrosoftMode()) {
            mode = USAGE_REPORT_TOKEN_PREFIX_MS_IFLY;
        } else {
            mode = USAGE_REPORT_TOKEN_PREFIX_MS_YS;
        }
        return mode + key;
    }

    public final static String GRANT_TRIAL_QUOTA_PREFIX = "grant_trial_quota_";

    /**
     * Unlike the usage-report key, moduleTag is hashed, so equal tags always yield the same key
     * and a null tag throws.
     */
    public static String getGrantTrialQuotaKey(String moduleTag) {
        return GRANT_TRIAL_QUOTA_PREFIX + moduleTag.hashCode();
    }

    /**
     * No getter in this class appends anything to these two prefixes.
     */
    public static final String SUMMARY_TASK_ID_PREFIX = "summary_task_id_";
    public static final String MIND_MAP_TASK_ID_PREFIX = "mind_map_task_id_";
}
