/*
 * Builds the Retrofit proxy for KeyService on demand and caches it together with the base URL it
 * was made for. Each create() call resolves the URL again and builds a new OkHttp client and proxy
 * only when the URL differs. create() is synchronized, so the two static fields change together.
 */
package com.selviro.ai.api;

import com.selviro.ai.util.LogUtil;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 密钥服务。The host comes from the setting selviro.keyserver.url (system property, else the
 * environment variable SELVIRO_KEYSERVER_URL); the service is rebuilt when the setting changes.
 */
public class KeyApi {
    private static final String TAG = "KeyApi";
    public static final String DEFAULT_BASE_URL = "https://key-server.example/";

    private static KeyService service;
    private static String currentBaseUrl;

    public static synchronized KeyService create() {
        String baseUrl = getBaseUrl();
        if (service == null || !Objects.equals(currentBaseUrl, baseUrl)) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LogUtil.info(TAG, message));
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
            // Unlike ChatGptAzureApi, there is no header interceptor, because KeyService carries
            // its signature in the query. All three timeouts are 15 s.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .addInterceptor(loggingInterceptor)
                    .build();
            service = new Retrofit.Builder()
                    .client(client)
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(KeyService.class);
            // This is set only after the build succeeds, so a malformed URL that makes Retrofit
            // throw leaves the previous service in use.
            currentBaseUrl = baseUrl;
        }
        return service;
    }

    public static String getBaseUrl() {
        String url = System.getProperty("selviro.keyserver.url");
        if (url == null || url.isEmpty()) {
            url = System.getenv("SELVIRO_KEYSERVER_URL");
        }
        if (url == null || url.isEmpty()) {
            // The default is returned without the slash check below, since it already ends with
            // "/".
            return DEFAULT_BASE_URL;
        }
        return url.endsWith("/") ? url : url + "/";
    }
}
