/*
 * Builds the Retrofit proxy for ChatGptAzureService and caches it in two static fields. Each
 * create() call resolves the base URL again and reuses the cached proxy until that URL differs
 * from the one it was built with. Because create() is synchronized, concurrent callers never see a
 * service paired with another currentBaseUrl.
 */
package com.selviro.ai.api;

import com.selviro.ai.constant.Key;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.StringUtil;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Azure OpenAI. The base URL is Key.getChatGptAzureEndpoint(), unless the setting selviro.llm.url
 * (system property, else the environment variable SELVIRO_LLM_URL) names another one; the key goes
 * in the "api-key" header, read at each request. The service is rebuilt when the base URL changes.
 */
public class ChatGptAzureApi {
    private static final String TAG = "ChatGptAzureApi";

    private static ChatGptAzureService service;
    private static String currentBaseUrl;

    public static synchronized ChatGptAzureService create() {
        String baseUrl = getBaseUrl();
        // currentBaseUrl is null before the first build, which Objects.equals handles. Any later
        // change of the property or the variable forces a new client on the next call.
        if (service == null || !Objects.equals(currentBaseUrl, baseUrl)) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LogUtil.info(TAG, message));
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
            // OkHttp applies the 60 s read timeout to each wait for data, including the waits
            // while the streamed response body is read.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .addInterceptor(chain -> {
                        // The key is read inside the interceptor, so a key that arrives after the
                        // client was built is still sent. An empty key sends the request without
                        // the header.
                        String key = Key.getChatGptAzureKey();
                        Request.Builder builder = chain.request().newBuilder();
                        if (!StringUtil.isNullOrEmpty(key)) {
                            builder.header("api-key", key);
                        }
                        return chain.proceed(builder.build());
                    })
                    .addInterceptor(loggingInterceptor)
                    .build();
            // Retrofit.baseUrl throws on a malformed URL, and then neither cached field changes.
            service = new Retrofit.Builder()
                    .client(client)
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(ChatGptAzureService.class);
            currentBaseUrl = baseUrl;
        }
        return service;
    }

    public static String getBaseUrl() {
        String url = System.getProperty("selviro.llm.url");
        if (url == null || url.isEmpty()) {
            url = System.getenv("SELVIRO_LLM_URL");
        }
        if (url == null || url.isEmpty()) {
            url = Key.getChatGptAzureEndpoint();
        }
        return url.endsWith("/") ? url : url + "/";
    }
}
