// Stand-in for the iFlytek AIKit SDK (not served): called members only.
package com.iflytek.aikit.core;

public enum ErrType {
    AUTH,
    HTTP,
    UNKNOWN
}
