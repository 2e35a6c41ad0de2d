package com.selviro.ai.manager;

import com.selviro.ai.data.response.UserInfo;

/**
 * The host's sign-in state as the AI module sees it. The user info also names the account of the
 * usage/pay backend.
 */
public class LoginManager {

    private static final class Holder {
        private static final LoginManager INSTANCE = new LoginManager();
    }

    public static LoginManager getInstance() {
        return Holder.INSTANCE;
    }

    private volatile boolean isLogin;
    private volatile UserInfo userInfo;

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        this.isLogin = login;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        UserDeviceUsageManager.getInstance().setUserInfo(userInfo);
    }

    /** The token of the signed-in account on the usage backend, "" when none. */
    public String getUserToken() {
        return isLogin ? UserDeviceUsageManager.getInstance().getToken() : "";
    }
}
