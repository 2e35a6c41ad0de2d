/*
 * View contract; BaseActivity leaves showDataError and showContentView for subclasses to
 * implement.
 */
package com.selviro.yisheng.base;

public interface BaseViewI {
    void showDataError(String msg);
    void showContentView();
}
