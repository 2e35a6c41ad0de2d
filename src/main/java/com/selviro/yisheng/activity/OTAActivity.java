/*
 * Lets the user compare a connected earbud's firmware with the version the server reports,
 * download the firmware file in the background, and run an over-the-air upgrade with on-screen
 * progress. initData asks the presenter for product info and reads the current version from one of
 * two Bluetooth stacks, chosen by Address.PID. postProductInfoSucc compares the versions, enables
 * the upgrade button, starts the download and prepares OTAManager. Confirming the popup runs
 * clickStartUpdate, and the OTA starts only after both the download and the user's confirmation,
 * coordinated through the isDownload and isOtaProcessing flags. Upgrade callbacks update the UI
 * and the type state, and unRegisterSomething cancels and releases the manager.
 */
package com.selviro.yisheng.activity;

import android.Manifest;
import android.util.Log;
import android.view.View;

import com.blankj.utilcode.util.PathUtils;
import com.bluetrum.devicemanager.DefaultDeviceCommManager;
import com.google.gson.Gson;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.jieli.bluetooth.bean.response.ADVInfoResponse;
import com.jieli.bluetooth.impl.rcsp.RCSPController;
import com.jieli.bluetooth.tool.DeviceStatusManager;
import com.jieli.jl_bt_ota.interfaces.IUpgradeCallback;
import com.jieli.jl_bt_ota.model.base.BaseError;
import com.jieli.jl_http.util.HandlerUtil;
import com.selviro.yisheng.R;
import com.selviro.yisheng.base.Address;
import com.selviro.yisheng.base.BaseActivity;
import com.selviro.yisheng.base.Constant;
import com.selviro.yisheng.bean.UpgradeInfoBean;
import com.selviro.yisheng.contract.OTAContract;
import com.selviro.yisheng.databinding.ActivityOtaactivityBinding;
import com.selviro.yisheng.presenter.OTAPresenter;
import com.selviro.yisheng.util.FileUtil;
import com.selviro.yisheng.util.LogUtil;
import com.selviro.yisheng.util.MyUtil;
import com.selviro.yisheng.util.ToastUtil;
import com.selviro.yisheng.weight.BLEDeviceManager;
import com.selviro.yisheng.weight.OTAManager;
import com.selviro.yisheng.weight.PopReset;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class OTAActivity extends BaseActivity<OTAPresenter, ActivityOtaactivityBinding> implements View.OnClickListener, OTAContract.View {

    /**
     * Storage permissions requested in postProductInfoSucc before the firmware download.
     */
    private static final String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private OTAPresenter otaPresenter;

    /**
     * Server firmware version with its dots removed and parsed as an int, e.g. "1.2.3" becomes
     * 123; the confirm dialog shows it in this form.
     */
    private int otaVersion;//OTA 版本
    private PopReset popReset;
    private int type = 0;//0初始 1升级中 3升级失败 4升级完成
    private String currentVersionName = "";//当前版本

    private OTAManager mOTAManager;
    /**
     * Set when the user confirms before the file has finished downloading; the download thread
     * then starts the OTA itself and clears the flag, so only one of the two paths starts it.
     */
    protected boolean isOtaProcessing = false;
    /**
     * Written by the download thread after the file is complete, read by clickStartUpdate on the
     * UI thread.
     */
    private boolean isDownload = false;
    /**
     * Runs the upgrade checks, then dismisses the popup whether or not they pass.
     */
    PopReset.OnPopClick popClick = new PopReset.OnPopClick() {
        @Override
        public void onClick() {//点击开始升级按钮
            clickStartUpdate();
            popReset.dismiss();
        }
    };

    @Override
    public ActivityOtaactivityBinding getViewBinding() {
        return ActivityOtaactivityBinding.inflate(getLayoutInflater());
    }

    @Override
    public OTAPresenter getPresenter() {
        return super.getPresenter();
    }

    @Override
    protected void initData() {
        otaPresenter = new OTAPresenter(this);
        otaPresenter.attachView(this, this);
        // The product id is prefixed with "000" before the request; the answer arrives in
        // postProductInfoSucc or postProductInfoFail.
        otaPresenter.postProductInfo("000" + Address.currentSelectDevice.getPid());
        // For these PID values the version comes from the Bluetrum manager's firmware version
        // number; for any other PID it comes from the RCSP device info. If the manager is null,
        // currentVersionName keeps its "" default.
        if (Address.PID == 4 || Address.PID == 5 || Address.PID ==7 || Address.PID ==8 || Address.PID ==10) {
            DefaultDeviceCommManager defaultDeviceCommManager = BLEDeviceManager.getInstance().getDefaultDeviceCommManager();
            if (defaultDeviceCommManager != null) {
                currentVersionName = String.valueOf(defaultDeviceCommManager.getDeviceFirmwareVersion().getValue());
            }
        } else {
            currentVersionName = RCSPController.getInstance().getDeviceInfo().getVersionName();
        }

        mViewBinding.ivBack.setOnClickListener(this);
        mViewBinding.tvUpgrade.setOnClickListener(this);
        // setOnClickListener makes the view clickable; it waits for the product info instead
        mViewBinding.tvUpgrade.setClickable(false);
    }

    /**
     * @desc : 初始化ota升级文件
     */
    private void initOtaFile() {
        LogUtil.e("---Ota升级 ", "初始化");
        // Creates a new manager on every call and points it at the same path that downloadFile
        // writes, so the two path strings must stay identical.
        mOTAManager = new OTAManager(context);
        mOTAManager.getBluetoothOption().setFirmwareFilePath(PathUtils.getAppDataPathExternalFirst() + "/ota" + "/update.ufw");
    }

    @Override
    public void showDataError(String errorMessage) {
        LogUtil.e("---showDataError ", errorMessage);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_upgrade:
                if (popReset == null) {
                    popReset = new PopReset(context);
                    popReset.setOnPopClick(popClick);
                }
                // The version in the dialog is the stripped int, e.g. 123 rather than "1.2.3".
                popReset.setInfo(getString(R.string.firmware_upgrade), getString(R.string.confirm_upgrade_to_version, otaVersion));
                popReset.setButton(getString(R.string.cancel), getString(R.string.confirm));
                popReset.showPopupWindow();
                break;

        }
    }

    /***
     * @desc : 开始升级
     */
    private void clickStartUpdate() {
        // The guards run in order and the first failing one shows its toast and returns, leaving
        // type and the button unchanged.
        if (!RCSPController.getInstance().isDeviceConnected()) {
            ToastUtil.showShort(getString(R.string.device_not_connected));
            return;
        }
        ADVInfoResponse advInfo = DeviceStatusManager.getInstance().getAdvInfo(RCSPController.getInstance().getUsingDevice());
        // Both earbuds must report a quantity above zero; a missing adv info blocks the upgrade
        // the same way.
        if (advInfo == null || advInfo.getLeftDeviceQuantity() <= 0 || advInfo.getRightDeviceQuantity() <= 0) {
            ToastUtil.showShort(getString(R.string.dual_ear_mode_required));
            LogUtil.e(getString(R.string.click_upgrade), getString(R.string.dual_ear_mode_required));
            return;
        }
        // Each earbud needs a battery value of at least 30, so 29 on either side stops here.
        if (Address.currentSelectDevice.getLeftBattery() < 30 || Address.currentSelectDevice.getRightBattery() < 30) {
            ToastUtil.showShort(getString(R.string.low_battery));
            return;
        }
        if (MyUtil.checkMusicPlay(context) || MyUtil.checkIsCall(context)) {
            ToastUtil.showShort(getString(R.string.stop_all_operations));
            return;
        }
        // checkType moves state 0 or 3 to 1 and disables the button; in state 4 it calls finish,
        // and the lines below still run.
        checkType();
        isOtaProcessing = true;
        //固件已下载则直接开始，否则等下载完成后开始
        if (isDownload) {
            isOtaProcessing = false;
            HandlerUtil.postDelayed(() -> {
                Address.IS_OTA = true;
                mOTAManager.startOTA(mIUpgradeCallback);
                LogUtil.e("-- 开始OTA", "clickStartUpdate");
                mViewBinding.rlProgress.setVisibility(View.VISIBLE);
            }, 500);
        }

    }

    /**
     * Maps the stored type to the button's state before an upgrade attempt; type 1 leaves
     * everything as it is.
     */
    private void checkType() {
        switch (type) {
            case 0:
            case 3: //升级失败
                type = 1;
                mViewBinding.tvUpgrade.setText(getString(R.string.upgrading));
                mViewBinding.tvUpgrade.setClickable(false);
                mViewBinding.tvUpgrade.setSelected(false);
                break;
            case 1: //升级中
                break;
            case 4: //升级成功
                finish();
                break;
        }
    }


    @Override
    public void showContentView() {

    }

    @Override
    public void unRegisterSomething() {
        super.unRegisterSomething();
        // Clears the global OTA flag, and cancels any OTA still running before releasing the
        // manager.
        Address.IS_OTA = false;
        if (mOTAManager != null) {
            LogUtil.e("升级 释放 ", "");
            if (mOTAManager.isOTA()) {
                mOTAManager.cancelOTA();
            }
            mOTAManager.release();
        }
    }

    @Override
    public void postProductInfoSucc(UpgradeInfoBean upgradeInfoBean) {
        LogUtil.e("---产品信息 ", new Gson().toJson(upgradeInfoBean));
        // Example: "1.2.3" becomes "123", so otaVersion is 123; a version that is not numeric once
        // the dots are removed makes parseInt throw.
        String firmwareVersion = upgradeInfoBean.getFirmwareVersion().replace(".", "");
        otaVersion = Integer.parseInt(firmwareVersion);
        Log.e("---转换后版本 ", firmwareVersion + " " + otaVersion);
        // Strips the "V_0." prefix and then the dots, e.g. "V_0.1.2" gives "12"; a name without
        // the prefix only loses its dots.
        String currentVersionDigits = currentVersionName.replace("V_0.", "").replace(".", "");

        // Example: 123 > 12 enables the upgrade. An equal or lower server version shows the
        // latest-version text and leaves the button disabled.
        if (otaVersion > Integer.parseInt(currentVersionDigits)) {
            Constant.isCanUpgrade = true;
            mViewBinding.tvUpgradeVersion.setText(getString(R.string.new_version_available));
            mViewBinding.tvUpgrade.setClickable(true);
            mViewBinding.tvUpgrade.setSelected(true);
        } else {
            Constant.isCanUpgrade = false;
            mViewBinding.tvUpgradeVersion.setText(getString(R.string.latest_version));
        }
        mViewBinding.tvUpgradeTitle.setText(getString(R.string.yivoice_prefix) + currentVersionName);
        // The download starts whether permission is granted or denied, and even when no upgrade is
        // available. Both branches take only the first firmware entry and return when the list is
        // null or empty.
        XXPermissions.with(this).permission(permissions).request(new OnPermission() {
            @Override
            public void hasPermission(List<String> granted, boolean all) {
                if (upgradeInfoBean.getFirmwareList() == null || upgradeInfoBean.getFirmwareList().size() == 0)
                    return;
                LogUtil.e("--请开启权限", "有权限");
                LogUtil.e("--开始下载", upgradeInfoBean.getFirmwareList().get(0).getUrl());
                downloadFile(upgradeInfoBean.getFirmwareList().get(0).getUrl());
            }

            @Override
            public void noPermission(List<String> denied, boolean quick) {
                ToastUtil.showShort(getString(R.string.please_enable_permission));
                LogUtil.e("--请开启权限", "无权限");
                if (upgradeInfoBean.getFirmwareList() == null || upgradeInfoBean.getFirmwareList().size() == 0)
                    return;
                downloadFile(upgradeInfoBean.getFirmwareList().get(0).getUrl());
            }
        });
        mViewBinding.tvUpgrade.setClickable(Constant.isCanUpgrade);
        mViewBinding.tvUpgrade.setSelected(Constant.isCanUpgrade);
        // OTAManager exists only when an upgrade is possible, which is also the only case in which
        // the button is clickable.
        if (Constant.isCanUpgrade) {
            initOtaFile();
        }
    }

    @Override
    public void postProductInfoFail(String msg) {
        LogUtil.e("--postProductInfoFail", msg);
    }

    /**
     * @desc : 下载固件
     */
    private void downloadFile(String url) {
        // Runs off the UI thread. If createFile returns false, nothing is downloaded and the UI is
        // not changed.
        new Thread(() -> {
            URL httpUrl;
            String destFileDir = PathUtils.getAppDataPathExternalFirst() + "/" + "ota";
            String destFileName = "update" + ".ufw";
            boolean createFile = FileUtil.createFile(destFileDir, destFileName);
            LogUtil.e("---升级 开始下载 ", createFile + "");
            if (createFile) {
                try {
                    httpUrl = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) httpUrl.openConnection();
                    conn.setRequestMethod("GET");
                    conn.connect();
                    // Writes to the path initOtaFile gives OTAManager, replacing any earlier file
                    // there.
                    FileOutputStream fos = new FileOutputStream(new File(PathUtils.getAppDataPathExternalFirst() + "/ota" + "/update.ufw"));
                    InputStream is = conn.getInputStream();
                    int len;
                    byte[] bt = new byte[1024];
                    // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                    while ((len = is.read(bt)) > 0) {
                        fos.write(bt, 0, len);
                    }
                    fos.close();
                    is.close();
                    LogUtil.e("---升级  下载固件 ", "成功 " + PathUtils.getAppDataPathExternalFirst() + "/ota" + "/update.ufw");
                    // Set only after both streams are closed, so a start triggered by this flag
                    // sees a complete file.
                    isDownload = true;
                    //用户已点击升级则下载完成后开始
                    if (isOtaProcessing) {
                        isOtaProcessing = false;
                        HandlerUtil.postDelayed(() -> {
                            Address.IS_OTA = true;
                            mOTAManager.startOTA(mIUpgradeCallback);
                            LogUtil.e("---开始OTA ", " 执行");
                            mViewBinding.rlProgress.setVisibility(View.VISIBLE);
                        }, 500);
                    }


                } catch (Exception e) {
                    LogUtil.e("---升级 下载固件 ", "失败 " + e.getMessage());
                    e.printStackTrace();
                    isOtaProcessing = false;
                    runOnUiThread(() -> {
                        mViewBinding.tvUpgrade.setText(getString(R.string.upgrade_failed));
                        mViewBinding.tvUpgrade.setClickable(false);
                        mViewBinding.tvUpgrade.setSelected(false);
                    });
                }
            }


        }).start();
    }

    /**
     * OTA升级回调监听
     */
    private final IUpgradeCallback mIUpgradeCallback = new IUpgradeCallback() {
        @Override
        public void onStartOTA() {
            LogUtil.e("---升级 ", "onStartOTA");

            //OTA开始回调
        }

        @Override
        public void onNeedReconnect(String addr, boolean isNewReconnectWay) {
            //OTA过程需要重连
            LogUtil.e("---升级 ", "需要重连addr:" + addr + " isNewReconnectWay:" + isNewReconnectWay);

        }

        @Override
        public void onProgress(int type, float progress) {
            //OTA升级中进度回调，type为0时不更新进度
            LogUtil.e("---升级 ", "onProgress type:" + type + " progress:" + progress);
            if (type != 0) {
                // Floors the progress and caps it at 100, e.g. 99.7 gives 99 and 100.4 gives 100.
                int progressInt = (int) Math.floor(progress);
                progressInt = progressInt > 100 ? 100 : progressInt;
                mViewBinding.pbUpgrade.setProgress(progressInt);
                mViewBinding.tvProgress.setText(progressInt + "%");
            }
        }

        @Override
        public void onStopOTA() {
            //OTA升级停止，即升级成功
            LogUtil.e("---升级 ", "onStopOTA：complete");
            // Type 4 makes the next checkType call finish the activity.
            type = 4;
            Address.IS_OTA = false;
            mViewBinding.tvUpgrade.setText(getString(R.string.upgrade_complete));

        }

        @Override
        public void onCancelOTA() {
            //OTA升级取消
            LogUtil.e("---升级 ", "onCancelOTA");
            Address.IS_OTA = false;

            mViewBinding.tvUpgrade.setText(getString(R.string.cancel_upgrade));
        }

        @Override
        public void onError(BaseError error) {
            //OTA升级 错误回调
            LogUtil.e("---升级 ", "onError," + error.getCode() + " " + error.toString());
            mViewBinding.tvUpgrade.setText(getString(R.string.upgrade_failed));
            mViewBinding.tvProgressError.setVisibility(View.VISIBLE);

            // Type 3 lets checkType treat the next attempt like a fresh start.
            type = 3;

        }
    };


}
