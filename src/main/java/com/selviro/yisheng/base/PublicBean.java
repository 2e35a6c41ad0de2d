package com.selviro.yisheng.base;

/**
 * Server envelope: errorCode 0 is success, message is the server's text, data the payload.
 */
public class PublicBean<T> {
    private int errorCode;
    private String message;
    private T data;

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
