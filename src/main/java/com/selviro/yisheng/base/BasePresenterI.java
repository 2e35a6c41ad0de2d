/*
 * Presenter contract; BaseActivity.onDestroy calls unsubcrible on any presenter it holds.
 */
package com.selviro.yisheng.base;

import android.content.Context;

public interface BasePresenterI {
    boolean checkNetWork(Context context);

    void unsubcrible();
}
