package com.selviro.ai.manager;

import com.selviro.ai.auth.AuthHub;
import com.selviro.ai.constant.Constant;
import com.selviro.ai.util.StringUtil;

/**
 * Decides what a feature needs before it may run, by the auth type the host set:
 * a licence already granted is ready unless it has expired (then it needs extending), and for the
 * Microsoft-pay types only once usage is paid;
 * code types (0, 4) need a scanned licence code; device types (1, 3) and iFlytek pay (2) ask the
 * licence server to activate the device by its identity.
 */
public class AuthManager {

    private static final class Holder {
        private static final AuthManager INSTANCE = new AuthManager();
    }

    public static AuthManager getInstance() {
        return Holder.INSTANCE;
    }

    /** Result of a licence request. */
    public interface IAuthCallback {
        void onPass();

        void onFail(int code, String message);
    }

    /** Next step of the licence check. */
    public interface IAuthFlowCallback {
        void onAuthReady();

        void onNeedAuthCode();

        void onNeedPayIfly();

        void onNeedPayMs();

        void onNeedExtend();

        void onAuthFail(int code, String message);
    }

    private volatile int featureType = Constant.FEATURE_TYPE_AI;
    private volatile int authType = Constant.AUTH_TYPE_CODE;
    /** Set from the usage server's figures (UserDeviceUsageManager); paid until they come. */
    private volatile boolean msUsagePaid = true;

    public int getFeatureType() {
        return featureType;
    }

    public void setFeatureType(int featureType) {
        this.featureType = featureType;
    }

    public int getAuthType() {
        return authType;
    }

    public void setAuthType(int authType) {
        this.authType = authType;
    }

    public void setMsUsagePaid(boolean msUsagePaid) {
        this.msUsagePaid = msUsagePaid;
    }

    public String getDeviceId() {
        return AuthHub.getInstance().getDeviceId();
    }

    public String getLicense() {
        return AuthHub.getInstance().getLicense();
    }

    public boolean isAuth() {
        return !StringUtil.isNullOrEmpty(getLicense());
    }

    /** Constant.LICENSE_TYPE_* of the granted licence. */
    public int getLicenseType() {
        return AuthHub.getInstance().getLicenseType();
    }

    public boolean isAiPlatformSupportIfly() {
        return (AuthHub.getInstance().getAiPlatform() & AuthHub.AI_PLATFORM_IFLY) != 0;
    }

    public boolean isAiPlatformSupportMs() {
        return (AuthHub.getInstance().getAiPlatform() & AuthHub.AI_PLATFORM_MS) != 0;
    }

    public boolean isAiPlatformSupportMsOnly() {
        return isAiPlatformSupportMs() && !isAiPlatformSupportIfly();
    }

    private boolean isMsPayType() {
        return authType == Constant.AUTH_TYPE_DEVICE_PAY_MS || authType == Constant.AUTH_TYPE_CODE_PAY_MS;
    }

    public void checkLicenseAndAuth(IAuthFlowCallback callback) {
        if (isAuth()) {
            int expires = AuthHub.getInstance().getLicenseExpires();
            if (expires != Constant.LICENSE_EXPIRES_FOREVER && expires <= System.currentTimeMillis() / 1000) {
                callback.onNeedExtend();
            } else if (isMsPayType() && !msUsagePaid) {
                callback.onNeedPayMs();
            } else {
                callback.onAuthReady();
            }
            return;
        }
        switch (authType) {
            case Constant.AUTH_TYPE_CODE:
            case Constant.AUTH_TYPE_CODE_PAY_MS:
                callback.onNeedAuthCode();
                break;
            case Constant.AUTH_TYPE_PAY_IFY:
                // An iFlytek-pay device that the server has not activated has to be paid for.
                AuthHub.getInstance().activateDevice((code, msg) -> {
                    if (code == 0) {
                        callback.onAuthReady();
                    } else if (code == AuthHub.CODE_NOT_ACTIVATED) {
                        callback.onNeedPayIfly();
                    } else {
                        callback.onAuthFail(code, msg);
                    }
                });
                break;
            default:
                AuthHub.getInstance().activateDevice((code, msg) -> {
                    if (code == 0) {
                        checkLicenseAndAuth(callback);
                    } else {
                        callback.onAuthFail(code, msg);
                    }
                });
                break;
        }
    }

    public void startCodeAuth(String license, IAuthCallback callback) {
        AuthHub.getInstance().activateCode(license, (code, msg) -> report(code, msg, callback));
    }

    public void startSwitchLicense(String license, IAuthCallback callback) {
        AuthHub.getInstance().switchLicense(license, (code, msg) -> report(code, msg, callback));
    }

    private static void report(int code, String msg, IAuthCallback callback) {
        if (code == 0) {
            callback.onPass();
        } else {
            callback.onFail(code, msg);
        }
    }
}
