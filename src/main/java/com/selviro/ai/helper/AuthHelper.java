/*
 * Gates a feature behind permissions, environment checks and a licence check, then runs the
 * caller's task. startWithAuth stores the task and listener in fields that later dialog handlers
 * read. When the feature type is 0 it first asks for notification and then record permissions;
 * otherwise it goes straight to the network and earphone checks and then the licence flow. Licence
 * results lead to SDK init, a QR scan, a pay page or an error dialog. A scanned code is confirmed,
 * submitted, and on success the whole check runs again. Every path that stops without running the
 * task ends in the listener's onCancel.
 */
package com.selviro.ai.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.activity.result.ActivityResultCaller;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.king.camera.scan.CameraScan;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ForwardToSettingsCallback;
import com.permissionx.guolindev.request.ForwardScope;
import com.selviro.ai.R;
import com.selviro.ai.auth.AuthHub;
import com.selviro.ai.data.DeviceInfo;
import com.selviro.ai.manager.AudioSourceManager;
import com.selviro.ai.manager.AuthManager;
import com.selviro.ai.manager.DeviceManager;
import com.selviro.ai.manager.LoginManager;
import com.selviro.ai.manager.SDKInitManager;
import com.selviro.ai.manager.SettingsManager;
import com.selviro.ai.manager.UserDeviceUsageManager;
import com.selviro.ai.ui.AuthPayActivity;
import com.selviro.ai.ui.QRCodeScanActivity;
import com.selviro.ai.ui.dialog.LoadingDialogFragment;
import com.selviro.ai.ui.dialog.MsgDialogFragment;
import com.selviro.ai.ui.dialog.PermissionHintDialogFragment;
import com.selviro.ai.util.AppUtil;
import com.selviro.ai.util.BluetoothUtil;
import com.selviro.ai.util.HandlerUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.NetworkUtil;
import com.selviro.ai.util.StringUtil;
import com.selviro.ai.util.ToastUtil;

import java.util.List;

/**
 * 授权辅助类
 */
public class AuthHelper {
    /**
     * One tag is shared by every dialog this class shows; each dialog is kept from showing twice
     * by its own isAdded check, not by the tag.
     */
    private static final String TAG = "AiAuthHelper";
    /**
     * Host for every dialog's fragment manager, the string resources, permission requests and
     * started activities.
     */
    private final FragmentActivity activity;
    /**
     * Registers the scan launcher. It may differ from the activity, for example a fragment, so
     * results go back to that caller.
     */
    private final ActivityResultCaller caller;

    // 功能验证通过后的回调
    private Runnable mOnSuccessRunnable;
    // 扫码授权
    private ActivityResultLauncher<Intent> authActivityLauncher;
    /**
     * Set to true only when the licence flow asks for an extension. Nothing in this class sets it
     * back, so after that every later scan result from this helper goes to startSwitchLicense
     * instead of startCodeAuth.
     */
    private boolean useExtendAuth;

    /**
     * Listener for one startWithAuth run: onSuccess comes after the stored task has run, and
     * onCancel comes from every path that ends without it, such as a denied permission, no
     * network, a dismissed dialog or the pay page.
     */
    public interface IAuthHelperCallback {
        void onSuccess();

        void onCancel();
    }

    /**
     * Replaced on each startWithAuth call. Dialog handlers read it when clicked, so they report to
     * the latest caller, not to the one that opened them.
     */
    private IAuthHelperCallback mAuthHelperCallback;

    /**
     * Registers the result launcher at once, so the helper must be built while the caller is still
     * being created (before STARTED), as ActivityResultCaller requires.
     */
    public AuthHelper(FragmentActivity activity, ActivityResultCaller caller) {
        this.activity = activity;
        this.caller = caller;
        initLauncher();
    }

    /**
     * Uses the activity as its own result caller.
     */
    public AuthHelper(FragmentActivity activity) {
        this(activity, activity);
    }

