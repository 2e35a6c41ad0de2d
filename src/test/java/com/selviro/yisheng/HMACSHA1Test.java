/*
 * Checks that hmacSha1 takes the message, then the key, and returns the digest as 40 lowercase hex
 * characters.
 */
package com.selviro.yisheng;

import static org.junit.Assert.assertEquals;

import com.selviro.yisheng.util.HMACSHA1;

import org.junit.Test;

public class HMACSHA1Test {
    @Test
    public void lowerCaseHexOfTheStandardVector() {
        assertEquals("de7c9b85b8b78aa6bc8a7a36f70a90701c9db4d9",
                HMACSHA1.hmacSha1("The quick brown fox jumps over the lazy dog", "key"));
    }
}
