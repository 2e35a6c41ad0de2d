/*
 * Stand-in for the vendor's pay backend for iFlytek activation (not served): no payment can be
 * made here, so every order answers unpaid.
 */
package com.selviro.ai.auth.server;

public class PayServer {
    public static class Result {
        public final boolean paid;
        public final String msg;

        Result(boolean paid, String msg) {
            this.paid = paid;
            this.msg = msg;
        }
    }

    private static final PayServer INSTANCE = new PayServer();

    public static PayServer getInstance() {
        return INSTANCE;
    }

    /** Pays the activation of a device; answers unpaid. */
    public Result payActivation(String deviceMac, String bid, String pid) {
        return new Result(false, "unpaid");
    }
}
