/*
 * Shows the selected earbuds' battery, name and noise-control mode, lets the user switch that
 * mode, and opens the control, EQ and more screens. Two device channels feed it. RCSP state
 * arrives through a DeviceInfoListener registered with ListenerManager. A DefaultDeviceCommManager
 * from BLEDeviceManager supplies power, work-mode and EQ LiveData, which are observed forever
 * after a short delay. Mode changes go out over the comm manager for some Address.PID values and
 * over RCSP for the rest. onDestroy undoes the listener, the pending delayed post and the
 * observers, so initView and onDestroy must stay paired.
 */
package com.selviro.yisheng.fragment;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.lifecycle.Observer;

import com.blankj.utilcode.util.LogUtils;
import com.bluetrum.devicemanager.DefaultDeviceCommManager;
import com.bluetrum.devicemanager.DeviceCommManager;
import com.bluetrum.devicemanager.cmd.Request;
import com.bluetrum.devicemanager.cmd.request.AncModeRequest;
import com.bluetrum.devicemanager.cmd.request.DeviceInfoRequest;
import com.bluetrum.devicemanager.models.DevicePower;
import com.bluetrum.devicemanager.models.RemoteEqSetting;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.VoiceMode;
import com.jieli.bluetooth.bean.device.voice.VolumeInfo;
import com.jieli.bluetooth.bean.response.ADVInfoResponse;
import com.jieli.bluetooth.impl.rcsp.RCSPController;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback;
import com.jieli.bluetooth.utils.BluetoothUtil;
import com.selviro.yisheng.R;
import com.selviro.yisheng.activity.EQSettingActivity;
import com.selviro.yisheng.activity.HeadphoneControlActivity;
import com.selviro.yisheng.activity.MoreActivity;
import com.selviro.yisheng.base.Address;
import com.selviro.yisheng.base.BaseFragment;
import com.selviro.yisheng.base.BasePresenterI;
import com.selviro.yisheng.base.Constant;
import com.selviro.yisheng.databinding.FragmentHeadsetBinding;
import com.selviro.yisheng.util.SharePreferencesUtil;
import com.selviro.yisheng.weight.BLEDeviceManager;
import com.selviro.yisheng.weight.ListenerManager;

import java.util.List;

public class HeadsetFragment extends BaseFragment<BasePresenterI, FragmentHeadsetBinding> implements View.OnClickListener {

    /**
     * Singleton controller set in initView; checkMode and changeDeviceInfo read it, so neither may
     * run before initView.
     */
    private RCSPController rcspController;
    /**
     * Entry matching the last looked-up mode; currentVoiceMode fills it only for the ON mode, and
     * checkMode resets it to null before each search.
     */
    private VoiceMode voiceMode = null;
    /**
     * First delivered by the allVoiceMode callback, then replaced by the controller's device-info
     * list on every tap that takes the RCSP path.
     */
    private List<VoiceMode> voiceModeList;
    /**
     * Kept in a field so onDestroy removes the observers from the same manager; it stays null when
     * BLEDeviceManager has no manager.
     */
    private DefaultDeviceCommManager defaultDeviceCommManager;

