/*
 * Each public method picks an algorithm and the text to sign. The two map-based methods build that
 * text with canonical, and all three pass it to hmacHex, which runs javax.crypto Mac and
 * hex-encodes the result.
 */
package com.selviro.ai.util;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request signatures. A parameter map is signed as "k1=v1&k2=v2..." (null values as empty), keys
 * in ascending order for genSignature and in descending order for genReverseSignature, with
 * HMAC-SHA256; genHmacSha1 signs a plain string. All give lower-case hex, or "" without a key.
 */
public class SecretUtil {

    public static String genHmacSha1(String data, String key) {
        return hmacHex("HmacSHA1", data, key);
    }

    public static String genSignature(HashMap<String, String> params, String key) {
        return hmacHex("HmacSHA256", canonical(params, false), key);
    }

    public static String genReverseSignature(Map<String, String> params, String secret) {
        return hmacHex("HmacSHA256", canonical(params, true), secret);
    }

    private static String canonical(Map<String, String> params, boolean reverse) {
        // For {b=2, a=1}, ascending order gives "a=1&b=2" and reverse order gives "b=2&a=1".
        List<String> keys = new ArrayList<>(params.keySet());
        Collections.sort(keys);
        // Reversing the sorted list gives descending order without a second comparator.
        if (reverse) Collections.reverse(keys);
        StringBuilder sb = new StringBuilder();
        for (String k : keys) {
            // The separator goes before every pair except the first, so there is no leading or
            // trailing "&".
            if (sb.length() > 0) sb.append('&');
            String v = params.get(k);
            sb.append(k).append('=').append(v == null ? "" : v);
        }
        return sb.toString();
    }

    private static String hmacHex(String algorithm, String data, String key) {
        if (StringUtil.isNullOrEmpty(key)) {
            return "";
        }
        try {
            Mac mac = Mac.getInstance(algorithm);
            // Both the key and the data are UTF-8 encoded, so non-ASCII text signs consistently.
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), algorithm));
            byte[] out = mac.doFinal((data == null ? "" : data).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(out.length * 2);
            for (byte b : out) {
                // Masking with 0xf undoes sign extension, so byte -1 becomes "ff". forDigit gives
                // lower-case letters and always two digits per byte.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any crypto failure, such as an unavailable algorithm, yields "" instead of an
            // exception.
            return "";
        }
    }
}
