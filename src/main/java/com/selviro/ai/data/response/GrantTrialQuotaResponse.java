/*
 * Holds the code, the message and a Data object carrying one is_delivered flag.
 */
package com.selviro.ai.data.response;

/**
 * Usage server answer to grantTrialQuota.
 */
public class GrantTrialQuotaResponse {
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
        private boolean is_delivered;

        /**
         * Named isIs_delivered because the getter follows the snake_case field name.
         */
        public boolean isIs_delivered() {
            return is_delivered;
        }
    }
}
