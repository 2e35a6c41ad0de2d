/*
 * This OkHttp interceptor repeats the same request on the calling thread and sleeps between tries.
 * A request gets at most maxRetries + 1 attempts, and a maxRetries of 0 or less means a single
 * try.
 */
package com.selviro.ai.api;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Retries a request that fails with an IOException or a 5xx answer, up to maxRetries more times,
 * waiting baseDelayMs, then twice that each time, at most maxDelayMs.
 */
public class RetryInterceptor implements Interceptor {
    private final int maxRetries;
    private final long baseDelayMs;
    private final long maxDelayMs;

    public RetryInterceptor(int maxRetries, long baseDelayMs, long maxDelayMs) {
        this.maxRetries = maxRetries;
        this.baseDelayMs = baseDelayMs;
        this.maxDelayMs = maxDelayMs;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        IOException lastError = null;
        for (int attempt = 0; ; attempt++) {
            try {
                Response response = chain.proceed(chain.request());
                // Answers below 500 are returned at once. On the last attempt, even a 5xx answer
                // goes back to the caller.
                if (response.code() < 500 || attempt >= maxRetries) {
                    return response;
                }
                response.close();
            } catch (IOException e) {
                lastError = e;
                if (attempt >= maxRetries || chain.call().isCanceled()) {
                    throw e;
                }
            }
            // With a base of 500 and a max of 4000, the waits are 500, 1000, 2000, 4000 and 4000
            // ms. The shift is capped at 20 so that a large attempt count cannot overflow.
            long delay = Math.min(maxDelayMs, baseDelayMs << Math.min(attempt, 20));
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and gives up, rethrowing the last IOException if
                // there is one.
                Thread.currentThread().interrupt();
                throw lastError != null ? lastError : new IOException("retry interrupted", e);
            }
        }
    }
}
