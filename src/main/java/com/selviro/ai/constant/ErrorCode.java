package com.selviro.ai.constant;

import android.content.Context;

import com.selviro.ai.R;
import com.selviro.ai.util.NetworkUtil;

/**
 * Text for the error codes that the speech models report in ErrorMsg
 * (1 start or run failure, 5 missing key, 6 connection failure, else the engine's own code).
 */
public class ErrorCode {
    public static final int CODE_FAIL = 1;
    public static final int CODE_KEY_EMPTY = 5;
    public static final int CODE_CONNECT_FAIL = 6;

    public static String getIflyErrorStr(Context context, int code) {
        if (code == CODE_CONNECT_FAIL || !NetworkUtil.isNetworkConnected(context)) {
            return context.getString(R.string.ysai_network_error);
        }
        return context.getString(R.string.ysai_error_unknown);
    }
}