    /**
     * The contract passes the given intent through unchanged and maps the scan activity's result
     * to its CameraScan.SCAN_RESULT text. A result that is not RESULT_OK, or has no data, becomes
     * null.
     */
    private void initLauncher() {
        // 扫码授权
        authActivityLauncher = caller.registerForActivityResult(new ActivityResultContract<Intent, String>() {
            @Override
            public Intent createIntent(@NonNull Context context, Intent intent) {
                return intent;
            }

            @Override
            public String parseResult(int resultCode, @Nullable Intent result) {
                if (resultCode == Activity.RESULT_OK && result != null) {
                    return result.getStringExtra(CameraScan.SCAN_RESULT);
                }
                return null;
            }
        }, text -> {
            // A cancelled scan or an empty code shows the generic failure dialog and ends the run
            // as cancelled.
            if (StringUtil.isNullOrEmpty(text)) {
                showAuthFailDialog();
                if (mAuthHelperCallback != null) {
                    mAuthHelperCallback.onCancel();
                }
                return;
            }
            // The code is submitted only after the user confirms which device it will license.
            // Declining ends the run as cancelled.
            showAuthDeviceConfirmDialog(new MsgDialogFragment.OnDialogClick() {
                @Override
                public void onConfirm() {
                    // The loading dialog stays up until AuthManager answers, and both callback
                    // branches hide it.
                    showLoadingDialog();

                    AuthManager.IAuthCallback authCallback = new AuthManager.IAuthCallback() {
                        @Override
                        public void onPass() {
                            hideLoadingDialog();
                            showAuthSuccessDialog();
                        }

                        @Override
                        public void onFail(int code, String message) {
                            hideLoadingDialog();
                            showAuthFailDialog(code, message);
                        }
                    };
                    // Chosen by whether the last licence flow asked for an extension, see
                    // useExtendAuth.
                    if (useExtendAuth) {
                        AuthManager.getInstance().startSwitchLicense(text, authCallback);
                    } else {
                        AuthManager.getInstance().startCodeAuth(text, authCallback);
                    }
                }

                @Override
                public void onCancel() {
                    if (mAuthHelperCallback != null) {
                        mAuthHelperCallback.onCancel();
                    }
                }
            });
        });
    }

    /**
     * 开始检测授权，并且进执行功能。
     */
    public void startWithAuth(Runnable onSuccess) {
        startWithAuth(onSuccess, null);
    }

    /**
     * Both arguments go into fields before anything async starts, because permission, dialog and
     * scan callbacks read them later. Calling again while a run is in progress replaces the task
     * and the listener for that run.
     */
    public void startWithAuth(Runnable onSuccess, IAuthHelperCallback authHelperCallback) {
        this.mOnSuccessRunnable = onSuccess;
        this.mAuthHelperCallback = authHelperCallback;
        // 进入语音助手必须权限
        if (AuthManager.getInstance().getFeatureType() == 0) {
            // 先获取通知和录音权限
            getPer(new IPerCallback() {
                @Override
                public void onGranted() {
                    // Runs after the permission step so the network and earphone checks happen
                    // only once record permission is granted.
                    if (isConditionNotReady()) {
                        // 不走鉴权直接返回
                        if (mAuthHelperCallback != null) {
                            mAuthHelperCallback.onCancel();
                        }
                        return;
                    }
                    // On success the task runs first, then the listener's onSuccess.
                    checkAuthAndInit(() -> {
                        if (mOnSuccessRunnable != null) {
                            // 功能验证通过后执行任务
                            mOnSuccessRunnable.run();
                        }
                        if (mAuthHelperCallback != null) {
                            mAuthHelperCallback.onSuccess();
                        }
                    });
                }

                @Override
                public void onEnd() {
                    // Any record-permission denial or decline ends here, without the licence
                    // check.
                    if (mAuthHelperCallback != null) {
                        mAuthHelperCallback.onCancel();
                    }
                }
            });
        } else {
            // Other feature types skip permissions entirely but still need the network check.
            if (isConditionNotReady()) {
                // 不走鉴权直接返回
                if (mAuthHelperCallback != null) {
                    mAuthHelperCallback.onCancel();
                }
                return;
            }
            // 非语音助手功能只需要鉴权
            checkAuthAndInit(() -> {
                if (mOnSuccessRunnable != null) {
                    // 功能验证通过后执行任务
                    mOnSuccessRunnable.run();
                }
                if (mAuthHelperCallback != null) {
                    mAuthHelperCallback.onSuccess();
                }
            });
        }
    }

    /**
     * 校验授权
     */
    public void checkAuthAndInit() {
        // Runs the licence flow with no follow-up task. Dialogs it opens still report to whatever
        // listener the last startWithAuth stored.
        checkAuthAndInit(null);
    }

