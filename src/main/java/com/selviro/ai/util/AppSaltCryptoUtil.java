/*
 * Derives the AES key by running HMAC-SHA256 over the salt, keyed with the app secret from Key. It
 * then splits the base64url-decoded input into IV and ciphertext-with-tag and decrypts it to a
 * UTF-8 string. Empty inputs, a missing secret, malformed base64 or a failed tag check all reach
 * the caller as exceptions.
 */
package com.selviro.ai.util;

import com.selviro.ai.constant.Key;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts a key as the key server sends it: base64url of a 12-byte IV followed by the AES-256-GCM
 * ciphertext and tag, under the key HMAC-SHA256(app secret, salt).
 */
public class AppSaltCryptoUtil {
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    public static String decryptWithAppSalt(String cipherTextB64Url, String salt) throws Exception {
        if (StringUtil.isNullOrEmpty(cipherTextB64Url) || StringUtil.isNullOrEmpty(salt)) {
            throw new IllegalArgumentException("cipher text or salt is empty");
        }
        String appSecret = Key.getKeyAppSecret();
        if (StringUtil.isNullOrEmpty(appSecret)) {
            throw new IllegalStateException("app secret is empty");
        }
        byte[] all = Base64.getUrlDecoder().decode(cipherTextB64Url.trim());
        // At least one byte must follow the 12-byte IV. GCM still rejects input with fewer than 16
        // tag bytes after the IV.
        if (all.length <= IV_LENGTH) {
            throw new IllegalArgumentException("cipher text too short");
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(appSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        // The 32-byte HMAC output is used directly as an AES-256 key.
        byte[] key = mac.doFinal(salt.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The IV is the first 12 bytes of the decoded array, and doFinal decrypts the remainder.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(TAG_BITS, all, 0, IV_LENGTH));
        byte[] plain = cipher.doFinal(all, IV_LENGTH, all.length - IV_LENGTH);
        return new String(plain, StandardCharsets.UTF_8);
    }
}
