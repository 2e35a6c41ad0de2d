/*
 * getSign signs the value last set by getTimeStemp in the shared static field, so getTimeStemp
 * must be called before it.
 */
package com.selviro.yisheng.util;

import com.selviro.yisheng.base.Address;

public class TimeStampSignUtil {

    private static String currentTimeStemp;

    public static String getTimeStemp() {
        currentTimeStemp = (System.currentTimeMillis() / 1000) + "";
        return currentTimeStemp;
    }

    public static String getSign() {
        return HMACSHA1.hmacSha1(Address.KEY + currentTimeStemp, Address.KEY);
    }
}
