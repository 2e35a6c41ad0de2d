/*
 * Models the usage server's reply as code, msg and a Data object built from Device, Usage,
 * Threshold and Billing parts plus the shared UsageQuotaInfo. Field names are the snake_case wire
 * keys, while getters use camelCase, so renaming a field changes what is read from the JSON.
 * Nothing here has setters, so values come only from deserialization. Parts missing from a reply
 * stay null, and missing numbers stay 0.
 */
package com.selviro.ai.data.response;

import com.selviro.ai.data.UsageQuotaInfo;

/**
 * Usage server answer to reportUsage; its data is the device's current usage.
 */
public class UsageReportingResponse {
    private int code;
    private String msg;
    /**
     * Null when the reply has no data object, so callers of getData must check it before reading
     * its parts.
     */
    private Data data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    /**
     * Device, usage, thresholds, billing and quota of one device; also the data of UsageInfoResponse.
     */
    public static class Data {
        private Device device;
        private Usage usage;
        private Threshold threshold;
        private Billing billing;
        private UsageQuotaInfo quota;

        public Device getDevice() {
            return device;
        }

        public Usage getUsage() {
            return usage;
        }

        public Threshold getThreshold() {
            return threshold;
        }

        public Billing getBilling() {
            return billing;
        }

        public UsageQuotaInfo getQuota() {
            return quota;
        }

        @Override
        public String toString() {
            // Prints null for any part the reply lacked, for example billing=null.
            return "Data{device=" + device + ", usage=" + usage + ", threshold=" + threshold
                    + ", billing=" + billing + ", quota=" + quota + "}";
        }
    }

    public static class Device {
        private int device_id;
        private String mac;
        private String device_name;

        public int getDeviceId() {
            return device_id;
        }

        public String getMac() {
            return mac;
        }

        public String getDeviceName() {
            return device_name;
        }

        @Override
        public String toString() {
            // Prints the values without labels, in the order id, mac, name, so a log line has to
            // be read by position.
            return "Device{" + device_id + ", " + mac + ", " + device_name + "}";
        }
    }

    public static class Usage {
        private int duration_usage;
        private int token_usage;
        private int photo_usage;

        public int getDurationUsage() {
            return duration_usage;
        }

        public int getTokenUsage() {
            return token_usage;
        }

        public int getPhotoUsage() {
            return photo_usage;
        }

        @Override
        public String toString() {
            // The order is duration, token, photo; for example, Usage{120, 3000, 2}.
            return "Usage{" + duration_usage + ", " + token_usage + ", " + photo_usage + "}";
        }
    }

    public static class Threshold {
        /**
         * Each threshold pairs by name with the usage counter of the same kind in Usage.
         */
        private int duration_threshold;
        private int token_threshold;
        private int photo_threshold;

        public int getDurationThreshold() {
            return duration_threshold;
        }

        public int getTokenThreshold() {
            return token_threshold;
        }

        public int getPhotoThreshold() {
            return photo_threshold;
        }

        @Override
        public String toString() {
            return "Threshold{" + duration_threshold + ", " + token_threshold + ", " + photo_threshold + "}";
        }
    }

    public static class Billing {
        /**
         * 0 and 1 are the values DeviceUsageInfo describes; nothing here checks the value.
         */
        private int billing_model;
        /**
         * Held as a long, unlike the int counters and thresholds.
         */
        private long license_expires_at;

        public int getBillingModel() {
            return billing_model;
        }

        public long getLicenseExpiresAt() {
            return license_expires_at;
        }

        @Override
        public String toString() {
            return "Billing{" + billing_model + ", " + license_expires_at + "}";
        }
    }
}