    /**
     * Internal continuation passed through the licence flow to SDK init. It is called only when
     * everything is ready.
     */
    private interface ICheckAuthCallback {
        void onSuccess();
    }

    /**
     * Shows loading and lets AuthManager decide the next step. Each outcome except onAuthReady
     * hides loading before routing to its dialog or page. onAuthReady leaves it up for initKDXFSDK
     * to close.
     */
    private void checkAuthAndInit(ICheckAuthCallback onSuccess) {
        showLoadingDialog();
        AuthManager.getInstance().checkLicenseAndAuth(new AuthManager.IAuthFlowCallback() {
            @Override
            public void onAuthReady() {
                // The loading dialog is hidden inside initKDXFSDK, after SDK init finishes for
                // feature type 0.
                initKDXFSDK(onSuccess);
            }

            @Override
            public void onNeedAuthCode() {
                hideLoadingDialog();
                showAuthCodeDialog();
            }

            @Override
            public void onNeedPayIfly() {
                hideLoadingDialog();
                jumpAuthPayActivity();
            }

            @Override
            public void onNeedPayMs() {
                hideLoadingDialog();
                UsagePayPageHelper.jumpUsagePayPage(activity);
            }

            @Override
            public void onNeedExtend() {
                hideLoadingDialog();
                showExtendAuthDialog();
            }

            @Override
            public void onAuthFail(int code, String message) {
                hideLoadingDialog();
                showAuthFailDialog(code, message);
            }
        });
    }

    /**
     * 初始化AI平台SDK
     */
    private void initKDXFSDK(ICheckAuthCallback onSuccess) {
        // Any feature type other than 0 needs no SDK start-up, so the check passes at once.
        if (AuthManager.getInstance().getFeatureType() != 0) {
            hideLoadingDialog();
            if (onSuccess != null) {
                onSuccess.onSuccess();
            }
            return;
        }
        // The AI platform setting is refreshed before initSDK so the SDK starts with the current
        // choice.
        SettingsManager.getInstance().refreshAiPlatform();
        // Loading is hidden, the usage limit fetch is started and onSuccess is called, all inside
        // initSDK's completion callback, so the task never runs before the SDK has finished.
        SDKInitManager.getInstance().initSDK(() -> {
            hideLoadingDialog();
            // 获取设备使用情况
            UserDeviceUsageManager.getInstance().fetchDeviceUsageLimit();
            if (onSuccess != null) {
                onSuccess.onSuccess();
            }
        });
    }

    /**
     * Returns true when the flow should stop. The network is checked first, so with no connection
     * only the network dialog appears and the earphone rule is not reached.
     */
    private boolean isConditionNotReady() {
        // 检测是否网络连接正常
        if (!NetworkUtil.isNetworkConnected(activity)) {
            showConnectNetTipDialog();
            return true;
        }
        // 进入语音助手需要强制判断是否使用耳机
        if (AuthManager.getInstance().getFeatureType() == 0 && SettingsManager.getInstance().isForceUseEarphone() && !AudioSourceManager.getInstance().isBluetoothAudioConnected()) {
            // Blocks only feature type 0 when the setting forces earphones and no Bluetooth audio
            // is connected.
            ToastUtil.showToast(activity, activity.getString(R.string.ysai_use_earphone_tip));
            return true;
        }
        return false;
    }

    /**
     * Limits the notification prompt to the first permission step of this helper instance. Later
     * runs skip straight to record permission.
     */
    private boolean isShowNotifyPerTip = true;

    /**
     * onGranted means the permissions were granted; onEnd means they were declined, denied or not
     * needed. Callers treat onEnd differently per step.
     */
    private interface IPerCallback {
        void onGranted();

        void onEnd();
    }

    /**
     * Notification permission is optional here: granted or not, record permission is requested
     * next, 100 ms later on the main thread.
     */
    private void getPer(IPerCallback onSuccess) {
        // 先检测通知权限
        getNotificationPer(new IPerCallback() {
            @Override
            public void onGranted() {
                HandlerUtil.getInstance().runDelayTaskOnMainThread(() -> {
                    // 再检测录音权限
                    getRecordPer(onSuccess);
                }, 100);
            }

            @Override
            public void onEnd() {
                HandlerUtil.getInstance().runDelayTaskOnMainThread(() -> {
                    // 再检测录音权限
                    getRecordPer(onSuccess);
                }, 100);
            }
        });
    }

