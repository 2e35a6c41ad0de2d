/*
 * Builds a usage-reporting Retrofit service whose base URL is chosen on each create call, either
 * from a system property override or from the current mode in settings. The service is rebuilt
 * whenever that URL differs from the one it was last built with. Its client signs each request in
 * its own interceptor using a millisecond timestamp and a token read per request, computing the
 * sign over a map that holds exactly the headers sent. Retry, no idle connection pooling and BASIC
 * logging follow, as in the other clients.
 */
package com.selviro.ai.api;

import android.text.TextUtils;

import com.selviro.ai.constant.Key;
import com.selviro.ai.manager.SettingsManager;
import com.selviro.ai.manager.UserDeviceUsageManager;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.MultiLanguageUtil;
import com.selviro.ai.util.SecretUtil;
import com.selviro.ai.util.StringUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 使用情况上报API
 */
public class UsageReportApi {
    private static final String TAG = "UsageReportApi";
    
    // 基础URL常量
    public static final String BASE_URL_MS_YS = "https://usage-ys.example";
    public static final String BASE_URL_MS_IFLY = "https://usage-ifly.example"; // 讯飞微软模式
    
    /**
     * This field is paired with currentBaseUrl: the service was built against that URL, and create
     * compares against it to decide whether to rebuild.
     */
    private static UsageReportService service;
    private static String currentBaseUrl; // 保存当前使用的 BaseURL，用于动态切换
    
    public static UsageReportService create() {
        // 根据模式选择不同的 BaseURL
        String baseUrl = getBaseUrl();
        
        // 如果 BaseURL 发生变化，重新创建 service
        if (service == null || !Objects.equals(currentBaseUrl, baseUrl)) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LogUtil.info(TAG, message));
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
            
            // A new builder is used each time, so no interceptors from an earlier client carry
            // over.
            OkHttpClient client = new OkHttpClient.Builder()
                    .dns(new IPv4PreferDns())
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .addInterceptor(chain -> {
                        // 在拦截器中获取最新的 token（拦截器的lambda在请求时执行，能获取到最新值）
                        String token = UserDeviceUsageManager.getInstance().getToken();
                        String timestamp = String.valueOf(System.currentTimeMillis());
                        
                        // 生成签名（支持有token和无token两种情况）
                        HashMap<String, String> headMap = new HashMap<>();
                        headMap.put("timestamp", timestamp);
                        // The signed map must hold the same header names and values that are sent
                        // below. timestamp is always included, and token only when it is
                        // non-empty, so a missing token drops it from both places consistently.
                        if (!StringUtil.isNullOrEmpty(token)) {
                            headMap.put("token", token);
                        }
                        String sign = SecretUtil.genSignature(headMap, Key.getUsagePayApiKey());
                        
                        Request.Builder requestBuilder = chain.request().newBuilder()
                                .addHeader("timestamp", timestamp)
                                .addHeader("sign", sign);
                        
                        // 如果有token，添加到请求头
                        if (!StringUtil.isNullOrEmpty(token)) {
                            requestBuilder.addHeader("token", token);
                        }
                        
                        return chain.proceed(requestBuilder.build());
                    })
                    .addInterceptor(new RetryInterceptor(3, 500, 8000))
                    .retryOnConnectionFailure(false)
                    .connectionPool(new ConnectionPool(0, 1, TimeUnit.SECONDS))
                    .addInterceptor(loggingInterceptor)
                    .build();
            
            Retrofit.Builder builder = new Retrofit.Builder()
                    .client(client)
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create());
            
            Retrofit retrofit = builder.build();
            
            service = retrofit.create(UsageReportService.class);
            // This is set only after the service is built, so if building throws, the next call
            // compares against the old URL and tries again.
            currentBaseUrl = baseUrl;
        }
        return service;
    }
    
    /**
     * Uses the same rule as OriginalSoundApi.getLang: the in-app setting first, the system locale
     * when its language is empty, zh only for Chinese, otherwise en. This client's interceptor
     * sends no language header.
     */
    public static String getLang() {
        Locale languageSetting = MultiLanguageUtil.getLanguageSetting();
        Locale sysPreferredLocale;
        if (TextUtils.isEmpty(languageSetting.getLanguage())) {
            sysPreferredLocale = MultiLanguageUtil.getSysPreferredLocale();
        } else {
            sysPreferredLocale = languageSetting;
        }
        
        if (Locale.CHINESE.getLanguage().equals(sysPreferredLocale.getLanguage())) {
            return "zh";
        }
        return "en";
    }
    
    /**
     * 根据当前模式获取 BaseURL. The setting selviro.usage.url (system property) points both modes at
     * another usage server, given without a trailing slash.
     */
    public static String getBaseUrl() {
        // The property is read on each call, so setting or clearing it switches the URL at the
        // next create. An empty value counts as unset.
        String url = System.getProperty("selviro.usage.url");
        if (!StringUtil.isNullOrEmpty(url)) {
            return url;
        }
        // Without an override, the mode flag in settings picks between the two constants.
        if (SettingsManager.getInstance().isIflytekMicrosoftMode()) {
            // 讯飞微软模式
            return BASE_URL_MS_IFLY;
        } else {
            return BASE_URL_MS_YS;
        }
    }
}
