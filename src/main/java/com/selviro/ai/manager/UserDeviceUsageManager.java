/*
 * Keeps the usage-report account and token for the signed-in user and caches per-device usage and
 * billing data, then decides from that cache whether a metered feature may run. The account string
 * is built from user info and stored in shared preferences, and `registerIfNeeded` asks the server
 * for a token stored under that account's key. `fetchDeviceUsage` needs that token; it pulls the
 * device's usage from the server, caches it in `deviceUsageInfoMap` and updates `AuthManager`'s
 * paid flag. The usage checks read only that in-memory cache, so a fetch must succeed before they
 * can return anything other than pass or fail. The trial-quota grant is remembered per license and
 * triggers a fresh fetch once granted.
 */
package com.selviro.ai.manager;

import com.selviro.ai.api.UsageReportApi;
import com.selviro.ai.auth.AuthHub;
import com.selviro.ai.constant.SpConstant;
import com.selviro.ai.data.DeviceUsageInfo;
import com.selviro.ai.data.UsageQuotaInfo;
import com.selviro.ai.data.response.GrantTrialQuotaResponse;
import com.selviro.ai.data.response.UsageInfoResponse;
import com.selviro.ai.data.response.UserInfo;
import com.selviro.ai.data.response.UserRegisteredResponse;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.SpUtil;
import com.selviro.ai.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * Process-wide singleton; the device cache and the fetch timestamp live in this one instance, so
 * every caller sees the same data.
 */
public class UserDeviceUsageManager {

    private static final String TAG = "UserUsageManager";

    private UserDeviceUsageManager() {
    }

    /**
     * Holder idiom: the instance is created when `getInstance` first touches this class, and JVM
     * class initialisation ensures it is built only once.
     */
    private static final class SingleTon {
        private static final UserDeviceUsageManager instance = new UserDeviceUsageManager();
    }

    public static UserDeviceUsageManager getInstance() {
        return SingleTon.instance;
    }

    public String getAccount() {
        // Returns an empty string until `setAccount` has stored an account. Values look like
        // `areaCode-userName#uid` or `identifier#uid`.
        return SpUtil.getInstance().getString("payment_user_account", "");
    }

    public String getToken(String account) {
        // An empty account short-circuits to "" without touching preferences; every caller treats
        // "" as having no token.
        if (StringUtil.isNullOrEmpty(account)) {
            return "";
        }
        return SpUtil.getInstance().getString(SpConstant.getUsageReportTokenKey(account), "");
    }

    public String getToken() {
        return getToken(getAccount());
    }

    public void setUserInfo(UserInfo userInfo) {
        if (userInfo == null) {
            return;
        }

        // Uses the first non-empty identifier in the order shown and appends "#" plus `uid`. For
        // example, area code "1", user name "5550100" and uid "7" give "1-5550100#7". If all four
        // identifiers are empty, the stored account is left unchanged.
        String uid = userInfo.getUid();

        // 优先使用手机号
        if (!StringUtil.isNullOrEmpty(userInfo.getUserName())) {
            setAccount(userInfo.getAreaCode() + "-" + userInfo.getUserName() + "#" + uid);
            return;
        }

        // 其次使用邮箱
        if (!StringUtil.isNullOrEmpty(userInfo.getEmail())) {
            setAccount(userInfo.getEmail() + "#" + uid);
            return;
        }

        // 第三方登录 openId
        if (!StringUtil.isNullOrEmpty(userInfo.getOpenId())) {
            setAccount(userInfo.getOpenId() + "#" + uid);
            return;
        }

        // 最后兜底使用 uuid
        if (!StringUtil.isNullOrEmpty(userInfo.getUuid())) {
            setAccount(userInfo.getUuid() + "#" + uid);
        }
    }

