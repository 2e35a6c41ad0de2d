/*
 * Passes each request on unchanged while Address.TOKEN is empty; once it is set, adds a "lang"
 * header whose value comes from getLang. If chain.proceed throws, the message is logged and
 * intercept returns null instead of a response.
 */
package com.selviro.yisheng.http;

import android.text.TextUtils;
import android.util.Log;

import com.selviro.ai.util.MultiLanguageUtil;
import com.selviro.yisheng.base.Address;

import java.util.Locale;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 已登录时为请求添加语言请求头
 */
public class DuipiBaseUrlInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) {
        Request request;
        if (TextUtils.isEmpty(Address.TOKEN)) {
            request = chain.request().newBuilder()
                    .build();
        } else {
            // The URL is rebuilt without edits, so the header is the only change.
            HttpUrl.Builder httpUrl = chain.request().url().newBuilder();
            request = chain.request().newBuilder()
                    .addHeader("lang", getLang())
                    .url(httpUrl.build())
                    .build();
        }
        try {
            return chain.proceed(request);
        } catch (Exception e) {
            Log.e("lala", "没网异常捕获 " + e.getMessage());
        }
        return null;
    }

    /**
     * Uses the saved language, or the system's preferred locale when the saved one has an empty
     * language; "zh" stays "zh", and any other code, such as "fr", becomes "en".
     */
    public static String getLang() {
        Locale languageSetting = MultiLanguageUtil.getLanguageSetting();
        String languageCode = (TextUtils.isEmpty(languageSetting.getLanguage())) ?
                MultiLanguageUtil.getSysPreferredLocale().getLanguage() :
                languageSetting.getLanguage();

        if (Locale.CHINESE.getLanguage().equals(languageCode))
            languageCode = "zh";
        else
            languageCode = "en";

        return languageCode;
    }
}
