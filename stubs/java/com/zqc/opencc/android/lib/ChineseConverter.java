// Stand-in for OpenCC Android (not served): called members only.
// Simplified to Traditional Chinese by a small table of common characters (others are kept);
// S2TW first replaces a few words that Taiwan writes differently.
package com.zqc.opencc.android.lib;

import android.content.Context;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ChineseConverter {
    private static final String[] PAIRS = {
            "这這", "个個", "们們", "来來", "说說", "时時", "会會", "对對", "为為", "国國", "语語", "话話",
            "请請", "问問", "还還", "没沒", "过過", "么麼", "点點", "边邊", "样樣", "发發", "现現", "后後",
            "长長", "开開", "关關", "门門", "见見", "间間", "题題", "经經", "学學", "习習", "实實", "车車",
            "东東", "书書", "爱愛", "听聽", "读讀", "写寫", "买買", "卖賣", "钱錢", "电電", "脑腦", "网網",
            "络絡", "线線", "号號", "码碼", "认認", "识識", "谁誰", "给給", "让讓", "将將", "从從", "欢歡",
            "谢謝", "觉覺", "应應", "该該", "报報", "纸紙", "飞飛", "机機", "场場", "区區", "医醫", "联聯",
            "员員", "译譯", "简簡", "体體", "软軟", "件件", "信信", "息息", "视視", "频頻", "气氣", "热熱"
    };
    private static final Map<Character, Character> S2T = new HashMap<>();
    private static final Map<String, String> TW_WORDS = new LinkedHashMap<>();

    static {
        for (String p : PAIRS) {
            S2T.put(p.charAt(0), p.charAt(1));
        }
        TW_WORDS.put("网络", "網路");
        TW_WORDS.put("软件", "軟體");
        TW_WORDS.put("信息", "資訊");
        TW_WORDS.put("视频", "影片");
    }

    /**
     * The context argument is ignored here, and S2T maps single characters only, whereas OpenCC's
     * S2T also converts whole phrases through its phrase dictionaries.
     */
    public static String convert(String text, ConversionType type, Context context) {
        if (text == null) {
            return null;
        }
        if (type == ConversionType.S2TW) {
            for (Map.Entry<String, String> e : TW_WORDS.entrySet()) {
                text = text.replace(e.getKey(), e.getValue());
            }
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            Character t = S2T.get(c);
            sb.append(t != null ? t : c);
        }
        return sb.toString();
    }
}
