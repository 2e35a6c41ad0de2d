/*
 * Holds app-wide static values: device state cached from Bluetooth callbacks, the language code
 * from getLang and the web addresses built from it, mode and ear codes, and per-model tables of
 * key functions. Each keypad class pairs a VALUES array of device codes with a KEYS array of
 * localized labels at the same index. KEYS stays null until init(Context) has run, so init must
 * come before getKeys or any label lookup.
 */
package com.selviro.yisheng.base;

import android.content.Context;
import android.text.TextUtils;

import com.jieli.bluetooth.bean.response.ADVInfoResponse;
import com.selviro.ai.util.MultiLanguageUtil;
import com.selviro.yisheng.R;

import java.util.List;
import java.util.Locale;

public class Constant {
    public static boolean isCanUpgrade = false;
    public static final int STATUS_FORCE_KILLED = -1;
    public static final int STATUS_NORMAL = 1;
    /**
     * Default used until BaseActivity's settings callback replaces it with the device's work mode.
     */
    public static int WORK_MODE = 1;
    /**
     * Null until the first device settings response arrives.
     */
    public static List<ADVInfoResponse.KeySettings> keySettingsList;
    /**
     * This and the two page addresses below are computed once, when Constant is first loaded; a
     * later language change does not refresh them unless they are reassigned.
     */
    public static String LANGUAGE = getLang();
    public static String HTML_SERVICE_AGREE = "http://app.vendor.example/index.php/home/web/serviceAgree?lang=" + getLang();
    public static String HTML_PRIVACY = "http://app.vendor.example/index.php/home/web/privacy?lang=" + getLang();

    /**
     * Uses the in-app language setting, falling back to the system's preferred locale when its
     * language is empty. Any Chinese locale, such as zh_TW, gives "zh"; every other language, such
     * as fr, gives "en".
     */
    public static String getLang() {
        Locale lo = MultiLanguageUtil.getLanguageSetting();
        Locale sysPreferredLocale = TextUtils.isEmpty(lo.getLanguage()) ? MultiLanguageUtil.getSysPreferredLocale() : lo;
        if (Locale.CHINESE.getLanguage().equals(sysPreferredLocale.getLanguage())) {
            return "zh";
        } else {
            return "en";
        }
    }

    /**
     * Ends with an open id parameter, so callers append the product id.
     */
    public static String product_instructions = "http://app.vendor.example/index.php/home/web/instructionsPage?id=";

    public static class NoiseMode {
        public static final int OFF = 0;//关闭
        public static final int ON = 1;//开启
        public static final int TRANSPARENCY = 2;//环境音

    }

    public static class EAR {
        public static final int LEFT = 1;
        public static final int RIGHT = 2;
    }


    /**
     * Both arrays hold 10 entries; index 5 pairs code 5 with the volume-up label and index 9 pairs
     * code 9 with the ANC setting label.
     */
    public static class KeypadView_S920 {
        public static final int[] VALUES = {
                0,
                1,
                2,
                3,
                4,
                5,
                6,
                7,
                8,
                9,
        };
        /**
         * Null until init runs; getKeys returns this array itself, not a copy.
         */
        private static String[] KEYS;

        /**
         * Labels must stay in the same order as VALUES; calling init again rebuilds the array from
         * the given context.
         */
        public static void init(Context context) {
            KEYS = new String[]{
                    context.getString(R.string.key_function_none),
                    context.getString(R.string.key_function_redial),
                    context.getString(R.string.key_function_assistant),
                    context.getString(R.string.key_function_previous),
                    context.getString(R.string.key_function_next),
                    context.getString(R.string.key_function_volume_up),
                    context.getString(R.string.key_function_volume_down),
                    context.getString(R.string.key_function_play_pause),
                    context.getString(R.string.key_function_game_mode),
                    context.getString(R.string.key_function_anc_setting)};
        }

        public static String[] getKeys() {
            return KEYS;
        }
    }

    /**
     * Seven codes and seven labels; index 4 pairs code 9 with volume up, so the same function has
     * a different code than in KeypadView_S920.
     */
    public static class KeypadControl {
        public static final int[] VALUES = {
                0,
                3,
                4,
                5,
                9,
                10,
                12,
        };


        private static String[] KEYS;

        public static void init(Context context) {
            KEYS = new String[]{
                    context.getString(R.string.key_function_none),
                    context.getString(R.string.key_function_previous),
                    context.getString(R.string.key_function_next),
                    context.getString(R.string.key_function_play_pause),
                    context.getString(R.string.key_function_volume_up),
                    context.getString(R.string.key_function_volume_down),
                    context.getString(R.string.key_function_assistant)
            };
        }

        public static String[] getKeys() {
            return KEYS;
        }
    }

    /**
     * Thirteen entries; the last pairs code 255 with the ANC setting label.
     */
    public static class KeypadView {
        public static final int[] VALUES = {
                0,
                3,
                4,
                5,
                6,
                7,
                8,
                9,
                10,
                12,
                13,
                14,
                255,
        };


        private static String[] KEYS;

        public static void init(Context context) {
            KEYS = new String[]{
                    context.getString(R.string.key_function_none),
                    context.getString(R.string.key_function_previous),
                    context.getString(R.string.key_function_next),
                    context.getString(R.string.key_function_play_pause),
                    context.getString(R.string.key_function_answer),
                    context.getString(R.string.key_function_hangup),
                    context.getString(R.string.key_function_redial),
                    context.getString(R.string.key_function_volume_up),
                    context.getString(R.string.key_function_volume_down),
                    context.getString(R.string.key_function_assistant),
                    context.getString(R.string.key_function_power_on),
                    context.getString(R.string.key_function_power_off),
                    context.getString(R.string.key_function_anc_setting)
            };
        }

        public static String[] getKeys() {
            return KEYS;
        }
    }

    public static final float EQ_BASE_VALUE = 20.0f;

    public static final String DATA = "data";

    public static final String OTA_FILE_PATH = "/data/data/com.selviro.yisheng/ota/ota.bin";

    /**
     * Eight entries: KeypadControl's seven, in the same order, plus code 255 for the ANC setting
     * label at the end.
     */
    public static class KeypadControlFrre6 {
        public static final int[] VALUES = {
                0,
                3,
                4,
                5,
                9,
                10,
                12,
                255,
        };


        private static String[] KEYS;

        public static void init(Context context) {
            KEYS = new String[]{
                    context.getString(R.string.key_function_none),
                    context.getString(R.string.key_function_previous),
                    context.getString(R.string.key_function_next),
                    context.getString(R.string.key_function_play_pause),
                    context.getString(R.string.key_function_volume_up),
                    context.getString(R.string.key_function_volume_down),
                    context.getString(R.string.key_function_assistant),
                    context.getString(R.string.key_function_anc_setting)
            };
        }

        public static String[] getKeys() {
            return KEYS;
        }
    }
}