    @Override
    public FragmentHeadsetBinding getViewBinding() {
        return FragmentHeadsetBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        // The listener is set before the RCSP queries go out, and those queries pass null
        // callbacks, so device-info and voice-mode results reach this screen only through this
        // listener.
        ListenerManager.getInstance().setDeviceInfoListener(deviceInfoListener);
        //音量和降噪是否支持
        rcspController = RCSPController.getInstance();
        rcspController.getDeviceSettingsInfo(rcspController.getUsingDevice(), -1, null);
        rcspController.getAllVoiceModes(rcspController.getUsingDevice(), null);
        rcspController.getCurrentVoiceMode(rcspController.getUsingDevice(), null);

        // The ANC row is hidden for PIDs 4, 5, 6, 7, 8, 10 and 11 and shown for every other value,
        // including 9 and 12.
        if (Address.PID == 4 || Address.PID == 5 || Address.PID == 6 || Address.PID == 7 || Address.PID == 8 || Address.PID == 10 || Address.PID == 11) {
            mViewBinding.rlAnc.setVisibility(View.GONE);
        } else {
            mViewBinding.rlAnc.setVisibility(View.VISIBLE);
        }
        // With no selected device the method stops here, so the picture, every click listener and
        // initDeviceData are skipped and no button responds.
        if (Address.currentSelectDevice == null) return;
        // The device's own pid is checked first for 1 and 2, and only then Address.PID. For
        // example, pid 3 with Address.PID 10 gives add_device_clip, while Address.PID 3 or any
        // other unlisted value falls through to home_devices100.
        mViewBinding.ivBg2.setImageResource(
                Address.currentSelectDevice.getPid() == 1 ? R.mipmap.home_device :
                        Address.currentSelectDevice.getPid() == 2 ? R.mipmap.home_device900 :
                                Address.PID == 4 ? R.mipmap.img_deivce_920 :
                                        Address.PID == 5 || Address.PID == 10 ? R.mipmap.add_device_clip :
                                                Address.PID == 6 ? R.mipmap.ic_device_s200 :
                                                        Address.PID == 7 ? R.mipmap.device_s200pro :
                                                                Address.PID == 8 ? R.mipmap.ic_device :
                                                                        Address.PID == 9 ? R.mipmap.ic_device_free6 :
                                                                                Address.PID == 11 ? R.mipmap.add_device_s80ultra :
                                                                                        Address.PID == 12 ? R.mipmap.ic_device_free7 : R.mipmap.home_devices100);

        // The close button starts selected until currentVoiceMode or a tap says otherwise.
        mViewBinding.ivClose.setSelected(true);
        mViewBinding.ivBack.setOnClickListener(this);
        mViewBinding.ivDnoise.setOnClickListener(this);
        mViewBinding.ivClose.setOnClickListener(this);
        mViewBinding.ivTransparent.setOnClickListener(this);
        mViewBinding.llEqMode.setOnClickListener(this);
        mViewBinding.llHeadphoneControl.setOnClickListener(this);
        mViewBinding.llMore.setOnClickListener(this);
        initDeviceData();
    }

    private void initDeviceData() {
        defaultDeviceCommManager = BLEDeviceManager.getInstance().getDefaultDeviceCommManager();
        // With no manager, no requests are sent and no observers are added; onDestroy then skips
        // their removal.
        if (defaultDeviceCommManager == null) {
            return;
        }
        // The requests have no callbacks, so their answers come back only through the LiveData
        // observed below. The block runs 100 ms later on the main thread. If the fragment is
        // destroyed first, onDestroy's removeCallbacksAndMessages cancels it, and no observer is
        // ever added.
        handler.postDelayed(() -> {
            defaultDeviceCommManager.sendRequest(DeviceInfoRequest.simpleInfoRequest().requireDevicePower());
            defaultDeviceCommManager.sendRequest(DeviceInfoRequest.simpleInfoRequest().requireWorkMode());
            defaultDeviceCommManager.sendRequest(DeviceInfoRequest.simpleInfoRequest().requireEqSettings());
            defaultDeviceCommManager.sendRequest(DeviceInfoRequest.simpleInfoRequest().requireKeySettings());

            // observeForever is not tied to a lifecycle, so these three observers stay attached
            // until onDestroy removes them.
            defaultDeviceCommManager.getDevicePower().observeForever(powerObserver);
            defaultDeviceCommManager.getDeviceWorkMode().observeForever(workModeObserver);
            defaultDeviceCommManager.getDeviceEqSetting().observeForever(eqObserver);
        }, 100);
    }

    /**
     * Bound to the main looper so the delayed block, and with it the observer registration, runs
     * on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Percentages are written first and then overridden per side. For example, left at 80 and not
     * charging shows "80%" with progress 80. Left at 80 while charging, or left at 0, shows
     * battery_empty with progress 0.
     */
    Observer<DevicePower> powerObserver = devicePower -> {
        if (devicePower == null) return;

        mViewBinding.tvLeftBattery.setText(devicePower.getLeftSidePower().getPowerLevel() + "%");
        mViewBinding.tvRightBattery.setText(devicePower.getRightSidePower().getPowerLevel() + "%");

        mViewBinding.pbBatteryLeft.setProgress(devicePower.getLeftSidePower().getPowerLevel());
        mViewBinding.pbBatteryRight.setProgress(devicePower.getRightSidePower().getPowerLevel());

        if (devicePower.getLeftSidePower().isCharging() || devicePower.getLeftSidePower().getPowerLevel() == 0) {
            mViewBinding.tvLeftBattery.setText(getString(R.string.battery_empty));
            mViewBinding.pbBatteryLeft.setProgress(0);
        }
        if (devicePower.getRightSidePower().isCharging() || devicePower.getRightSidePower().getPowerLevel() == 0) {
            mViewBinding.tvRightBattery.setText(getString(R.string.battery_empty));
            mViewBinding.pbBatteryRight.setProgress(0);
        }
    };


    Observer<Byte> workModeObserver = deviceWorkMode -> {
        if (deviceWorkMode == null) return;

        // A byte of 1 stores 2; any other non-null value, such as 0 or 3, stores 1 in the shared
        // static Constant.WORK_MODE.
        Constant.WORK_MODE = deviceWorkMode == 1 ? 2 : 1;
    };

