package com.selviro.ai.data;

/**
 * One authorised device of the licence: name, MAC, whether its activation is in force, and its validity.
 */
public class AuthDeviceInfoListItem {
    private String name;
    private String mac;
    private boolean activation;
    private boolean permanent;
    private String validity;

    public AuthDeviceInfoListItem(String name, String mac, boolean activation, boolean permanent, String validity) {
        this.name = name;
        this.mac = mac;
        this.activation = activation;
        this.permanent = permanent;
        this.validity = validity;
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }

    public boolean isActivation() {
        return activation;
    }

    public boolean isPermanent() {
        return permanent;
    }

    public String getValidity() {
        return validity;
    }
}
