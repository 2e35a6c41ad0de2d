package com.selviro.ai.data.response;

/**
 * Usage server answer to getDeviceUsage; same data as a usage report's answer.
 */
public class UsageInfoResponse {
    private int code;
    private String msg;
    private UsageReportingResponse.Data data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public UsageReportingResponse.Data getData() {
        return data;
    }
}
