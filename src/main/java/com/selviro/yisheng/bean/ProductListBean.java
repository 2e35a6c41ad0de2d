/*
 * Holds the product list reply: errorCode, message and a list of products, each with an id, a
 * category id, a name, a description and picture URLs.
 */
package com.selviro.yisheng.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Product list response (not wrapped in PublicBean). Each product travels between screens as a
 * Serializable extra.
 */
public class ProductListBean {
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
     * Every field must stay serializable for the product to travel as an extra; a field of a
     * non-Serializable type would make writing the extra fail.
     */
    public static class DataBean implements Serializable {
        private String pid;
        private String cateId;
        private String name;
        private String desc;
        private List<String> image;

        public String getPid() {
            return pid;
        }

        public String getCateId() {
            return cateId;
        }

        public String getName() {
            return name;
        }

        public String getDesc() {
            return desc;
        }

        public List<String> getImage() {
            return image;
        }
    }
}
