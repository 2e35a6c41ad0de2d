/*
 * Lists the Bluetooth devices saved as JSON under the "device_list" preference, starts connections
 * to those the system already has connected, and lets the user open, connect, delete or add
 * devices. Each reload goes through getDeviceList, which is called from onResume and from the
 * ListenerManager state listener and runs debounced on the UI thread. A device's pid picks one of
 * two link paths: pids 4, 5, 7, 8, 10 and 11 go through BLEDeviceManager and BluetrumDevice, and
 * every other pid goes through RCSPController. The static fields in Address (PID, BLE_CONNECT,
 * currentSelectDevice) are read and written here, so the last device tapped or matched decides
 * what the timer's poll checks. A 15-second CountDownTimer watches a Bluetrum connection started
 * by a tap and shows a timeout toast unless it is cancelled first.
 */
package com.selviro.yisheng.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.blankj.utilcode.util.LogUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.jieli.bluetooth.impl.rcsp.RCSPController;
import com.jieli.bluetooth.utils.BluetoothUtil;
import com.tencent.bugly.crashreport.CrashReport;
import com.selviro.yisheng.Application;
import com.selviro.yisheng.R;
import com.selviro.yisheng.adapter.DeviceListAdapter;
import com.selviro.yisheng.base.Address;
import com.selviro.yisheng.base.BaseActivity;
import com.selviro.yisheng.base.BasePresenterI;
import com.selviro.yisheng.bean.DeviceInfoBean;
import com.selviro.yisheng.databinding.ActivityDeviceListBinding;
import com.selviro.yisheng.util.SharePreferencesUtil;
import com.selviro.yisheng.util.ToastUtil;
import com.selviro.yisheng.weight.BLEDeviceManager;
import com.selviro.yisheng.weight.BluetrumDevice;
import com.selviro.yisheng.weight.ListenerManager;
import com.selviro.yisheng.weight.LoadingDialog;
import com.selviro.yisheng.weight.PopReset;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DeviceListActivity extends BaseActivity<BasePresenterI, ActivityDeviceListBinding> implements View.OnClickListener {
    /**
     * Chosen when SDK_INT is at least Build.VERSION_CODES.S (API 31), both for the permission
     * check and for the request in addDevice.
     */
    private static String[] PERMISSIONS_ANDROID_12 = {
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_ADVERTISE,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };
    /**
     * Chosen below API 31, where location permissions are requested instead of the Bluetooth
     * runtime permissions.
     */
    private static String[] PERMISSIONS_LEGACY = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };

    /**
     * Replaced by a new list each time saved JSON is parsed, and handed back to the adapter
     * through setList after every change, so the adapter and this field refer to the same rows.
     */
    private ArrayList<DeviceInfoBean> deviceListBeanArrayList;
    private DeviceListAdapter deviceListAdapter;
    /**
     * One popup is shared by the delete confirmation and the add-device prompt; each use sets its
     * own text and click handler before showing it.
     */
    private PopReset popReset;
    private LoadingDialog dialog;

    private static final long RECONNECT_DEBOUNCE_MS = 1000L;
    /**
     * Starting at 0 means the first load always runs, because the current time minus 0 is far more
     * than 1000 ms.
     */
    private long lastReconnectTime = 0L;


    @Override
    public ActivityDeviceListBinding getViewBinding() {
        return ActivityDeviceListBinding.inflate(getLayoutInflater());
    }

    @Override
    public void showContentView() {

    }

    @Override
    public void showDataError(String errorMessage) {

    }

    @Override
    protected void initData() {
        super.initData();

        // Privacy consent is recorded for the map and location SDKs before
        // SDKInitializer.initialize runs, and the coordinate type is set to BD09LL after
        // initialization.
        SDKInitializer.setAgreePrivacy(Application.getAppContext(), true);
        LocationClient.setAgreePrivacy(true);
        SDKInitializer.initialize(Application.getAppContext());
        SDKInitializer.setCoordType(CoordType.BD09LL);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);


        // The listener field is already built when initData runs, because field initializers run
        // when the activity is constructed; onDestroy clears it again.
        ListenerManager.getInstance().setDeviceStateListener(stateListener);
        deviceListBeanArrayList = new ArrayList<>();
        deviceListAdapter = new DeviceListAdapter(R.layout.item_device_list);
        deviceListAdapter.setList(deviceListBeanArrayList);
        mViewBinding.rvDeviceList.setLayoutManager(new LinearLayoutManager(this));
        mViewBinding.rvDeviceList.setAdapter(deviceListAdapter);
        deviceListAdapter.setOnItemClickListener(onItemClickListener);
        deviceListAdapter.setOnItemLongClickListener(onItemLongClickListener);

        mViewBinding.ivSetting.setOnClickListener(this);
        mViewBinding.tvAddDevice.setOnClickListener(this);
    }

    /**
     * Refreshes every visible row on the UI thread and then reloads the saved list, except while
     * Address.PID is 11; the reload itself is still subject to the 1000 ms debounce.
     */
    ListenerManager.DeviceStateListener stateListener = new ListenerManager.DeviceStateListener() {
        @Override
        public void stateChange() {
            runOnUiThread(() -> deviceListAdapter.notifyDataSetChanged());
            if (Address.PID == 11) {
                // PID 11 devices skip the list reload
            } else {
                getDeviceList();
            }
        }

    };


    @Override
    protected void onResume() {
        super.onResume();
        Log.e("---onResume ", "");

        getDeviceList();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops any pending tick or timeout callback from touching the dialog and views
        // after the activity is gone.
        countDownTimer.cancel();
        ListenerManager.getInstance().setDeviceStateListener(null);
        super.onDestroy();
    }


    /**
     * Parses the saved list and, when Bluetooth exists and no BLE link is flagged, matches each
     * system-connected device against the saved MACs and starts a connection by pid. An empty
     * preference clears the list instead, and in every case the empty-state view is shown only
     * when no rows remain.
     */
    private void getDeviceList() {
        runOnUiThread(() -> {
            long now = System.currentTimeMillis();
            // Calls within 1000 ms of the last run that got this far are dropped. For example,
            // onResume at t=0 and stateChange at t=400 load once; a call at t=1200 loads again. The
            // timestamp is only touched on the UI thread.
            if (now - lastReconnectTime < RECONNECT_DEBOUNCE_MS) {
                return;
            }
            lastReconnectTime = now;

            String deviceListJson = new SharePreferencesUtil().getString(context, "device_list", "");
            if (!TextUtils.isEmpty(deviceListJson)) {
                Type type = new TypeToken<ArrayList<DeviceInfoBean>>() {
                }.getType();
                // The parsed list replaces the field, so any earlier list object is no longer
                // shown once setList runs.
                deviceListBeanArrayList = new Gson().fromJson(deviceListJson, type);
                if (deviceListAdapter != null) {
                    deviceListAdapter.setList(deviceListBeanArrayList);
                }
                /** 自动连接设备 */
                if (BluetoothAdapter.getDefaultAdapter() != null && !Address.BLE_CONNECT) {
                    //监听系统是否连接
                    List<BluetoothDevice> systemConnectedBtDeviceList = BluetoothUtil.getSystemConnectedBtDeviceList();
                    for (BluetoothDevice device : systemConnectedBtDeviceList) {
                        Log.e("---系统已连接设备 ", device.getAddress());
                        for (int i = 0; i < deviceListBeanArrayList.size(); i++) {
                            Log.e("---自动连接 " + i, deviceListBeanArrayList.get(i).getMac());
                            if (device.getAddress().equals(deviceListBeanArrayList.get(i).getMac())) {
                                // Each match overwrites Address.PID and starts its own connection,
                                // so if two saved devices are system-connected, PID ends as the
                                // pid of the later match in the loop order.
                                Address.PID = deviceListBeanArrayList.get(i).getPid();
                                //如果设备列表有对应的设备  调用对应的连接方式 连接设备
                                if (Address.PID == 4
                                        || Address.PID == 5
                                        || Address.PID == 7
                                        || Address.PID == 8
                                        || Address.PID == 10
                                        || Address.PID == 11
                                ) {
                                    BluetrumDevice bluetrumDevice = BLEDeviceManager.getInstance().initBluetrumDevice(BLEDeviceManager.getInstance().getDevice(deviceListBeanArrayList.get(i).getMac()));
                                    bluetrumDevice.connect();
                                } else {
                                    RCSPController.getInstance().connectDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceListBeanArrayList.get(i).getMac()));
                                }
                            }
                        }
                    }


                } else {
                    /** 监听系统是否连接 */
                    List<BluetoothDevice> systemConnectedBtDeviceList = BluetoothUtil.getSystemConnectedBtDeviceList();
                    for (BluetoothDevice device : systemConnectedBtDeviceList) {
                        for (int i = 0; i < deviceListBeanArrayList.size(); i++) {
                            if (device.getAddress().equals(deviceListBeanArrayList.get(i).getMac())) {
                                Address.PID = deviceListBeanArrayList.get(i).getPid();
                            }
                        }
                    }


                }
            } else {
                // Clears the current list in place so that rows deleted from storage elsewhere
                // also disappear from the screen.
                deviceListBeanArrayList.clear();
                deviceListAdapter.setList(deviceListBeanArrayList);
            }

            mViewBinding.noDeviceLl.setVisibility(deviceListBeanArrayList.size() == 0 ? View.VISIBLE : View.GONE);
        });
    }

    OnItemLongClickListener onItemLongClickListener = new OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
            if (popReset == null) {
                popReset = new PopReset(context);
            }
            // Setting the handler here replaces any handler left over from the add-device prompt,
            // so confirming on this popup deletes the pressed row.
            popReset.setInfo("删除设备", "确认删除此设备吗？");
            popReset.setOnPopClick(() -> {
                popReset.dismiss();
                // The row is looked up by the position captured at long-press time, when the user
                // confirms.
                DeviceInfoBean dataBean = deviceListBeanArrayList.get(position);

                int pid = dataBean.getPid();
                switch (pid) {
                    case 4:
                    case 5:
                    case 7:
                    case 8:
                    case 10:
                    case 11:
                        String mac = dataBean.getMac();
                        BluetrumDevice bluetrumDevice = BLEDeviceManager.getInstance().getBluetrumDevice(mac);
                        if (bluetrumDevice != null) {
                            bluetrumDevice.release();
                        }
                        // For Bluetrum pids the device is released, disconnected and then dropped
                        // from BLEDeviceManager so the manager no longer tracks that MAC; other
                        // pids skip this and rely only on the RCSP check below.
                        BLEDeviceManager.getInstance().disconnect(mac);
                        BLEDeviceManager.getInstance().removeDevice(mac);
                        break;
                }

                deviceListBeanArrayList.remove(position);
                deviceListAdapter.setList(deviceListBeanArrayList);
                // Writing the shortened list back stops the next getDeviceList call from restoring
                // the deleted row.
                new SharePreferencesUtil().putString(context, "device_list", new Gson().toJson(deviceListBeanArrayList));

                //断开连接
                if (Address.BLE_CONNECT && RCSPController.getInstance().isUsingDevice(BluetoothUtil.getRemoteDevice(dataBean.getMac()))) {
                    RCSPController.getInstance().disconnectDevice(RCSPController.getInstance().getUsingDevice());
                }
                // Only shows the empty view; hiding it again is left to getDeviceList.
                if (deviceListBeanArrayList.isEmpty()) {
                    mViewBinding.noDeviceLl.setVisibility(View.VISIBLE);
                }
            });
            popReset.showPopupWindow();

            return true;
        }
    };

    OnItemClickListener onItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
            LogUtils.e("----当前选择 ", new Gson().toJson(deviceListBeanArrayList.get(position)));


            // What happens next depends on the tapped row: its pid picks the link to check or
            // start, and a connected row opens the dashboard as the selected device.
            DeviceInfoBean dataBean = deviceListBeanArrayList.get(position);
            Address.PID = dataBean.getPid();

            if (Address.PID == 4
                    || Address.PID == 5
                    || Address.PID == 7
                    || Address.PID == 8
                    || Address.PID == 10
                    || Address.PID == 11
            ) {
                BluetrumDevice bluetrumDevice = BLEDeviceManager.getInstance().getBluetrumDevice(dataBean.getMac());

                // An already-connected Bluetrum device opens MainActivity at once. Otherwise a
                // loading dialog and the 15-second timer start before connect is called, and the
                // timer's ticks decide when the dialog closes.
                if (bluetrumDevice != null && bluetrumDevice.isConnected()) {
                    Address.currentSelectDevice = dataBean;
                    startActivity(MainActivity.class);
                } else {
                    Address.currentSelectDevice = dataBean;
                    dialog = new LoadingDialog(context);
                    dialog.show();
                    countDownTimer.start();
                    BLEDeviceManager.getInstance().initBluetrumDevice(BLEDeviceManager.getInstance().getDevice(dataBean.getMac())).connect();
                }
            } else {
                // The RCSP path opens MainActivity only if this MAC is the device in use;
                // otherwise it only starts a connection, with no dialog or timer.
                if (RCSPController.getInstance().isUsingDevice(BluetoothUtil.getRemoteDevice(dataBean.getMac()))) {
                    Address.currentSelectDevice = dataBean;
                    startActivity(MainActivity.class);
                } else {
                    RCSPController.getInstance().connectDevice(BluetoothUtil.getRemoteDevice(dataBean.getMac()));
                }
            }

        }
    };

    /**
     * Runs 15 000 ms with a tick every 1000 ms, which gives about 15 polls. A successful poll
     * cancels it, and otherwise onFinish reports a timeout.
     */
    CountDownTimer countDownTimer = new CountDownTimer(15 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Bluetrum-path PIDs (4, 5, 7, 8, 10 and 11, as in the tap's branch) are polled for
            // connection here. For other PIDs only the timeout toast happens.
            if (Address.PID != 4 && Address.PID != 5 && Address.PID != 7 && Address.PID != 8 && Address.PID != 10 && Address.PID != 11) return;
            if (Address.currentSelectDevice == null) return;
            // The manager's no-argument lookup is used here, not a lookup by currentSelectDevice's
            // MAC.
            BluetrumDevice bluetrumDevice = BLEDeviceManager.getInstance().getBluetrumDevice();

            if (bluetrumDevice == null) {
                return;
            }

            if (bluetrumDevice.isConnected()) {
                // Signals a state change through ListenerManager before the timer is cancelled and
                // the dialog closed. The dialog is not null here, because the timer is only
                // started after the tap path creates it.
                ListenerManager.getInstance().setStateChange();

                countDownTimer.cancel();
                dialog.dismiss();

                // Refreshes only the row whose MAC matches the selected device and stops at the
                // first match.
                for (int i = 0; i < deviceListBeanArrayList.size(); i++) {
                    if (deviceListBeanArrayList.get(i).getMac().equals(Address.currentSelectDevice.getMac())) {
                        deviceListAdapter.notifyItemChanged(i);
                        return;
                    }
                }
            }
        }

        @Override
        public void onFinish() {
            // The dialog is only created by the tap path, so it may still be null here.
            if (dialog != null) {
                dialog.dismiss();
            }
            ToastUtil.showShort("连接超时");
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_setting:
                startActivity(SettingActivity.class);
                break;
            case R.id.tv_add_device:

                Log.e("当前版本 ", Build.VERSION.SDK_INT + "");

                // When every permission for this SDK level is already held, addDevice runs
                // directly. Otherwise an explanation popup is shown first, and its confirm button
                // leads into the same request.
                if (XXPermissions.hasPermission(context, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PERMISSIONS_ANDROID_12 : PERMISSIONS_LEGACY)) {
                    addDevice();
                } else {
                    if (popReset == null) {
                        popReset = new PopReset(context);
                    }
                    popReset.setInfo("提示", "添加设备需要您打开蓝牙、定位服务，并允许APP申请的蓝牙、定位等权限。");

                    popReset.setOnPopClick(new PopReset.OnPopClick() {
                        @Override
                        public void onClick() {
                            popReset.dismiss();
                            // Clearing the field makes the next long press build a new popup
                            // instead of reusing this one.
                            popReset = null;
                            addDevice();
                        }

                    });

                    popReset.showPopupWindow();
                }
                break;
        }
    }


    /**
     * Requests the permission set that matches the SDK level. The granted callback opens
     * SearchDeviceActivity only if the default Bluetooth adapter is enabled and otherwise shows a
     * toast, and a denial shows a toast asking the user to turn the permissions on.
     */
    private void addDevice() {
        XXPermissions.with(this)
                .permission(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PERMISSIONS_ANDROID_12 : PERMISSIONS_LEGACY)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                            ToastUtil.showShort("蓝牙未开启");
                            return;
                        }
                        startActivity(SearchDeviceActivity.class);
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        ToastUtil.showShort("请开启权限");
                    }
                });

    }
}
