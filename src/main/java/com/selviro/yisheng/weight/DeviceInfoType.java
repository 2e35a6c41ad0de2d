/*
 * Lists kinds of device information; DEVICE_NAME is its only constant.
 */
package com.selviro.yisheng.weight;

public enum DeviceInfoType {
    DEVICE_NAME

}
