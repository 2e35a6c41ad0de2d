// Stand-in for the iFlytek AIKit SDK (not served): called members only.
package com.iflytek.aikit.core;

public interface CoreListener {
    void onAuthStateChange(ErrType type, int code);
}
