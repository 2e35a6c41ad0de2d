/*
 * Holds the signed-in user's identifiers (uid, user name, area code, email, openId, uuid) as plain
 * settable fields. Any of them may be null. The class applies no fallback order itself; it only
 * stores what it is given.
 */
package com.selviro.ai.data.response;

/**
 * 登录用户信息：UserDeviceUsageManager builds the payment account from it
 * (phone, else email, else openId, else uuid; each with "#" + uid).
 */
public class UserInfo {
    private String uid;
    private String userName;
    /**
     * Stored separately from userName; nothing here joins the two.
     */
    private String areaCode;
    private String email;
    private String openId;
    private String uuid;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
