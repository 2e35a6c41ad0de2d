/*
 * Builds two cached Retrofit services for the same host: a general one with 15-second timeouts,
 * and one for file uploads with longer timeouts and its own retry setting. Both clients are copied
 * from a shared builder whose interceptor adds, per request, a seconds timestamp, a signature over
 * the service key and that timestamp, the user token, a zh or en language code and the app package
 * name. Each copy then adds a custom DNS, a retry interceptor with OkHttp's own connection retry
 * turned off, a pool that keeps no idle connections, and BASIC logging.
 */
package com.selviro.ai.api;

import android.content.Context;
import android.text.TextUtils;

import com.selviro.ai.constant.Key;
import com.selviro.ai.manager.LoginManager;
import com.selviro.ai.util.ContextUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.MultiLanguageUtil;
import com.selviro.ai.util.SecretUtil;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 添加头信息
 */
public class OriginalSoundApi {
    private static final String TAG = "OriginalSoundApi";
    private static final String HEADER_TIME = "timestamp";
    private static final String HEADER_SIGN = "sign";
    private static final String HEADER_TOKEN = "token";
    private static final String HEADER_LANG = "lang";
    private static final String HEADER_PACKAGE_NAME = "packageName";
    private static final String LANG_ZH = "zh";
    private static final String LANG_EN = "en";
    
    private static OriginalSoundService originalSoundService;
    private static OriginalSoundService fileUploadService;
    /**
     * Both service factories share this builder. Its header interceptor comes first in each
     * client, so the retry and logging interceptors added later see the signed request.
     */
    private static final OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient()
            .newBuilder()
            .addInterceptor(chain -> {
                // This timestamp is in seconds, not milliseconds as in the other two clients. The
                // same value goes into the header and into the signed string, so the signature can
                // be recomputed from the header.
                long timestamp = System.currentTimeMillis() / 1000;
                // The token, language and package name are read on each request, so a login or
                // language change applies to the next call without rebuilding the client.
                return chain.proceed(chain.request().newBuilder()
                        .addHeader(HEADER_TIME, String.valueOf(timestamp))
                        .addHeader(HEADER_SIGN, SecretUtil.genHmacSha1(Key.getServiceKey() + timestamp, Key.getServiceKey()))// 接口签名
                        .addHeader(HEADER_TOKEN, LoginManager.getInstance().getUserToken())
                        .addHeader(HEADER_LANG, getLang())// 语言
                        .addHeader(HEADER_PACKAGE_NAME, getPackageName())
                        .build()
                );
            });
    
    public static OriginalSoundService create() {
        if (originalSoundService == null) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LogUtil.info(TAG, message));
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
            
            // 基于共享配置的副本构建，避免向共享 Builder 叠加拦截器
            OkHttpClient client = okHttpClientBuilder.build().newBuilder()
                    .dns(new IPv4PreferDns())
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .addInterceptor(new RetryInterceptor(3, 500, 8000)) // 自定义重试拦截器
                    .retryOnConnectionFailure(false) // 禁用OkHttp自动重试，使用自定义重试拦截器
                    .connectionPool(new ConnectionPool(0, 1, TimeUnit.SECONDS)) // 不保留空闲连接
                    .addInterceptor(loggingInterceptor)
                    .build();
            
            Retrofit.Builder builder = new Retrofit.Builder()
                    .client(client)
                    .baseUrl("https://originalsound.example")
                    .addConverterFactory(GsonConverterFactory.create());
            
            Retrofit retrofit = builder.build();
            
            // Caching the service is sound for headers that change, because they are read per
            // request rather than fixed at build time.
            originalSoundService = retrofit.create(OriginalSoundService.class);
        }
        return originalSoundService;
    }
    
    /**
     * 创建专用于文件上传的Service实例
     */
    public static OriginalSoundService createForFileUpload() {
        // This factory is independent of originalSoundService, with its own client and cache. The
        // upload timeouts therefore never affect normal calls, though both send the same headers
        // to the same base URL.
        if (fileUploadService == null) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LogUtil.info(TAG, message));
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
            
            // 专用于文件上传的客户端配置
            OkHttpClient client = okHttpClientBuilder.build().newBuilder()
                    .dns(new IPv4PreferDns())
                    .connectTimeout(30, TimeUnit.SECONDS) // 更长的连接超时
                    .readTimeout(120, TimeUnit.SECONDS) // 更长的读取超时 
                    .writeTimeout(120, TimeUnit.SECONDS) // 更长的写入超时
                    .addInterceptor(new RetryInterceptor(2, 1000, 10000)) // 更少的重试次数
                    .retryOnConnectionFailure(false)
                    .connectionPool(new ConnectionPool(0, 1, TimeUnit.SECONDS)) // 不保留空闲连接
                    .addInterceptor(loggingInterceptor)
                    .build();
            
            Retrofit.Builder builder = new Retrofit.Builder()
                    .client(client)
                    .baseUrl("https://originalsound.example")
                    .addConverterFactory(GsonConverterFactory.create());
            
            Retrofit retrofit = builder.build();
            
            fileUploadService = retrofit.create(OriginalSoundService.class);
        }
        return fileUploadService;
    }
    
    /**
     * The in-app language setting comes first, and an empty language there means following the
     * system locale. Only the language zh yields zh: zh_TW gives zh, while fr or ja give en.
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
            return LANG_ZH;
        }
        return LANG_EN;
    }
    
    private static String getPackageName() {
        Context context = ContextUtil.getAppContext();
        // Without an application context, the header is sent with an empty value rather than being
        // left out.
        if (context == null) {
            return "";
        }
        return context.getPackageName();
    }
}
