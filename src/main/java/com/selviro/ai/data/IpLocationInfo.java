package com.selviro.ai.data;

/**
 * The user's public IP and its ISO 3166 alpha-2 country, as the vendor backend reports them.
 */
public class IpLocationInfo {
    private String ip;
    private String countryCode;

    public String getIp() {
        return ip;
    }

    public String getCountryCode() {
        return countryCode;
    }

    @Override
    public String toString() {
        return "IpLocationInfo{ip='" + ip + "', countryCode='" + countryCode + "'}";
    }
}