    public void setAccount(String account) {
        if (StringUtil.isNullOrEmpty(account)) {
            return;
        }

        // Returns early only when the account is unchanged and already has a token, so repeated
        // logins make no network call. Switching to an account that already has a saved token just
        // stores the account and reuses that token.
        if (StringUtil.isEqual(getAccount(), account) && !StringUtil.isNullOrEmpty(getToken(account))) {
            return;
        }

        SpUtil.getInstance().putString("payment_user_account", account);

        // token 按账号保存，新账号尚无 token 时去查询获取
        if (StringUtil.isNullOrEmpty(getToken(account))) {
            // Registration runs with no callback, so its outcome is visible only through
            // `getToken` afterwards.
            registerIfNeeded(null);
        }
    }

    /**
     * 已有 token 时直接成功，否则通过 isUserRegistered 查询并保存该账号的 token。
     */
    public void registerIfNeeded(RegisterCallback callback) {
        // Registration goes ahead only for auth types 3 or 4, or when the settings mode is on;
        // otherwise the callback fails at once.
        int authType = AuthManager.getInstance().getAuthType();
        if (authType != 4 && authType != 3
                && !SettingsManager.getInstance().isIflytekMicrosoftMode()) {
            LogUtil.debug(TAG, "auth type error, no need register");
            if (callback != null) callback.onFail();
            return;
        }

        String account = getAccount();
        if (StringUtil.isNullOrEmpty(account)) {
            LogUtil.warn(TAG, "registerIfNeeded skipped: account empty");
            if (callback != null) callback.onFail();
            return;
        }

        // An existing token counts as success without any request, which makes this method cheap
        // to call repeatedly.
        if (!StringUtil.isNullOrEmpty(getToken(account))) {
            LogUtil.debug(TAG, "registerIfNeeded skipped: token already exists for account=" + account);
            if (callback != null) callback.onSuccess();
            return;
        }

        // 账号前缀形如 区号-手机号 时作为 mobile 一并传入
        String mobile = account.split("#")[0];
        if (!mobile.contains("-") || mobile.length() > 16) {
            mobile = null;
        }

        LogUtil.debug(TAG, "registerIfNeeded: account=" + account + ", mobile=" + mobile);

        Call<UserRegisteredResponse> call = StringUtil.isNullOrEmpty(mobile)
                ? UsageReportApi.create().isUserRegistered(account)
                : UsageReportApi.create().isUserRegistered(account, mobile);

        // The request runs asynchronously. `account` is captured now, so the token is saved under
        // this account even if the stored account changes before the reply arrives.
        call.enqueue(new retrofit2.Callback<UserRegisteredResponse>() {
            @Override
            public void onResponse(Call<UserRegisteredResponse> call,
                                   retrofit2.Response<UserRegisteredResponse> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    LogUtil.error(TAG, "isUserRegistered failed: " + response);
                    return;
                }
                UserRegisteredResponse body = response.body();
                // The body carries its own status code, and only 200 is accepted even when the
                // HTTP call succeeded.
                if (body.getCode() != 200) {
                    LogUtil.error(TAG, "isUserRegistered code=" + body.getCode() + ", msg=" + body.getMsg());
                    if (callback != null) callback.onFail();
                    return;
                }
                if (body.getData() == null || StringUtil.isNullOrEmpty(body.getData().getToken())) {
                    if (callback != null) callback.onFail();
                    return;
                }
                // Saving under the per-account key is what later lets `getToken()`, and so
                // `fetchDeviceUsage` and the trial grant, proceed.
                SpUtil.getInstance().putString(
                        SpConstant.getUsageReportTokenKey(account),
                        body.getData().getToken());
                LogUtil.info(TAG, "isUserRegistered ok, account=" + account + ", token saved");
                if (callback != null) callback.onSuccess();
            }

            @Override
            public void onFailure(Call<UserRegisteredResponse> call, Throwable t) {
                LogUtil.error(TAG, "isUserRegistered onFailure: " + t.getMessage());
                if (callback != null) callback.onFail();
            }
        });
    }

    /**
     * 校验用户是否有使用量
     * 安全处理：onFail 时由 SafeDeviceUsageCallback 放行
     */
    public void checkDeviceUsageSafe(int hardwareModelId, SafeDeviceUsageCallback callback) {
        // Any `onFail` from the check, for example an empty cache, reaches
        // `SafeDeviceUsageCallback`, which turns it into `onPass`.
        checkDeviceUsage(hardwareModelId, callback);
    }

    public UsageLimitType getCurrentUsageLimitType(int hardwareModelId) {
        // The map is looked up by the device id from `AuthHub`; entries are stored under the MAC
        // and under the numeric device id, so this finds data only when the id matches one of
        // those. Threshold mode, unknown modes and a missing entry all give NONE.
        String deviceKey = AuthHub.getInstance().getDeviceId();
        DeviceUsageInfo info = deviceUsageInfoMap.get(deviceKey);
        // 0 为会员计费模式
        if (info != null && info.getBillingModel() == 0) {
            return getMembershipLimitType(info, hardwareModelId);
        }
        return UsageLimitType.NONE;
    }

    /**
     * 校验用户是否有使用量
     */
    private void checkDeviceUsage(int hardwareModelId, IDeviceUsageCallback callback) {
        // The checks run in a fixed order. Other auth types pass, a missing device id passes, and
        // a missing cache entry fails with code 1, which is the state until `fetchDeviceUsage` has
        // stored data for this device.
        int authType = AuthManager.getInstance().getAuthType();
        if (authType != 3 && authType != 4
                && !SettingsManager.getInstance().isIflytekMicrosoftMode()) {
            callback.onPass();
            return;
        }
        String deviceKey = AuthHub.getInstance().getDeviceId();
        if (StringUtil.isNullOrEmpty(deviceKey)) {
            callback.onPass();
            return;
        }
        DeviceUsageInfo deviceInfo = deviceUsageInfoMap.get(deviceKey);
        if (deviceInfo == null) {
            callback.onFail(1, "deviceUsageInfo empty");
            return;
        }

        // Stays false for a feature id outside the duration, token and photo groups, so such
        // features always pass in threshold mode.
        boolean needCharge = false;

        // 0 为会员计费模式
        if (deviceInfo.getBillingModel() == 0) {
            UsageLimitType limitType = getMembershipLimitType(deviceInfo, hardwareModelId);
            if (limitType != UsageLimitType.NONE) {
                LogUtil.warn(TAG, "checkDeviceUsage: membership quota exhausted, featureId=" + hardwareModelId
                        + ", limitType=" + limitType + ", info=" + deviceInfo);
                // Uses the `limitType` overload so UIs can tell daily limits from total limits;
                // threshold mode below calls the plain `onNeedPay`.
                callback.onNeedPay(limitType);
            } else {
                callback.onPass();
            }
            return;
        }

        // 1 为阈值计费模式，其余未知模式放行
        if (deviceInfo.getBillingModel() != 1) {
            LogUtil.warn(TAG, "checkDeviceUsage: unknown billing model=" + deviceInfo.getBillingModel());
            callback.onPass();
            return;
        }

        if (isDurationFeature(hardwareModelId)) {
            // A negative threshold always requires payment, and only usage strictly above the
            // threshold does otherwise. For example, with threshold 100, usage 100 passes and
            // usage 101 needs pay; with threshold -1, any usage needs pay.
            needCharge = deviceInfo.getDurationThreshold() < 0
                    || deviceInfo.getDurationUsage() > deviceInfo.getDurationThreshold();
        } else if (isTokenFeature(hardwareModelId)) {
            needCharge = deviceInfo.getTokenThreshold() < 0
                    || deviceInfo.getTokenUsage() > deviceInfo.getTokenThreshold();
        } else if (isPhotoFeature(hardwareModelId)) {
            needCharge = deviceInfo.getPhotoThreshold() < 0
                    || deviceInfo.getPhotoUsage() > deviceInfo.getPhotoThreshold();
        }

        if (needCharge) {
            LogUtil.warn(TAG, "checkDeviceUsage: usage exceeded, featureId=" + hardwareModelId + ", info=" + deviceInfo);
            callback.onNeedPay();
        } else {
            callback.onPass();
        }
    }

    static UsageLimitType getMembershipLimitType(DeviceUsageInfo deviceInfo, int hardwareModelId) {
        // Without quota data nothing is treated as exhausted. The daily and total scopes are
        // judged separately; for example, daily remaining duration 0 with total remaining 50 gives
        // DAILY for a duration feature.
        UsageQuotaInfo quota = deviceInfo.getQuota();
        if (quota == null) {
            return UsageLimitType.NONE;
        }

        UsageQuotaInfo.Scope daily = quota.getDaily();
        UsageQuotaInfo.Scope total = quota.getTotal();
        boolean dailyExhausted = isQuotaExhausted(daily, hardwareModelId);
        boolean totalExhausted = isQuotaExhausted(total, hardwareModelId);
        if (dailyExhausted && totalExhausted) {
            return UsageLimitType.DAILY_AND_TOTAL;
        }
        if (dailyExhausted) {
            return UsageLimitType.DAILY;
        }
        if (totalExhausted) {
            return UsageLimitType.TOTAL;
        }
        return UsageLimitType.NONE;
    }

    static boolean isQuotaExhausted(UsageQuotaInfo.Scope scope, int hardwareModelId) {
        // A missing or disabled scope never blocks. Remaining values of zero or below count as
        // exhausted, and a feature id outside the three groups never does.
        if (scope == null || !scope.isEnabled() || scope.getRemaining() == null) {
            return false;
        }
        UsageQuotaInfo.Values remaining = scope.getRemaining();
        if (isDurationFeature(hardwareModelId)) {
            return remaining.getDuration() <= 0;
        }
        if (isTokenFeature(hardwareModelId)) {
            return remaining.getToken() <= 0;
        }
        if (isPhotoFeature(hardwareModelId)) {
            return remaining.getPhoto() <= 0;
        }
        return false;
    }

    /**
     * Milliseconds at the last fetch attempt; 0 means never, so the first call is never throttled.
     */
    private long lastFetchTime = 0;

    public void fetchDeviceUsageLimit() {
        // 距上次拉取不足10秒则跳过
        long now = System.currentTimeMillis();
        // Calls less than 10000 ms apart are dropped. For example, calls at t=0 and t=5000 run
        // once; a call at t=10000 runs again.
        if (lastFetchTime > 0 && (now - lastFetchTime) < 10000) {
            LogUtil.debug(TAG, "fetchDeviceUsageLimit: skip");
            return;
        }

        if (!SettingsManager.getInstance().isUseMsTranslation()) {
            return;
        }

        fetchDeviceUsage();
        // The timestamp is set only after the setting check passes, and it is set even if
        // `fetchDeviceUsage` then returns early for lack of a token.
        lastFetchTime = System.currentTimeMillis();
    }

    public void fetchDeviceUsage() {
        String cid = AuthHub.getInstance().getDeviceCid();
        String bid = AuthHub.getInstance().getDeviceBid();
        String pid = AuthHub.getInstance().getDevicePid();
        // The device id from `AuthHub` is sent as the `deviceModel` parameter.
        String deviceModel = AuthHub.getInstance().getDeviceId();
        fetchDeviceUsage(cid, bid, pid, deviceModel);
    }

    private void fetchDeviceUsage(String cid, String bid, String pid, String deviceModel) {
        String token = getToken();
        // Without a token nothing is uploaded or fetched, and the cache keeps whatever it held
        // before.
        if (StringUtil.isNullOrEmpty(token)) {
            LogUtil.warn(TAG, "fetchDeviceUsage: token empty");
            return;
        }
        // The device and its token are known: send records left pending by an earlier failed upload.
        UsageStatisticsManager.getInstance().checkAndUploadPendingRecords();

        Call<UsageInfoResponse> call = UsageReportApi.create().getDeviceUsage(cid, bid, pid, deviceModel);

        call.enqueue(new retrofit2.Callback<UsageInfoResponse>() {
            @Override
            public void onResponse(Call<UsageInfoResponse> call, retrofit2.Response<UsageInfoResponse> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    LogUtil.error(TAG, "getDeviceUsage response not successful");
                    return;
                }

                UsageInfoResponse body = response.body();

                // All four sections must be present; a partial reply is logged with the body's
                // code and leaves the cache unchanged.
                if (body.getData() != null
                        && body.getData().getDevice() != null
                        && body.getData().getUsage() != null
                        && body.getData().getThreshold() != null
                        && body.getData().getBilling() != null) {

                    LogUtil.info(TAG, "User usage fetched " + body.getData());

                    // The device id and MAC from the response, not the local ones, decide the
                    // cache keys used below.
                    updateDeviceUsageInfo(
                            body.getData().getDevice().getDeviceId(),
                            body.getData().getDevice().getMac(),
                            body.getData().getDevice().getDeviceName(),
                            body.getData().getUsage().getDurationUsage(),
                            body.getData().getUsage().getTokenUsage(),
                            body.getData().getUsage().getPhotoUsage(),

                            body.getData().getThreshold().getDurationThreshold(),
                            body.getData().getThreshold().getTokenThreshold(),
                            body.getData().getThreshold().getPhotoThreshold(),

                            body.getData().getBilling().getBillingModel(),
                            body.getData().getBilling().getLicenseExpiresAt(),
                            body.getData().getQuota()
                    );

                } else {
                    LogUtil.error(TAG, "getDeviceUsage code=" + body.getCode() + ", msg=" + body.getMsg());
                }
            }

            @Override
            public void onFailure(Call<UsageInfoResponse> call, Throwable t) {
                LogUtil.error(TAG, "getDeviceUsage onFailure: " + t.getMessage());
            }
        });
    }

    public void updateDeviceUsageInfo(int deviceId, String deviceMac, String deviceName, int durationUsage, int tokenUsage, int photoUsage,
                                      int durationThreshold, int tokenThreshold, int photoThreshold, int billingModel, long licenseExpiresAt) {
        // Passes a null quota, so in membership mode this entry reports NONE for every feature.
        updateDeviceUsageInfo(deviceId, deviceMac, deviceName, durationUsage, tokenUsage, photoUsage,
                durationThreshold, tokenThreshold, photoThreshold, billingModel, licenseExpiresAt, null);
    }

    public void updateDeviceUsageInfo(int deviceId, String deviceMac, String deviceName, int durationUsage, int tokenUsage, int photoUsage,
                                      int durationThreshold, int tokenThreshold, int photoThreshold, int billingModel, long licenseExpiresAt, UsageQuotaInfo quota) {
        // A new object replaces any earlier entry rather than merging with it.
        DeviceUsageInfo mDeviceInfo = new DeviceUsageInfo(
                deviceId, deviceMac, deviceName, durationUsage, tokenUsage, photoUsage,
                durationThreshold, tokenThreshold, photoThreshold, billingModel, licenseExpiresAt, quota);
        // The entry is stored under both the MAC and the decimal device id so either can find it.
        // With an empty MAC and a device id of 0 or less, nothing is cached, but the paid flag
        // below is still updated.
        if (!StringUtil.isNullOrEmpty(deviceMac)) {
            deviceUsageInfoMap.put(deviceMac, mDeviceInfo);
        }
        if (deviceId > 0) {
            deviceUsageInfoMap.put(String.valueOf(deviceId), mDeviceInfo);
        }
        // Microsoft usage of a pay type is paid while the server's figures leave the device quota.
        AuthManager.getInstance().setMsUsagePaid(hasQuotaLeft(mDeviceInfo));
    }

    /** Whether duration, token or photo use (features 2, 6, 7) is still within the device's quota. */
    static boolean hasQuotaLeft(DeviceUsageInfo info) {
        // True if any one of the three dimensions has room, using 2, 6 and 7 as one feature from
        // each group. In threshold mode, for example, duration usage 120 over threshold 100 with
        // token usage 10 under threshold 50 still gives true.
        if (info.getBillingModel() == 0) {
            return getMembershipLimitType(info, 2) == UsageLimitType.NONE || getMembershipLimitType(info, 6) == UsageLimitType.NONE
                    || getMembershipLimitType(info, 7) == UsageLimitType.NONE;
        }
        return info.getDurationUsage() <= info.getDurationThreshold() || info.getTokenUsage() <= info.getTokenThreshold()
                || info.getPhotoUsage() <= info.getPhotoThreshold();
    }

    private static boolean isDurationFeature(int hardwareModelId) {
        // Each feature id maps to one metered dimension (duration, token or photo); an id in no
        // group is never limited by either billing mode.
        return hardwareModelId == 1 ||
                hardwareModelId == 2 ||
                hardwareModelId == 3 ||
                hardwareModelId == 4 ||
                hardwareModelId == 12 ||
                hardwareModelId == 9 ||
                hardwareModelId == 10 ||
                hardwareModelId == 8;
    }

    private static boolean isPhotoFeature(int hardwareModelId) {
        return hardwareModelId == 7;
    }

    private static boolean isTokenFeature(int hardwareModelId) {
        return hardwareModelId == 6 ||
                hardwareModelId == 5;
    }

    /**
     * 用量校验结果回调
     */
    public interface IDeviceUsageCallback {
        /**
         * Exactly one of these methods is called per check, synchronously from the check itself.
         */
        void onPass();
        void onNeedPay();
        /** UI 可覆写此回调展示日/总维度提示；默认转发到 onNeedPay。 */
        default void onNeedPay(UsageLimitType limitType) {
            onNeedPay();
        }
        /**
         * `checkDeviceUsage` uses code 1 when no usage data is cached for the device.
         */
        void onFail(int code, String msg);
    }

    /**
     * Result of the membership-mode check; DAILY_AND_TOTAL is returned only when both scopes are
     * exhausted for the feature.
     */
    public enum UsageLimitType {
        NONE,
        DAILY,
        TOTAL,
        DAILY_AND_TOTAL
    }

    public interface RegisterCallback {
        /**
         * Called when a token already existed or was just saved.
         */
        void onSuccess();
        void onFail();
    }


    /**
     * 安全校验回调基类，onFail 时默认放行
     */
    public static abstract class SafeDeviceUsageCallback implements IDeviceUsageCallback {
        /**
         * Subclasses only need to implement `onPass` and `onNeedPay`.
         */
        @Override
        public void onFail(int code, String msg) {
            // 失败一律放行
            onPass();
        }
    }


    /**
     * In-memory only, so it starts empty after each process start and needs a fetch before checks
     * can succeed. Each entry object may sit under two keys.
     */
    private final Map<String, DeviceUsageInfo> deviceUsageInfoMap = new HashMap<>();



    /**
     * 绑定设备后尝试赠送免费试用额度
     * SP key 以 license 为基准，同一 license 只赠送一次
     */
    public void checkAndGrantTrialQuota(IBindResultCallback callback) {
        // Preconditions are checked in order: token, authentication, then license; each one fails
        // with code 1 before any request is made.
        String token = getToken();
        if (StringUtil.isNullOrEmpty(token)) {
            LogUtil.warn(TAG, "Grant trial quota skipped: token is empty");
            callback.onFail(1, "token is empty");
            return;
        }

        if (!AuthManager.getInstance().isAuth()) {
            LogUtil.warn(TAG, "Grant trial quota skipped: device not authenticated");
            callback.onFail(1, "device not authenticated");
            return;
        }

        String license = AuthManager.getInstance().getLicense();
        if (StringUtil.isNullOrEmpty(license)) {
            LogUtil.warn(TAG, "Grant trial quota skipped: license is empty");
            callback.onFail(1, "license is empty");
            return;
        }

        // The flag is stored per license, so a license that was already granted gets `onSuccess`
        // with no request; `clearLicenseCache` resets it.
        String grantKey = SpConstant.getGrantTrialQuotaKey(license);
        if (SpUtil.getInstance().getBoolean(grantKey, false)) {
            LogUtil.debug(TAG, "Trial quota already granted for license: " + license);
            callback.onSuccess();
            return;
        }

        String cid = AuthHub.getInstance().getDeviceCid();
        String bid = AuthHub.getInstance().getDeviceBid();
        String pid = AuthHub.getInstance().getDevicePid();
        String deviceId = AuthHub.getInstance().getDeviceId();
        String deviceName = AuthHub.getInstance().getDeviceName();
        String customBid = AuthHub.getInstance().getAuthBid();
        String customPid = AuthHub.getInstance().getAuthPid();
        // All identifiers are read now, at request time, and sent together with the license.
        int licenseExpires = AuthHub.getInstance().getLicenseExpires();

        // 免费试用赠送：apiId 始终为 "1"
        String apiId = "1";

        LogUtil.debug(TAG, "Attempting to grant trial quota...");

        Call<GrantTrialQuotaResponse> call = UsageReportApi.create().grantTrialQuota(
                apiId, cid, bid, pid, deviceId, license, customBid, customPid, deviceName, licenseExpires
        );

        call.enqueue(new retrofit2.Callback<GrantTrialQuotaResponse>() {
            @Override
            public void onResponse(Call<GrantTrialQuotaResponse> call, retrofit2.Response<GrantTrialQuotaResponse> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    LogUtil.error(TAG, "Grant trial quota failed: " + response);
                    callback.onFail(1, "request fail");
                    return;
                }

                GrantTrialQuotaResponse body = response.body();
                LogUtil.info(TAG, "Grant trial quota response: code=" + body.getCode() + ", msg=" + body.getMsg());

                GrantTrialQuotaResponse.Data data = body.getData();
                // A null `data` counts as not delivered; only the response codes below can then
                // mark the grant.
                boolean isDelivered = data != null && data.isIs_delivered();

                // Either a delivery or one of the two listed codes sets the flag. The caller is
                // notified first, and then a fresh fetch loads the new quota into the cache.
                if (isDelivered
                        || body.getCode() == 104004
                        || body.getCode() == 104002) {
                    // is_delivered 或返回码为 104004/104002 时，都标记为已赠送
                    SpUtil.getInstance().putBoolean(grantKey, true);
                    LogUtil.info(TAG, "Trial quota granted successfully, saved to SP");
                    callback.onSuccess();
                    fetchDeviceUsage();
                } else {
                    LogUtil.warn(TAG, "Grant trial quota failed: " + body.getMsg());
                    // The server's own code and message are forwarded, so callers may see codes
                    // other than 1.
                    callback.onFail(body.getCode(), body.getMsg());
                }
            }

            @Override
            public void onFailure(Call<GrantTrialQuotaResponse> call, Throwable t) {
                // A network failure is only logged here.
                LogUtil.error(TAG, "Grant trial quota onFailure: " + t.getMessage());
            }
        });
    }

    /**
     * 清除该 license 的试用额度赠送标记
     */
    public void clearLicenseCache(String license) {
        // Removing the flag lets the next `checkAndGrantTrialQuota` for this license send the
        // request again.
        SpUtil.getInstance().remove(SpConstant.getGrantTrialQuotaKey(license));
    }

    /**
     * bind 流程结果回调
     */
    public interface IBindResultCallback {
        /**
         * Called both for a grant made now and for a license already marked as granted.
         */
        void onSuccess();
        void onFail(int code, String msg);
    }

}
