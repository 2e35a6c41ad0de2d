/*
 * Builds a signed websocket URL in one static, stateless call. The current time is part of the
 * signature, so each URL carries the moment it was made.
 */
package com.selviro.ai.model;

import android.util.Base64;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;

/**
 * Signs an iFlytek web-API socket URL the way AIChatCallModelImplIfApi.getAuthUrl does: an
 * HMAC-SHA256 over "host/date/request-line" keyed with the API secret, sent with the API key as
 * the Base64 "authorization" query parameter, next to "date" and "host".
 */
final class IflyApiAuth {
    private IflyApiAuth() {
    }

    static String getAuthUrl(String hostUrl, String apiKey, String apiSecret) throws Exception {
        // java.net.URL does not know the wss scheme, so the address is parsed as https just to
        // read its host and path.
        URL url = new URL(hostUrl.replace("wss://", "https://"));
        // This produces an RFC 1123 date in GMT. Locale.US keeps the day and month names in
        // English whatever the device locale is.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = format.format(new Date());
        // The three lines are joined by "\n". The request line uses the path only, with no query
        // string.
        String signed = "host: " + url.getHost() + "\n" +
                "date: " + date + "\n" +
                "GET " + url.getPath() + " HTTP/1.1";
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(apiSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String sha = Base64.encodeToString(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        String authorization = String.format("api_key=\"%s\", algorithm=\"%s\", headers=\"%s\", signature=\"%s\"",
                apiKey, "hmac-sha256", "host date request-line", sha);
        // OkHttp's HttpUrl only parses http and https, hence the same scheme swap before adding
        // the three query parameters.
        HttpUrl httpUrl = HttpUrl.parse(hostUrl.replace("wss://", "https://")).newBuilder()
                .addQueryParameter("authorization",
                        Base64.encodeToString(authorization.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP))
                .addQueryParameter("date", date)
                .addQueryParameter("host", url.getHost())
                .build();
        // The scheme is switched back to wss for the socket. This call throws on bad input or a
        // crypto failure, and the caller must catch that.
        return httpUrl.toString().replace("https://", "wss://");
    }
}
