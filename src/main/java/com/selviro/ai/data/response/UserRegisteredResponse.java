package com.selviro.ai.data.response;

/**
 * Usage server answer to isUserRegistered: code 200 with the account's token.
 */
public class UserRegisteredResponse {
    private int code;
    private String msg;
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

    public static class Data {
        private String token;

        public String getToken() {
            return token;
        }
    }
}
