/*
 * Seals one byte array into a file in the app's files directory. write encrypts under a fresh
 * random IV and swaps the file in through a temporary copy; read splits the IV off the front and
 * decrypts the rest. Both ask cacheKey for the key, so read only works while the inputs to that
 * key stay the same.
 */
package com.selviro.ai.util;

import android.content.Context;
import android.provider.Settings;

import com.selviro.ai.constant.Key;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps KeyManager's key snapshot on disk, sealed with AES-256-GCM under a key bound to the app
 * secret, the package and the device (file: 12-byte IV, then ciphertext and tag). read gives null
 * when nothing is cached and throws when the file cannot be opened.
 */
public class SecureKeyCache {
    private static final String FILE_NAME = "ai_secure_key_cache.bin";
    private static final int IV_LENGTH = 12;

    public static byte[] read(Context context) throws Exception {
        File file = new File(context.getFilesDir(), FILE_NAME);
        if (!file.exists()) {
            return null;
        }
        byte[] all = Files.readAllBytes(file.toPath());
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The IV is taken from the first 12 bytes, and GCM checks the 128-bit tag at the end. If
        // the file was changed or the derived key differs, doFinal throws instead of returning
        // data.
        cipher.init(Cipher.DECRYPT_MODE, cacheKey(context), new GCMParameterSpec(128, all, 0, IV_LENGTH));
        return cipher.doFinal(all, IV_LENGTH, all.length - IV_LENGTH);
    }

    public static void write(Context context, byte[] data) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        // Each write gets a new IV, because GCM must not reuse an IV under one key.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, cacheKey(context), new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(data);
        File file = new File(context.getFilesDir(), FILE_NAME);
        // The data is written to a temporary file and then renamed, so the cache file is replaced
        // whole and never left half-written.
        File tmp = new File(context.getFilesDir(), FILE_NAME + ".tmp");
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            out.write(iv);
            out.write(sealed);
        }
        if (!tmp.renameTo(file)) {
            throw new IllegalStateException("cannot replace " + file);
        }
    }

    private static SecretKeySpec cacheKey(Context context) throws Exception {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String material = "ai-key-cache|" + Key.getKeyAppSecret() + "|" + context.getPackageName() + "|" + androidId;
        // SHA-256 gives 32 bytes, so this is an AES-256 key. A different Android ID, package name
        // or app secret yields a different key, and older files then fail to decrypt.
        byte[] key = MessageDigest.getInstance("SHA-256").digest(material.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(key, "AES");
    }
}