    /**
     * 获取录音权限
     */
    private void getRecordPer(IPerCallback callback) {
        // Builds the permission set to request and, separately, checks whether all of it is
        // already granted.
        boolean needBlue;
        final List<String> permissionList;
        // SDK_INT > 30 means API 31 and up, where BLUETOOTH_CONNECT is a runtime permission. For
        // example, on API 30 only RECORD_AUDIO is asked for.
        if (Build.VERSION.SDK_INT > 30) {
            needBlue = true;
            permissionList = List.of(
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.BLUETOOTH_CONNECT
            );
        } else {
            needBlue = false;
            permissionList = List.of(
                    Manifest.permission.RECORD_AUDIO
            );
        }
        // If everything is already granted, the explanation dialog is skipped and onGranted is
        // called at once.
        boolean isGranted = PermissionX.isGranted(activity, Manifest.permission.RECORD_AUDIO);
        if (needBlue) {
            boolean blueIsGranted = PermissionX.isGranted(activity, Manifest.permission.BLUETOOTH_CONNECT);
            isGranted = isGranted && blueIsGranted;
        }
        if (isGranted) {
            callback.onGranted();
        } else {
            showPermissionDialog(activity.getString(R.string.ysai_voice_assistant_permission_prompt), new MsgDialogFragment.OnDialogClick() {
                @Override
                public void onCancel() {
                    callback.onEnd();
                }

                @Override
                public void onConfirm() {
                    showPerHint(activity.getString(R.string.ysai_voice_assistant_permission_prompt));
                    // The hint dialog stays on screen while the system prompt is shown, and it is
                    // hidden in the result callback.
                    PermissionX.init(activity).permissions(permissionList).onForwardToSettings(new ForwardToSettingsCallback() {
                        @Override
                        public void onForwardToSettings(@NonNull ForwardScope scope, @NonNull List<String> deniedList) {
                            // When PermissionX reports permissions that need the settings screen,
                            // app settings are opened directly instead of showing PermissionX's
                            // own forward dialog.
                            AppUtil.jumpToAppSettings(activity);
                        }
                    }).request((allGranted, grantedList, deniedList) -> {
                        hidePerHint();
                        // Partial grants count as failure: all listed permissions must be granted.
                        if (allGranted) {
                            callback.onGranted();
                        } else {
                            callback.onEnd();
                        }
                    });
                }
            });
        }
    }

    /**
     * 通知权限
     */
    private void getNotificationPer(IPerCallback onSuccess) {
        // After the first run this calls onEnd at once, so getPer moves on to record permission
        // without asking.
        if (!isShowNotifyPerTip) {
            onSuccess.onEnd();
            return;
        }
        // The flag is cleared before the prompt, so even a declined prompt counts as the one time
        // it is shown.
        isShowNotifyPerTip = false;

        // POST_NOTIFICATIONS is a runtime permission only from API 33. Older versions report onEnd
        // without asking.
        if (Build.VERSION.SDK_INT >= 33) {
            boolean isGranted = PermissionX.isGranted(activity, Manifest.permission.POST_NOTIFICATIONS);
            if (isGranted) {
                onSuccess.onGranted();
            } else {
                showPermissionDialog(activity.getString(R.string.ysai_ai_open_notification_tip2), new MsgDialogFragment.OnDialogClick() {
                    @Override
                    public void onCancel() {
                        onSuccess.onEnd();
                    }

                    @Override
                    public void onConfirm() {
                        showPerHint(activity.getString(R.string.ysai_ai_open_notification_tip2));
                        PermissionX.init(activity).permissions(Manifest.permission.POST_NOTIFICATIONS).request((allGranted, grantedList, deniedList) -> {
                            hidePerHint();
                            if (allGranted) {
                                onSuccess.onGranted();
                            } else {
                                // A denial opens app settings and then calls onEnd, so record
                                // permission is still requested on this path.
                                AppUtil.jumpToAppSettings(activity);
                                onSuccess.onEnd();
                            }
                        });
                    }
                });
            }
        } else {
            // Nothing is needed below API 33.
            onSuccess.onEnd();
        }
    }

