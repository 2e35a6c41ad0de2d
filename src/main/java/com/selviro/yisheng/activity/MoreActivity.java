/*
 * Hosts the connected headset's settings: a play-mode switch, renaming, and links to the OTA,
 * find-headset and reset screens. Two device protocols are served. Product ids 4, 5, 7, 8, 10 and
 * 11 go through the shared DefaultDeviceCommManager from BLEDeviceManager, and every other id goes
 * through the RCSPController singleton. The switch state lives in the static Constant.WORK_MODE (2
 * for game, 1 otherwise); initData shows it at once and, when a comm manager exists, keeps it in
 * step with the mode the device reports. A rename updates the selected device object and its saved
 * record, at once on the first protocol and only after a confirmed success on the second.
 */
package com.selviro.yisheng.activity;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.bluetrum.devicemanager.DefaultDeviceCommManager;
import com.bluetrum.devicemanager.cmd.request.BluetoothNameRequest;
import com.bluetrum.devicemanager.cmd.request.WorkModeRequest;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.impl.rcsp.RCSPController;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback;
import com.suke.widget.SwitchButton;
import com.selviro.yisheng.R;
import com.selviro.yisheng.base.Address;
import com.selviro.yisheng.base.BaseActivity;
import com.selviro.yisheng.base.BasePresenterI;
import com.selviro.yisheng.base.Constant;
import com.selviro.yisheng.bean.DeviceInfoBean;
import com.selviro.yisheng.databinding.ActivityMoreBinding;
import com.selviro.yisheng.util.SharePreferencesUtil;
import com.selviro.yisheng.util.ToastUtil;
import com.selviro.yisheng.weight.BLEDeviceManager;
import com.selviro.yisheng.weight.PopSetName;

import java.io.UnsupportedEncodingException;

/**
 * Device settings screen with rename, play mode, OTA, find-headset and reset entries.
 */
public class MoreActivity extends BaseActivity<BasePresenterI, ActivityMoreBinding> implements View.OnClickListener {
    /**
     * Built on the first rename tap and reused after that.
     */
    private PopSetName popSetName;
    private RCSPController rcspController;

    /**
     * Runs the delayed steps of initData on the main thread, and onDestroy clears it so none of
     * them runs after the screen is gone.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Fetched once in initData and may be null, in which case no work-mode updates are observed.
     */
    private DefaultDeviceCommManager defaultDeviceCommManager;