    Observer<RemoteEqSetting> eqObserver = remoteEqSetting -> {
        if (remoteEqSetting == null) return;

        // A reported mode of 6 never overwrites the stored preference: with 2 saved, a report of 6
        // keeps 2, while a report of 3 stores 3. The read falls back to 0 when nothing is saved.
        int model = new SharePreferencesUtil().getInt(getContext(), "eq_mode", 0);
        if (remoteEqSetting.getMode() == 6) {
            new SharePreferencesUtil().putInt(getContext(), "eq_mode", model);
        } else {
            new SharePreferencesUtil().putInt(getContext(), "eq_mode", remoteEqSetting.getMode());
        }
    };


    ListenerManager.DeviceInfoListener deviceInfoListener = new ListenerManager.DeviceInfoListener() {
        @Override
        public void deviceInfoChange(ADVInfoResponse device) {
            // Updates for devices other than the selected one are dropped inside changeDeviceInfo.
            changeDeviceInfo(device);
        }

        @Override
        public void allVoiceMode(List<VoiceMode> voiceModeList) {
            // Kept for currentVoiceMode's lookup until checkMode replaces it.
            HeadsetFragment.this.voiceModeList = voiceModeList;
        }

        @Override
        public void currentVoiceMode(int mode) {
            //设置模式
            Log.e("---当前降噪模式 ", mode + "");
            // Exactly one button is selected when mode equals one of the three constants. Any
            // other value leaves all three unselected with their _nor images, the same rule
            // checkMode applies.
            mViewBinding.ivDnoise.setSelected(mode == Constant.NoiseMode.ON);
            mViewBinding.ivClose.setSelected(mode == Constant.NoiseMode.OFF);
            mViewBinding.ivTransparent.setSelected(mode == Constant.NoiseMode.TRANSPARENCY);
            mViewBinding.ivDnoise.setImageResource(mode == Constant.NoiseMode.ON ? 0 : R.mipmap.denoise_nor);
            mViewBinding.ivClose.setImageResource(mode == Constant.NoiseMode.OFF ? 0 : R.mipmap.close_nor);
            mViewBinding.ivTransparent.setImageResource(mode == Constant.NoiseMode.TRANSPARENCY ? 0 : R.mipmap.transparent_nor);

            // The lookup needs the list from allVoiceMode. Only the ON mode caches its matching
            // entry; other modes leave voiceMode as it was.
            if (voiceModeList == null) return;
            if (mode == Constant.NoiseMode.ON) {
                for (VoiceMode voiceModel : voiceModeList) {
                    if (voiceModel.getMode() == mode) {
                        voiceMode = voiceModel;
                        Log.e("---当前深度 ", voiceMode.getLeftCurVal() + " ");
                        break;
                    }
                }
            }
        }

        @Override
        public void volumeChange(VolumeInfo volume) {

        }
    };

