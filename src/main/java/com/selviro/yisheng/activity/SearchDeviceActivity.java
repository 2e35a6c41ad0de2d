/*
 * Scans for BLE devices, lists them, and connects to the tapped one while a 15-second timer
 * watches for the result. BLEDeviceManager delivers scan results through bleListener, which swaps
 * in the list backing the adapter. A tap stops the scan, shows a LoadingDialog, starts the timer,
 * stores the device's PID in Address.PID and picks a connection route by PID. onTick checks once a
 * second whether that route has connected, connectFail cancels the timer, and onFinish reports a
 * timeout. unRegisterSomething stops the scan, detaches the listener if it is still this one, and
 * closes the dialog and timer.
 */
package com.selviro.yisheng.activity;

import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.jieli.bluetooth.impl.rcsp.RCSPController;
import com.jieli.bluetooth.tool.DeviceAddrManager;
import com.selviro.yisheng.R;
import com.selviro.yisheng.adapter.DeviceListAdapter;
import com.selviro.yisheng.base.Address;
import com.selviro.yisheng.base.BaseActivity;
import com.selviro.yisheng.base.BasePresenterI;
import com.selviro.yisheng.bean.DeviceInfoBean;
import com.selviro.yisheng.databinding.ActivitySearchDeviceBinding;
import com.selviro.yisheng.util.ToastUtil;
import com.selviro.yisheng.weight.BLEDeviceManager;
import com.selviro.yisheng.weight.BluetrumDevice;
import com.selviro.yisheng.weight.ListenerManager;
import com.selviro.yisheng.weight.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.libpag.PAGFile;

public class SearchDeviceActivity extends BaseActivity<BasePresenterI, ActivitySearchDeviceBinding> implements View.OnClickListener {

    private PAGFile pagFile;

    private List<DeviceInfoBean> deviceListBeanArrayList;
    private DeviceListAdapter deviceListAdapter;

