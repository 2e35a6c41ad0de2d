// Stand-in for the Baidu map SDK (not served): called members only.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static boolean agreed;
    private static boolean initialized;
    private static CoordType coordType = CoordType.BD09LL;

    public static void setAgreePrivacy(Context context, boolean agree) {
        agreed = agree;
    }

    /** Like the SDK, refuses to start before the user agreed to the privacy terms. */
    public static void initialize(Context context) {
        if (!agreed) {
            throw new IllegalStateException("SDKInitializer.setAgreePrivacy(context, true) must come first");
        }
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setCoordType(CoordType type) {
        coordType = type;
    }

    public static CoordType getCoordType() {
        return coordType;
    }
}
