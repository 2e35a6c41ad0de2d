/*
 * Builds, on first use, the single Api instance that the app's models call, and returns that same
 * instance afterwards. The build sets up an OkHttp client with 5-second connect and read timeouts,
 * a disk cache, the language-header interceptor and BASIC-level logging. It then creates Retrofit
 * on Address.HOST with a Gson converter and an RxJava2 call adapter.
 */
package com.selviro.yisheng.http;

import com.google.gson.GsonBuilder;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.selviro.yisheng.Application;
import com.selviro.yisheng.base.Address;
import com.selviro.yisheng.base.Api;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitUtil {
    private static final long TIME_OUT = 5000L;
    private static Api api;

    public static Api getApi() {
        // Locking on the class lets only one of several threads calling at once build the Api.
        synchronized (RetrofitUtil.class) {
            if (api == null) {
                // 1024 * 1024 * 100 = 104,857,600 bytes, a 100 MiB cache limit.
                int size = 1024 * 1024 * 100;
                File cacheFile = new File(Application.getAppContext().getExternalCacheDir(), "cache");

                Cache cache = new Cache(cacheFile, size);

                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                        .readTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                        .cache(cache)
                        .addInterceptor(new DuipiBaseUrlInterceptor())
                        // 请求体含密码和 token，不记录 body
                        .addInterceptor(new HttpLoggingInterceptor(new HttpLog()).setLevel(HttpLoggingInterceptor.Level.BASIC))
                        .build();

                // enableComplexMapKeySerialization makes Gson write maps with object keys as
                // arrays of key-value pairs rather than using each key's toString.
                api = new Retrofit.Builder()
                        .baseUrl(Address.HOST)
                        .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().enableComplexMapKeySerialization().create()))
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(client)
                        .build()
                        .create(Api.class);
            }
        }

        return api;
    }
}
