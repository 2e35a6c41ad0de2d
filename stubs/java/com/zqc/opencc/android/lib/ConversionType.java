// Stand-in for OpenCC Android (not served): called members only.
package com.zqc.opencc.android.lib;

public enum ConversionType {
    S2T,
    S2TW
}