    @Override
    public ActivityMoreBinding getViewBinding() {
        return ActivityMoreBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initData() {
        rcspController = RCSPController.getInstance();
        mViewBinding.sbPlayMode.setChecked(Constant.WORK_MODE == 2);//游戏模式
        defaultDeviceCommManager = BLEDeviceManager.getInstance().getDefaultDeviceCommManager();
        // Observation of the device's mode begins 100 ms after initData, on the main thread.
        handler.postDelayed(() -> {
            if (defaultDeviceCommManager == null) return; // RCSP headsets report through onDeviceSettingsInfo
            defaultDeviceCommManager.getDeviceWorkMode().observe(MoreActivity.this, result -> {
                if (result == null) {
                    return;
                }
                // The listener is detached while the switch is set from the device's value, so
                // this sync does not send a work-mode request back to the device. It is reattached
                // 500 ms later.
                mViewBinding.sbPlayMode.setOnCheckedChangeListener(null);
                // Device value 1 maps to game mode (2), and any other value, such as 0, maps to 1.
                Constant.WORK_MODE = result == 1 ? 2 : 1;
                mViewBinding.sbPlayMode.setChecked(Constant.WORK_MODE == 2);//游戏模式
                handler.postDelayed(() -> {
                    mViewBinding.sbPlayMode.setOnCheckedChangeListener(checkedChangeListener);//播放模式按钮
                }, 500);
            });
        }, 100);

        mViewBinding.ivBack.setOnClickListener(this);
        mViewBinding.llRename.setOnClickListener(this);
        mViewBinding.sbPlayMode.setOnCheckedChangeListener(checkedChangeListener);
        mViewBinding.llOta.setOnClickListener(this);
        mViewBinding.llFindHeadset.setOnClickListener(this);
        mViewBinding.llReset.setOnClickListener(this);

        // Product ids 4 through 12 hide the OTA entry, and it stays visible for all others.
        if (Address.PID == 4 || Address.PID == 5 || Address.PID == 6 || Address.PID == 7
                || Address.PID == 8 || Address.PID == 9 || Address.PID == 10 || Address.PID == 11 || Address.PID == 12) {
            mViewBinding.llOta.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_ota:
                startActivity(OTAActivity.class);
                break;
            case R.id.ll_find_headset:
                startActivity(FindHeadsetActivity.class);
                break;
            case R.id.ll_reset:
                startActivity(ResetActivity.class);
                break;
            case R.id.ll_rename:
                if (popSetName == null) {
                    popSetName = new PopSetName(this);
                    popSetName.setOnPopClick(onPopClick);
                }
                // setInfo runs after every show, so the title and hint are set each time the popup
                // opens.
                popSetName.showPopupWindow();
                popSetName.setInfo("修改设备名", "请输入设备名");
                break;
        }
    }

    /**
     * 播放模式按钮-监听
     */
    SwitchButton.OnCheckedChangeListener checkedChangeListener = (view, isChecked) -> {
        // The new mode is recorded before sending, whether or not the device accepts it.
        Constant.WORK_MODE = isChecked ? 2 : 1;


        // This id set selects the DefaultDeviceCommManager protocol; 6, 9, 12 and every unlisted
        // id go to RCSP.
        if (Address.PID == 4 || Address.PID == 5 || Address.PID == 7
                || Address.PID == 8 || Address.PID == 10 || Address.PID == 11) {
            DefaultDeviceCommManager defaultDeviceCommManager = BLEDeviceManager.getInstance().getDefaultDeviceCommManager();
            // With no manager, the choice is kept only in Constant.WORK_MODE.
            if (defaultDeviceCommManager != null) {
                // 0: long range mode, 1: game mode (low latency)
                Byte mode = (byte) (Constant.WORK_MODE == 2 ? 1 : 0);
                WorkModeRequest workModeRequest = new WorkModeRequest(mode);
                defaultDeviceCommManager.sendRequest(workModeRequest);
            }
        } else {
            // RCSP setting 5 takes one byte, 0x02 when checked and 0x01 when not; no callback is
            // given, so the outcome is not observed here.
            RCSPController.getInstance().modifyDeviceSettingsInfo(RCSPController.getInstance().getUsingDevice(), 5,
                    new byte[]{(byte) (isChecked ? 0x02 : 0x01)}, null);
        }

    };

    PopSetName.OnPopClick onPopClick = new PopSetName.OnPopClick() {
        @Override
        public void onClick(String content) {
            popSetName.dismiss();

            if (Address.PID == 4 || Address.PID == 5 || Address.PID == 7
                    || Address.PID == 8 || Address.PID == 10 || Address.PID == 11) {
                DefaultDeviceCommManager defaultDeviceCommManager = BLEDeviceManager.getInstance().getDefaultDeviceCommManager();
                if (defaultDeviceCommManager != null) {

                    BluetoothNameRequest nameRequest = new BluetoothNameRequest(content);

                    // The local name and saved record change before the request is sent, without
                    // waiting for the device to confirm. With no manager, nothing changes at all.
                    Address.currentSelectDevice.setName(content);
                    saveName(content);

                    defaultDeviceCommManager.sendRequest(nameRequest);
                }
            } else {
                // The name goes out as UTF-8 bytes, and the local copies change only in onSuccess,
                // while onError shows the message as a toast.
                try {
                    // 1: bluetooth name setting
                    rcspController.modifyDeviceSettingsInfo(rcspController.getUsingDevice(), 1,
                            content.getBytes("UTF-8"), new OnRcspActionCallback<Integer>() {
                                @Override
                                public void onSuccess(BluetoothDevice device, Integer msg) {
                                    Address.currentSelectDevice.setName(content);
                                    saveName(content);
                                }

                                @Override
                                public void onError(BluetoothDevice device, BaseError error) {
                                    ToastUtil.showShort(error.getMessage());
                                }
                            });
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is always supported on the Java platform, so this branch is not
                    // expected to run.
                    throw new RuntimeException(e);
                }
            }
        }
    };

    /**
     * Writes the new name into the saved record of the selected device, so its other saved fields
     * (last place, connect time) stay. A device with no saved record is not added.
     */
    private void saveName(String name) {
        // Looks up the record by the selected device's MAC, so Address.currentSelectDevice must be
        // set.
        DeviceInfoBean saved = new SharePreferencesUtil().getDevice(context, Address.currentSelectDevice.getMac());
        if (saved != null) {
            saved.setName(name);
            new SharePreferencesUtil().addDevice(context, saved);
        }
    }

    @Override
    public void showContentView() {

    }

    @Override
    public void showDataError(String errorMessage) {

    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback, including the delayed observer setup and
        // the 500 ms listener reattach.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