    /**
     * Applied only while the selected device is the RCSP device in use. Same battery rule as the
     * power observer: charging or 0 overrides the percentage with battery_empty and zero
     * progress. The name changes only when the device reports one.
     */
    private void changeDeviceInfo(ADVInfoResponse device) {
        Log.e("---数据改变 ", device.toString());
        // A null selected device, or a selected MAC that is not the controller's device in use,
        // makes the whole update a no-op.
        if (Address.currentSelectDevice == null || !rcspController.isUsingDevice(BluetoothUtil.getRemoteDevice(Address.currentSelectDevice.getMac()))) return;
        mViewBinding.tvLeftBattery.setText(device.getLeftDeviceQuantity() + "%");
        mViewBinding.tvRightBattery.setText(device.getRightDeviceQuantity() + "%");

        mViewBinding.pbBatteryLeft.setProgress(device.getLeftDeviceQuantity());
        mViewBinding.pbBatteryRight.setProgress(device.getRightDeviceQuantity());

        if (device.isLeftCharging() || device.getLeftDeviceQuantity() == 0) {
            mViewBinding.tvLeftBattery.setText(getString(R.string.battery_empty));
            mViewBinding.pbBatteryLeft.setProgress(0);
        }
        if (device.isRightCharging() || device.getRightDeviceQuantity() == 0) {
            mViewBinding.tvRightBattery.setText(getString(R.string.battery_empty));
            mViewBinding.pbBatteryRight.setProgress(0);
        }
        if (device.getDeviceName() != null) {
            mViewBinding.tvName.setText(device.getDeviceName());
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public void showDataError(String errorState) {

    }

    @Override
    public void showContentView() {

    }

    @Override
    public void onClick(View v) {
        // Ids without a case fall through and do nothing.
        switch (v.getId()) {
            case R.id.iv_back:
                // This closes the host activity, not just this fragment.
                getActivity().finish();
                break;
            case R.id.ll_headphone_control:
                startActivity(HeadphoneControlActivity.class);
                break;
            case R.id.ll_eq_mode:
                startActivity(EQSettingActivity.class);
                break;
            case R.id.ll_more:
                startActivity(MoreActivity.class);
                break;
            case R.id.iv_dnoise:
                //降噪
                checkMode(Constant.NoiseMode.ON);
                break;
            case R.id.iv_close:
                //关闭
                checkMode(Constant.NoiseMode.OFF);
                break;
            case R.id.iv_transparent:
                //通透
                checkMode(Constant.NoiseMode.TRANSPARENCY);
                break;
        }
    }

    private void checkMode(int model) {
        // The buttons change before anything is sent. The callbacks below only log, so the shown
        // selection stays as tapped on timeout, failure or a missing manager.
        mViewBinding.ivDnoise.setSelected(model == Constant.NoiseMode.ON);
        mViewBinding.ivClose.setSelected(model == Constant.NoiseMode.OFF);
        mViewBinding.ivTransparent.setSelected(model == Constant.NoiseMode.TRANSPARENCY);
        mViewBinding.ivDnoise.setImageResource(model == Constant.NoiseMode.ON ? 0 : R.mipmap.denoise_nor);
        mViewBinding.ivClose.setImageResource(model == Constant.NoiseMode.OFF ? 0 : R.mipmap.close_nor);
        mViewBinding.ivTransparent.setImageResource(model == Constant.NoiseMode.TRANSPARENCY ? 0 : R.mipmap.transparent_nor);

        // The mode constant is narrowed to a byte for the request payload.
        AncModeRequest request = new AncModeRequest((byte) model);

        // PIDs 4, 5, 7 and 8 use the comm manager; every other value takes the RCSP branch.
        if (Address.PID == 4 || Address.PID == 5 || Address.PID == 7 || Address.PID == 8) {
            DefaultDeviceCommManager defaultDeviceCommManager = BLEDeviceManager.getInstance().getDefaultDeviceCommManager();
            if (defaultDeviceCommManager != null) {
                defaultDeviceCommManager.sendRequest(request, new DeviceCommManager.RequestCallback() {
                    @Override
                    public void onComplete(Request request, Object o) {
                        LogUtils.d("123", "设置ANC完成", request.getPayload());
                    }

                    @Override
                    public void onTimeout(Request request) {
                        Log.i("123", "onTimeout: ");
                    }
                });
            }
        } else {
            // The list is re-read from the controller's device info at tap time. voiceMode is
            // cleared so an entry from an earlier lookup can't be sent for a different mode.
            voiceModeList = rcspController.getDeviceInfo().getVoiceModeList();
            voiceMode = null;
            if (voiceModeList != null) {
                for (VoiceMode voiceModes : voiceModeList) {
                    Log.e("---对比", model + " " + voiceModes.toString());
                    if (voiceModes.getMode() == model) {
                        voiceMode = voiceModes;
                        break;
                    }
                }
            }
            // Returns when no mode in the list matches the tapped mode.
            if (voiceMode == null) {
                return;
            }
            // The matched entry goes to the controller's device in use; success and failure are
            // only logged.
            rcspController.setCurrentVoiceMode(rcspController.getUsingDevice(), voiceMode, new OnRcspActionCallback<Boolean>() {
                @Override
                public void onSuccess(BluetoothDevice device, Boolean message) {
                    Log.e("---切换成功 ", "");
                }

                @Override
                public void onError(BluetoothDevice device, BaseError error) {
                    Log.e("---切换失败 ", error.toString());
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The name is refreshed from the selected device on every resume; changeDeviceInfo may
        // later replace it with the name the device reports.
        if (Address.currentSelectDevice != null) {
            mViewBinding.tvName.setText(Address.currentSelectDevice.getName());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the listener and the pending post first keeps callbacks and the delayed block
        // from touching a destroyed view.
        ListenerManager.getInstance().setDeviceInfoListener(null);
        handler.removeCallbacksAndMessages(null);
        if (defaultDeviceCommManager == null) {
            return;
        }
        //unregister
        defaultDeviceCommManager.getDevicePower().removeObserver(powerObserver);
        defaultDeviceCommManager.getDeviceWorkMode().removeObserver(workModeObserver);
        defaultDeviceCommManager.getDeviceEqSetting().removeObserver(eqObserver);
    }
}