    @Override
    public ActivitySearchDeviceBinding getViewBinding() {
        return ActivitySearchDeviceBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initData() {
        // The animation is loaded from assets here and started in onResume, so it resumes each
        // time the screen returns.
        pagFile = PAGFile.Load(getAssets(), "search_device.pag");
        mViewBinding.pagAnim.setComposition(pagFile);

        deviceListBeanArrayList = new ArrayList<>();

        deviceListAdapter =  new DeviceListAdapter(R.layout.item_search_device_list);
        deviceListAdapter.setList(deviceListBeanArrayList);

        mViewBinding.rvDeviceList.setLayoutManager(new LinearLayoutManager(this));

        mViewBinding.rvDeviceList.setAdapter(deviceListAdapter);

        deviceListAdapter.setOnItemClickListener(onItemClickListener);

        startSearch();

        mViewBinding.ivBack.setOnClickListener(this);
    }

    /**
     * CountDownTimer delivers its first tick through the main-thread handler, so it runs after
     * this method has set Address.PID and selectedDevice, even though start() is called first.
     */
    OnItemClickListener onItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int position) {
            BLEDeviceManager.getInstance().stopSearch();
            // A new dialog is made on every tap, and the field always points at the latest one for
            // the timer and failure paths.
            dialog = new LoadingDialog(context);

            dialog.show();

            countDownTimer.start();

            Log.e("---连接 ",deviceListBeanArrayList.get(position).getMac());

            //连接
            Address.PID = deviceListBeanArrayList.get(position).getPid();

            selectedDevice = deviceListBeanArrayList.get(position);

            // 记录用户的连接方式
            DeviceAddrManager.getInstance().saveDeviceConnectWay(deviceListBeanArrayList.get(position).getMac(), 1);

            // PIDs 4, 5, 7, 8, 10 and 11 connect through a Bluetrum device built from the scanned
            // BluetoothDevice; every other PID goes through RCSPController. Both look the device
            // up by MAC in BLEDeviceManager.
            if (Address.PID==4 || Address.PID==5 || Address.PID==7 || Address.PID==8 || Address.PID==10 || Address.PID==11){
                BLEDeviceManager.getInstance().initBluetrumDevice(BLEDeviceManager.getInstance().getDevice(selectedDevice.getMac())).connect();
            }else {
                RCSPController.getInstance().connectDevice(BLEDeviceManager.getInstance().getDevice(deviceListBeanArrayList.get(position).getMac()));
            }
        }
    };

    /**
     * 搜索蓝牙
     */
    private void startSearch() {
        // The listener is registered before search starts, so the first batch of results is not
        // missed.
        BLEDeviceManager.getInstance().setOnBLEListener(bleListener);
        BLEDeviceManager.getInstance().search();
    }

    BLEDeviceManager.onBLEListener bleListener = new BLEDeviceManager.onBLEListener() {
        @Override
        public void search(List<DeviceInfoBean> devices) {

            // The field is replaced with the manager's list rather than copied into, so later tap
            // positions index the most recent scan result.
            deviceListBeanArrayList = devices;

            deviceListAdapter.setList(deviceListBeanArrayList);
        }

        @Override
        public void connectFail() {
            Log.e("---连接失败 ","");
            // Cancelling here keeps onFinish from also showing the timeout toast after a failure.
            countDownTimer.cancel();
            if (dialog!=null){
                dialog.dismiss();
            }
            ToastUtil.showShort("连接失败");
        }

        @Override
        public void connectSucc(BleGattProfile mGattProfile) {

        }
    };

    @Override
    public void showDataError(String errorMsg) {

    }

    @Override
    public void showContentView() {

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mViewBinding.pagAnim.setRepeatCount(0);//0：循环播放 其他：指定次数
        mViewBinding.pagAnim.play();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private LoadingDialog dialog;
    private DeviceInfoBean selectedDevice;

    /**
     * 15000 ms total at a 1000 ms interval gives about fifteen connection checks before onFinish
     * reports a timeout.
     */
    CountDownTimer countDownTimer = new CountDownTimer(15000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Bluetrum-path PIDs are polled here. An RCSP connection of the tapped device only
            // closes the dialog, since BaseActivity opens the device list for it.
            if (Address.PID==4 || Address.PID==5 || Address.PID==7 || Address.PID==8 || Address.PID==10 || Address.PID==11){
                BluetrumDevice bluetrumDevice = BLEDeviceManager.getInstance().getBluetrumDevice();
                if (bluetrumDevice!=null && bluetrumDevice.isConnected()){
                    // On success this opens the device list, notifies listeners, stops the
                    // timer and closes the dialog.
                    startActivity(DeviceListActivity.class);
                    ListenerManager.getInstance().setStateChange();
                    countDownTimer.cancel();
                    dialog.dismiss();
                }
            } else if (RCSPController.getInstance().isUsingDevice(BLEDeviceManager.getInstance().getDevice(selectedDevice.getMac()))) {
                dialog.dismiss();
                countDownTimer.cancel();
            }
        }

        @Override
        public void onFinish() {
            // The dialog may still be null if the timer finishes without a tap, hence the check.
            if (dialog!=null){
                dialog.dismiss();
            }
            ToastUtil.showShort("连接超时");
        }
    };

    @Override
    public void unRegisterSomething() {
        super.unRegisterSomething();
        mViewBinding.pagAnim.flush();
        BLEDeviceManager.getInstance().stopSearch();
        // The listener is cleared only if it is still this screen's, so a listener registered by a
        // later screen is left in place.
        if (BLEDeviceManager.getInstance().onBLEListener == bleListener) {
            BLEDeviceManager.getInstance().setOnBLEListener(null);
        }

        if (dialog!=null){
            dialog.dismiss();
        }
        // Cancelling the timer stops later ticks from opening DeviceListActivity or touching the
        // dialog after teardown.
        if (countDownTimer!=null){
            countDownTimer.cancel();
        }
    }
}
