/*
 * Keeps one immutable snapshot of a device's usage: ids, three counters (duration, tokens,
 * photos), their three thresholds, the billing model, the license expiry and the membership quota.
 * Its fields match the Device, Usage, Threshold and Billing parts of UsageReportingResponse.Data
 * in flat form, and all of them come in through the single constructor. Getters expose the
 * counters, thresholds, billing model and quota; the ids and license expiry appear only in
 * toString.
 */
package com.selviro.ai.data;

/**
 * A device's usage, thresholds and billing as the usage server last reported them.
 * billingModel 0 = membership (quota), 1 = threshold.
 */
public class DeviceUsageInfo {
    private final int deviceId;
    private final String mac;
    private final String deviceName;
    private final int durationUsage;
    private final int tokenUsage;
    private final int photoUsage;
    private final int durationThreshold;
    private final int tokenThreshold;
    private final int photoThreshold;
    /**
     * Only the values 0 and 1 are described; nothing here checks the value passed in.
     */
    private final int billingModel;
    private final long licenseExpiresAt;
    /**
     * May be null; toString then prints quota=null instead of failing.
     */
    private final UsageQuotaInfo quota;

    public DeviceUsageInfo(int deviceId, String mac, String deviceName, int durationUsage, int tokenUsage, int photoUsage,
                           int durationThreshold, int tokenThreshold, int photoThreshold, int billingModel,
                           long licenseExpiresAt, UsageQuotaInfo quota) {
        this.deviceId = deviceId;
        this.mac = mac;
        this.deviceName = deviceName;
        this.durationUsage = durationUsage;
        this.tokenUsage = tokenUsage;
        this.photoUsage = photoUsage;
        this.durationThreshold = durationThreshold;
        this.tokenThreshold = tokenThreshold;
        this.photoThreshold = photoThreshold;
        this.billingModel = billingModel;
        this.licenseExpiresAt = licenseExpiresAt;
        this.quota = quota;
    }

    public int getDurationUsage() {
        return durationUsage;
    }

    public int getTokenUsage() {
        return tokenUsage;
    }

    public int getPhotoUsage() {
        return photoUsage;
    }

    public int getDurationThreshold() {
        return durationThreshold;
    }

    public int getTokenThreshold() {
        return tokenThreshold;
    }

    public int getPhotoThreshold() {
        return photoThreshold;
    }

    public int getBillingModel() {
        return billingModel;
    }

    public UsageQuotaInfo getQuota() {
        return quota;
    }

    @Override
    public String toString() {
        // Prints each triple in duration/token/photo order; for example, usages 120, 3000 and 2
        // show as usage=120/3000/2.
        return "DeviceUsageInfo{deviceId=" + deviceId + ", mac='" + mac + "', deviceName='" + deviceName
                + "', usage=" + durationUsage + "/" + tokenUsage + "/" + photoUsage
                + ", threshold=" + durationThreshold + "/" + tokenThreshold + "/" + photoThreshold
                + ", billingModel=" + billingModel + ", licenseExpiresAt=" + licenseExpiresAt + ", quota=" + quota + "}";
    }
}
