/*
 * Stand-in for the vendor's licence server (not served): it always refuses.
 * It checks a request the way the server's error codes describe (missing device identity 104,
 * malformed licence 106) and otherwise refuses: a code it does not know is invalid (101), a
 * device it has not activated is not activated (109), and a switch finds no licence on the device
 * (3122). It issues no licence.
 */
package com.selviro.ai.auth.server;

public class LicenseServer {
    public static final int CODE_LICENSE_INVALID = 101;
    public static final int CODE_PARAM_INCOMPLETE = 104;
    public static final int CODE_LICENSE_FORMAT = 106;
    public static final int CODE_NOT_ACTIVATED = 109;
    public static final int CODE_NO_LICENSE_TO_SWITCH = 3122;

    /** What the licence client sends: the licence (empty for device activation) and the device. */
    public static class Request {
        public String license;
        public String deviceId;
        public String deviceName;
        public String cid;
        public String bid;
        public String pid;
    }

    /** code 0 = pass (with license, licenseType, aiPlatform, expires); anything else is a refusal. */
    public static class Response {
        public int code;
        public String msg;
        public String license;
        public int licenseType;
        public int aiPlatform;
        public int expires;

        Response(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }
    }

    private static final LicenseServer INSTANCE = new LicenseServer();

    public static LicenseServer getInstance() {
        return INSTANCE;
    }

    /** Activates the device with a scanned licence code. */
    public Response activateCode(Request request) {
        Response bad = checkRequest(request);
        if (bad != null) {
            return bad;
        }
        if (!request.license.matches("[A-Za-z0-9_-]{8,64}")) {
            return new Response(CODE_LICENSE_FORMAT, "license format error");
        }
        return new Response(CODE_LICENSE_INVALID, "license invalid");
    }

    /** Activates the device by its identity (device licensing, or iFlytek pay). */
    public Response activateDevice(Request request) {
        Response bad = checkRequest(request);
        return bad != null ? bad : new Response(CODE_NOT_ACTIVATED, "device not activated");
    }

    /** Moves the device to another licence code. */
    public Response switchLicense(Request request) {
        Response bad = checkRequest(request);
        return bad != null ? bad : new Response(CODE_NO_LICENSE_TO_SWITCH, "no license bound to this device");
    }

    private Response checkRequest(Request request) {
        if (request == null || isEmpty(request.deviceId)) {
            return new Response(CODE_PARAM_INCOMPLETE, "param incomplete");
        }
        return null;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
