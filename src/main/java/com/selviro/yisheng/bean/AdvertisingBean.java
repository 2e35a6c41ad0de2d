/*
 * Holds the ad list reply: the server's errorCode and message, and a list of ads, each an image
 * URL and a link.
 */
package com.selviro.yisheng.bean;

import java.util.List;

/**
 * Ad list response (not wrapped in PublicBean): errorCode, message and the ads.
 */
public class AdvertisingBean {
    private int errorCode;
    private String message;
    private List<DataBean> data;

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One banner entry: the picture to show and the link it points to.
     */
    public static class DataBean {
        private String image;
        private String link;

        public String getImage() {
            return image;
        }

        public String getLink() {
            return link;
        }
    }
}
