package com.selviro.yisheng.bean;

/**
 * Sign-in and user-info payload: the session token and the user's profile.
 */
public class MyUserInfoBean {
    private String token;
    private UserInfoBean userInfo;

    public String getToken() {
        return token;
    }

    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    public static class UserInfoBean {
        private String uid;
        /** The account name: the phone number, or a generated name for guests. */
        private String userName;
        private String nickName;
        private String iconUrl;

        public String getUid() {
            return uid;
        }

        public String getUserName() {
            return userName;
        }

        public String getNickName() {
            return nickName;
        }

        public String getIconUrl() {
            return iconUrl;
        }
    }
}
