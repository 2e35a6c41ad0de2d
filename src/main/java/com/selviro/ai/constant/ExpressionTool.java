/*
 * Defines a "show_expression" tool: its name, a description that lists the allowed expression ids
 * and when to use each, and a JSON Schema that requires one string field, expression_id.
 * getExpressionId reads that field back out of a JSON result and falls back to ID_LOVE whenever it
 * cannot.
 */
package com.selviro.ai.constant;

import com.google.gson.JsonObject;
import com.selviro.ai.util.GsonUtil;
import com.selviro.ai.util.LogUtil;

public class ExpressionTool {
    private static final String TAG = "ExpressionTool";

    public static final String NAME = "show_expression";

    public static final String ID_GREETING = "action_greeting";
    public static final String ID_HIDE_SEEK = "action_hide_seek";
    public static final String ID_ENCOURAGE = "action_encourage";
    public static final String ID_SHY = "action_shy";
    public static final String ID_CUTE = "action_cute";
    public static final String ID_ANGRY = "action_angry";
    public static final String ID_MUSIC_RHYTHM = "action_music_rhythm";
    public static final String ID_LOVE = "action_love";
    public static final String ID_GLOW_STICK = "action_glow_stick";
    public static final String ID_SLEEP = "action_sleep";
    public static final String ID_BLINK = "action_blink";

    /**
     * The table lists exactly the eleven ID_* values above. Adding or renaming an expression means
     * changing both the constant and this text.
     */
    public static final String DESCRIPTION =
            "表情下发工具。根据当前对话的情感和语境，选择合适的表情下发给设备端播放动画。\n" +
            "\n" +
            "## 使用时机\n" +
            "*   **回复用户时**：根据回复内容的情感色彩选择对应表情。\n" +
            "*   **用户表达情绪时**：用表情做出共情回应。\n" +
            "\n" +
            "## 可用表情列表\n" +
            "| expression_id | 含义 | 适用场景 |\n" +
            "|---|---|---|\n" +
            "| action_greeting | 打招呼 | 用户说你好的时候、开始对话、欢迎用户、问候 |\n" +
            "| action_hide_seek | 躲猫猫 | 趣味互动、游戏场景、放松氛围 |\n" +
            "| action_encourage | 鼓励 | 激励用户、加油打气、正面引导 |\n" +
            "| action_shy | 害羞 | 被夸奖、谦虚回复、轻微不好意思 |\n" +
            "| action_cute | 卖萌 | 轻松幽默对话、增添趣味性、亲切回应 |\n" +
            "| action_angry | 生气 | 表达不满、模拟生气情绪（谨慎使用） |\n" +
            "| action_music_rhythm | 听歌律动 | 播放音乐中、节奏感对话、快乐氛围 |\n" +
            "| action_love | 喜爱 | 表达喜爱、感谢用户、收到好评 |\n" +
            "| action_glow_stick | 荧光棒 | 应援、庆祝成功、活跃气氛 |\n" +
            "| action_sleep | 睡觉 | 睡觉、困 |\n" +
            "| action_blink | 眨眼 | 俏皮回应、提示、默契互动 |\n";

    public static final String INPUT_SCHEMA =
            "{" +
            "\"type\":\"object\"," +
            "\"properties\":{" +
            "\"expression_id\":{" +
            "\"type\":\"string\"," +
            "\"description\":\"表情expression_id'\"" +
            "}" +
            "}," +
            "\"required\":[\"expression_id\"]" +
            "}";

    /**
     * The returned string is not checked against the ID_* list, so {"expression_id":"wave"}
     * returns "wave".
     */
    public static String getExpressionId(String jsonResult) {

        // A null, empty or whitespace-only input returns the default without any parsing.
        if (jsonResult == null || jsonResult.trim().isEmpty()) {
            return ID_LOVE;
        }
        try {
            JsonObject json = GsonUtil.fromJson(jsonResult, JsonObject.class);
            // A missing key or a JSON null falls through to ID_LOVE. A number such as 5 returns
            // "5", and an object value throws, which the catch turns into ID_LOVE.
            if (json != null && json.has("expression_id") && !json.get("expression_id").isJsonNull()) {
                return json.get("expression_id").getAsString();
            }
        } catch (Exception e) {
            // Malformed JSON and any other parse failure end up here. The raw input is logged at
            // debug level and the default is returned.
            LogUtil.debug(TAG, "解析 expression_id 失败: " + jsonResult);
        }
        return ID_LOVE;
    }
}