    /**
     * 显示权限提示
     */
    private final MsgDialogFragment perMsgDialogFragment = new MsgDialogFragment();

    /**
     * Shared by the notification, record and camera prompts. While one is attached, a new request
     * returns at once, and its click handler is neither stored nor called.
     */
    private void showPermissionDialog(String msg, MsgDialogFragment.OnDialogClick onConfirm) {
        if (perMsgDialogFragment.isAdded()) {
            return;
        }
        perMsgDialogFragment.setIconResId(0);
        perMsgDialogFragment.setShowCancel(true);
        perMsgDialogFragment.setTitle(activity.getString(R.string.ysai_tip));
        perMsgDialogFragment.setMsg(msg);
        perMsgDialogFragment.setOnDialogClick(onConfirm);
        perMsgDialogFragment.show(activity.getSupportFragmentManager(), TAG);
    }

    /**
     * 提示正在处理权限请求
     */
    private final PermissionHintDialogFragment perHintDialogFragment = new PermissionHintDialogFragment();

    /**
     * The hint uses its own fragment, so it can appear on top of the permission dialog.
     */
    private void showPerHint(String msg) {
        if (perHintDialogFragment.isAdded()) {
            return;
        }
        perHintDialogFragment.setTitle(activity.getString(R.string.ysai_permission_hint));
        perHintDialogFragment.setMsg(msg);
        perHintDialogFragment.show(activity.getSupportFragmentManager(), TAG);
    }

    /**
     * Does nothing when the hint is not attached, so a result callback can call it whether or not
     * showPerHint actually showed.
     */
    private void hidePerHint() {
        if (!perHintDialogFragment.isAdded()) {
            return;
        }
        perHintDialogFragment.dismiss();
    }

    /**
     * 显示授权码提示
     */
    private final MsgDialogFragment msgDialogFragment = new MsgDialogFragment();

