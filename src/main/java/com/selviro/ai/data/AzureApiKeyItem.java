package com.selviro.ai.data;

/**
 * One entry of AzureApiKeyConfig: type "speech" (when empty), "mt" or "ai", with its region, key,
 * endpoint and model.
 */
public class AzureApiKeyItem {
    private String type;
    private String region;
    private String key;
    private String endPoint;
    private String model;

    public String getType() {
        return type;
    }

    public String getRegion() {
        return region;
    }

    public String getKey() {
        return key;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public String getModel() {
        return model;
    }
}
