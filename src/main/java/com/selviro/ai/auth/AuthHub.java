package com.selviro.ai.auth;

import com.selviro.ai.auth.server.LicenseServer;
import com.selviro.ai.util.HandlerUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.SpUtil;
import com.selviro.ai.util.StringUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The licence client: keeps the identity of the device the host set (id = classic MAC, name, cid,
 * bid, pid, the custom auth bid/pid) and the licence the server granted it, and sends the
 * activation requests. Requests run off the main thread; answers come back on it.
 * A granted licence is kept per device id in the AI preferences.
 */
public class AuthHub {
    private static final String TAG = "AuthHub";
    private static final String SP_LICENSE = "auth_license_";
    private static final String SP_LICENSE_TYPE = "auth_license_type_";
    private static final String SP_AI_PLATFORM = "auth_ai_platform_";
    private static final String SP_LICENSE_EXPIRES = "auth_license_expires_";

    /** AI platforms a licence allows, as bits. */
    public static final int AI_PLATFORM_IFLY = 1;
    public static final int AI_PLATFORM_MS = 2;
    /** Refusal: the server has not activated this device. */
    public static final int CODE_NOT_ACTIVATED = LicenseServer.CODE_NOT_ACTIVATED;

    private static final class Holder {
        private static final AuthHub INSTANCE = new AuthHub();
    }

    public static AuthHub getInstance() {
        return Holder.INSTANCE;
    }

    /** Answer of the licence server: code 0 passes, anything else is the refusal code. */
    public interface IResultCallback {
        void onResult(int code, String msg);
    }

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private volatile String deviceId = "";
    private volatile String deviceName = "";
    private volatile String deviceCid = "";
    private volatile String deviceBid = "";
    private volatile String devicePid = "";
    private volatile String authBid = "";
    private volatile String authPid = "";

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId == null ? "" : deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName == null ? "" : deviceName;
    }

    public void setDeviceModel(String cid, String bid, String pid) {
        this.deviceCid = cid == null ? "" : cid;
        this.deviceBid = bid == null ? "" : bid;
        this.devicePid = pid == null ? "" : pid;
    }

    public void setAuthModel(String authBid, String authPid) {
        this.authBid = authBid == null ? "" : authBid;
        this.authPid = authPid == null ? "" : authPid;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceCid() {
        return deviceCid;
    }

    public String getDeviceBid() {
        return deviceBid;
    }

    public String getDevicePid() {
        return devicePid;
    }

    /** The bid to license under: the custom one when set, else the device's. */
    public String getAuthBid() {
        return StringUtil.isNullOrEmpty(authBid) ? deviceBid : authBid;
    }

    public String getAuthPid() {
        return StringUtil.isNullOrEmpty(authPid) ? devicePid : authPid;
    }

    /** The licence granted to the current device, "" when none. */
    public String getLicense() {
        if (StringUtil.isNullOrEmpty(deviceId)) {
            return "";
        }
        return SpUtil.getInstance().getString(SP_LICENSE + deviceId, "");
    }

    public int getLicenseType() {
        return SpUtil.getInstance().getInt(SP_LICENSE_TYPE + deviceId, 0);
    }

    /** Platform bits of the licence; a device without licence counts as iFlytek only. */
    public int getAiPlatform() {
        return SpUtil.getInstance().getInt(SP_AI_PLATFORM + deviceId, AI_PLATFORM_IFLY);
    }

    /** Expiry of the licence in Unix seconds, 0 (Constant.LICENSE_EXPIRES_FOREVER) = permanent or none. */
    public int getLicenseExpires() {
        return SpUtil.getInstance().getInt(SP_LICENSE_EXPIRES + deviceId, 0);
    }

    public void activateCode(String license, IResultCallback callback) {
        send(license, callback, LicenseServer.getInstance()::activateCode);
    }

    public void activateDevice(IResultCallback callback) {
        send("", callback, LicenseServer.getInstance()::activateDevice);
    }

    public void switchLicense(String license, IResultCallback callback) {
        send(license, callback, LicenseServer.getInstance()::switchLicense);
    }

    private interface Call {
        LicenseServer.Response run(LicenseServer.Request request);
    }

    private void send(String license, IResultCallback callback, Call call) {
        LicenseServer.Request request = new LicenseServer.Request();
        request.license = license == null ? "" : license.trim();
        request.deviceId = deviceId;
        request.deviceName = deviceName;
        request.cid = deviceCid;
        request.bid = getAuthBid();
        request.pid = getAuthPid();
        final String forDevice = deviceId;
        executor.execute(() -> {
            LicenseServer.Response response;
            try {
                response = call.run(request);
            } catch (RuntimeException e) {
                LogUtil.error(TAG, "licence request failed: " + e.getMessage());
                response = null;
            }
            final int code = response == null ? 500 : response.code;
            final String msg = response == null ? "network error" : response.msg;
            if (response != null && code == 0) {
                saveLicense(forDevice, response);
            }
            LogUtil.info(TAG, "licence answer " + code + " " + msg);
            HandlerUtil.getInstance().runTaskOnMainThread(() -> callback.onResult(code, msg));
        });
    }

    private void saveLicense(String forDevice, LicenseServer.Response response) {
        SpUtil.getInstance().putString(SP_LICENSE + forDevice, response.license);
        SpUtil.getInstance().putInt(SP_LICENSE_TYPE + forDevice, response.licenseType);
        SpUtil.getInstance().putInt(SP_AI_PLATFORM + forDevice, response.aiPlatform);
        SpUtil.getInstance().putInt(SP_LICENSE_EXPIRES + forDevice, response.expires);
    }
}