    /**
     * Uses the fragment shared with the extend, success, failure and network dialogs. If one of
     * them is already attached, this prompt is skipped.
     */
    private void showAuthCodeDialog() {
        if (msgDialogFragment.isAdded()) {
            return;
        }
        msgDialogFragment.setIconResId(0);
        // Not cancelable, so the run can only end through one of the two buttons: scan or cancel.
        msgDialogFragment.setCancelable(false);
        msgDialogFragment.setShowCancel(true);
        msgDialogFragment.setTitle(activity.getString(R.string.ysai_feature_not_enabled));
        msgDialogFragment.setMsg(activity.getString(R.string.ysai_auth_code_tip));
        msgDialogFragment.setConfirmText(activity.getString(R.string.ysai_scanning));
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onCancel() {
                if (mAuthHelperCallback != null) {
                    mAuthHelperCallback.onCancel();
                }
            }

            @Override
            public void onConfirm() {
                checkAndJumpQRCodeScan();
            }
        });
        msgDialogFragment.show(activity.getSupportFragmentManager(), TAG);
    }

    /**
     * Camera permission is required before the scanner opens. Denial or decline ends the run as
     * cancelled.
     */
    private void checkAndJumpQRCodeScan() {
        Intent intent = new Intent(activity, QRCodeScanActivity.class);
        boolean isGranted = PermissionX.isGranted(activity, Manifest.permission.CAMERA);
        if (!isGranted) {
            showPermissionDialog(activity.getString(R.string.ysai_camera_permission_prompt), new MsgDialogFragment.OnDialogClick() {
                @Override
                public void onCancel() {
                    if (mAuthHelperCallback != null) {
                        mAuthHelperCallback.onCancel();
                    }
                }

                @Override
                public void onConfirm() {
                    showPerHint(activity.getString(R.string.ysai_camera_permission_prompt));

                    PermissionX.init(activity).permissions(Manifest.permission.CAMERA).request((allGranted, grantedList, deniedList) -> {
                        hidePerHint();
                        if (allGranted) {
                            // The intent is built before the permission prompt and captured here,
                            // so it is launched unchanged after the grant.
                            authActivityLauncher.launch(intent);
                        } else {
                            if (mAuthHelperCallback != null) {
                                mAuthHelperCallback.onCancel();
                            }
                        }
                    });
                }
            });
        } else {
            // Already granted: open the scanner without a prompt.
            authActivityLauncher.launch(intent);
        }
    }

    /**
     * 需要扩展授权
     */
    private void showExtendAuthDialog() {
        // The dialog text matches the auth code prompt. The only difference is the useExtendAuth
        // switch.
        if (msgDialogFragment.isAdded()) {
            return;
        }
        // Set before the user chooses, so even a cancelled extension prompt switches later scans
        // to startSwitchLicense.
        useExtendAuth = true;
        msgDialogFragment.setIconResId(0);
        msgDialogFragment.setCancelable(false);
        msgDialogFragment.setShowCancel(true);
        msgDialogFragment.setTitle(activity.getString(R.string.ysai_feature_not_enabled));
        msgDialogFragment.setMsg(activity.getString(R.string.ysai_auth_code_tip));
        msgDialogFragment.setConfirmText(activity.getString(R.string.ysai_scanning));
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onCancel() {
                if (mAuthHelperCallback != null) {
                    mAuthHelperCallback.onCancel();
                }
            }

            @Override
            public void onConfirm() {
                checkAndJumpQRCodeScan();
            }
        });
        msgDialogFragment.show(activity.getSupportFragmentManager(), TAG);
    }

    /**
     * Opens the pay page and reports cancel, because the task does not run in this flow. Paying
     * and trying again is left to the user.
     */
    private void jumpAuthPayActivity() {
        // Without a login the pay page is not opened at all.
        if (!LoginManager.getInstance().isLogin()) {
            ToastUtil.showToast(activity, activity.getString(R.string.ysai_please_log_in));
            if (mAuthHelperCallback != null) {
                mAuthHelperCallback.onCancel();
            }
            return;
        }
        // Device name, id, bid and pid come from AuthHub under the extra keys the pay activity
        // reads.
        Intent intent = new Intent(activity, AuthPayActivity.class);
        intent.putExtra("device_name", AuthHub.getInstance().getDeviceName());
        intent.putExtra("device_mac", AuthHub.getInstance().getDeviceId());
        intent.putExtra("device_bid", AuthHub.getInstance().getDeviceBid());
        intent.putExtra("device_pid", AuthHub.getInstance().getDevicePid());
        activity.startActivity(intent);
        // Reported right after startActivity, without waiting for any payment result.
        if (mAuthHelperCallback != null) {
            mAuthHelperCallback.onCancel();
        }
    }

    /**
     * 扫码后确认设备信息
     */
    private void showAuthDeviceConfirmDialog(MsgDialogFragment.OnDialogClick onDialogClick) {
        // Current device info is preferred. Null info leaves both strings empty, which makes the
        // overload fall back to AuthHub.
        DeviceInfo deviceInfo = DeviceManager.getInstance().getCurrentDeviceInfo();
        String authMac = "";
        String authDeviceName = "";
        if (deviceInfo != null) {
            authMac = deviceInfo.getMac();
            authDeviceName = deviceInfo.getDeviceName();
        }
        showAuthDeviceConfirmDialog(authMac, authDeviceName, onDialogClick);
    }

    private final MsgDialogFragment authConfirmDialogFragment = new MsgDialogFragment();

    /**
     * Has its own fragment, so an attached shared msgDialogFragment does not block it.
     */
    private void showAuthDeviceConfirmDialog(String authMac, String authDeviceName, MsgDialogFragment.OnDialogClick onDialogClick) {
        if (authConfirmDialogFragment.isAdded()) {
            return;
        }
        authConfirmDialogFragment.setTitle(activity.getString(R.string.ysai_tip));
        String msg;
        // If either the MAC or the name is missing, both come from AuthHub: its device id plus the
        // Bluetooth name looked up for that id.
        if (StringUtil.isNullOrEmpty(authMac) || StringUtil.isNullOrEmpty(authDeviceName)) {
            // 从AuthHub中获取设备信息
            String deviceId = AuthHub.getInstance().getDeviceId();
            String deviceName = BluetoothUtil.getBluetoothDeviceName(deviceId);
            msg = activity.getString(R.string.ysai_auth_device_confirm_tip, deviceName, deviceId);
        } else {
            msg = activity.getString(R.string.ysai_auth_device_confirm_tip, authDeviceName, authMac);
        }
        authConfirmDialogFragment.setMsg(msg);
        authConfirmDialogFragment.setOnDialogClick(onDialogClick);
        authConfirmDialogFragment.show(activity.getSupportFragmentManager(), TAG);
    }

    /**
     * 显示授权成功提示
     */
    private void showAuthSuccessDialog() {
        // Skipped if the shared fragment is still attached, and then the flow does not restart
        // from here.
        if (msgDialogFragment.isAdded()) {
            return;
        }
        msgDialogFragment.setIconResId(0);
        // Cancelable, unlike the other auth dialogs. Back or outside touch goes to onCancel, if
        // MsgDialogFragment routes it there.
        msgDialogFragment.setCancelable(true);
        msgDialogFragment.setShowCancel(false);
        msgDialogFragment.setTitle(activity.getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(activity.getString(R.string.ysai_auth_success));
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onCancel() {
                if (mAuthHelperCallback != null) {
                    mAuthHelperCallback.onCancel();
                }
            }

            @Override
            public void onConfirm() {
                // Confirming reruns the full licence flow instead of trusting the scan result, so
                // SDK init and the stored task follow only once AuthManager reports ready.
                checkAuthAndInit(() -> {
                    if (mOnSuccessRunnable != null) {
                        // 功能验证通过后执行任务
                        mOnSuccessRunnable.run();
                    }
                    if (mAuthHelperCallback != null) {
                        mAuthHelperCallback.onSuccess();
                    }
                });
            }
        });
        msgDialogFragment.show(activity.getSupportFragmentManager(), TAG);
    }

    /**
     * 显示授权失败提示
     */
    private void showAuthFailDialog() {
        showAuthFailDialog(activity.getString(R.string.ysai_auth_fail));
    }

    /**
     * Appends the code in full-width brackets and the message on a new line. For code 1001 and
     * message "x", the text is the failure string, then "（1001）", a line break, then "x".
     */
    private void showAuthFailDialog(int code, String message) {
        showAuthFailDialog(activity.getString(R.string.ysai_auth_fail) + "（" + code + "）\n" + message);
    }

    /**
     * Both buttons end the run as cancelled. The dialog only informs, and no retry is offered.
     */
    private void showAuthFailDialog(String message) {
        if (msgDialogFragment.isAdded()) {
            return;
        }
        msgDialogFragment.setIconResId(0);
        msgDialogFragment.setCancelable(false);
        msgDialogFragment.setShowCancel(false);
        msgDialogFragment.setTitle(activity.getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(message);
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onCancel() {
                if (mAuthHelperCallback != null) {
                    mAuthHelperCallback.onCancel();
                }
            }

            @Override
            public void onConfirm() {
                if (mAuthHelperCallback != null) {
                    mAuthHelperCallback.onCancel();
                }
            }
        });
        msgDialogFragment.show(activity.getSupportFragmentManager(), TAG);
    }

    /**
     * 显示Loading
     */
    private final LoadingDialogFragment loadingDialogFragment = new LoadingDialogFragment();

    /**
     * show() can throw IllegalStateException after the activity has saved its state. That is
     * logged, and the flow goes on without the loading dialog.
     */
    private void showLoadingDialog() {
        if (loadingDialogFragment.isAdded()) {
            return;
        }
        loadingDialogFragment.setCancelable(false);
        try {
            loadingDialogFragment.show(activity.getSupportFragmentManager(), TAG);
        } catch (IllegalStateException e) {
            LogUtil.error(TAG, "showLoadingDialog error");
        }
    }

    /**
     * Called on every outcome of the licence flow, whether or not showLoadingDialog actually
     * showed the dialog. A resulting IllegalStateException is only logged.
     */
    private void hideLoadingDialog() {
        try {
            loadingDialogFragment.dismiss();
        } catch (IllegalStateException e) {
            LogUtil.error(TAG, "hideLoadingDialog error");
        }
    }

    /**
     * Sets no click handler, so the handler last stored on the shared fragment stays in effect for
     * its buttons.
     */
    private void showConnectNetTipDialog() {
        if (msgDialogFragment.isAdded()) {
            return;
        }
        msgDialogFragment.setIconResId(0);
        msgDialogFragment.setCancelable(false);
        msgDialogFragment.setShowCancel(false);
        msgDialogFragment.setTitle(activity.getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(activity.getString(R.string.ysai_connect_tip));
        // Not cancelable and has no cancel button, so it closes only through its confirm button.
        msgDialogFragment.show(activity.getSupportFragmentManager(), TAG);
    }
}
