package com.selviro.yisheng.bean;

import java.util.List;

/**
 * Firmware info of a product: the newest version ("x.y.z") and where its files are.
 */
public class UpgradeInfoBean {
    private String firmwareVersion;
    private List<FirmwareListBean> firmwareList;

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public List<FirmwareListBean> getFirmwareList() {
        return firmwareList;
    }

    public static class FirmwareListBean {
        private String name;
        private String url;

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }
    }
}
