/*
 * Sends each OkHttp log line both to Android's error log under one tag and to Logger at info
 * level.
 */
package com.selviro.yisheng.http;

import android.util.Log;

import com.orhanobut.logger.Logger;

import okhttp3.logging.HttpLoggingInterceptor;

//自定义日志输出
public class HttpLog implements HttpLoggingInterceptor.Logger {
    @Override
    public void log(String message) {
        Log.e("---请求 ", message);

        Logger.i(message);

    }
}
