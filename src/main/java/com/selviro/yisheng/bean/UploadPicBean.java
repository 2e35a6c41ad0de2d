package com.selviro.yisheng.bean;

/**
 * Avatar upload result: the URL the picture is served at.
 */
public class UploadPicBean {
    private String path;

    public String getPath() {
        return path;
    }
}
