/*
 * Scans for nearby Bluetooth LE devices, connects to them through the BluetoothClient library, and
 * also runs classic Bluetrum device sessions keyed by MAC address. A scan reads each
 * advertisement's manufacturer data, keeps only matching records, derives a MAC string and a pid
 * from it, and reports a growing, deduplicated list to onBLEListener. connect() registers a status
 * listener that opens a separate GATT link when the library reports status 16. System ACL
 * broadcasts, registered in init, drive onConnected and onDisConnected. These look up the saved
 * device list, set Address.PID, and start a Bluetrum session and a 15-second polling timer. State
 * is shared through static Address fields and through the device and comm-manager maps.
 */
package com.selviro.yisheng.weight;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.blankj.utilcode.util.ActivityUtils;
import com.bluetrum.devicemanager.DefaultDeviceCommManager;
import com.bluetrum.devicemanager.DeviceCommManager;
import com.bluetrum.devicemanager.cmd.payloadhandler.MtuPayloadHandler;
import com.bluetrum.devicemanager.cmd.request.DeviceInfoRequest;
import com.bluetrum.devicemanager.models.ABDevice;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.selviro.ai.util.LogUtil;
import com.selviro.yisheng.Application;
import com.selviro.yisheng.activity.DeviceListActivity;
import com.selviro.yisheng.base.Address;
import com.selviro.yisheng.bean.DeviceInfoBean;
import com.selviro.yisheng.util.ByteUtil;
import com.selviro.yisheng.util.LocationUtils;
import com.selviro.yisheng.util.SharePreferencesUtil;

import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Process-wide singleton. The private constructor calls init, so the client, the connect options
 * and the ACL receiver are all set up on the first getInstance call.
 */
public class BLEDeviceManager {
    /**
     * Must be set before search or connect runs, because scan and connect callbacks call it
     * without a null check.
     */
    public onBLEListener onBLEListener;

    /**
     * Holds the devices found by the current scan. search() clears it, and the same instance is
     * handed to the listener on every addition.
     */
    public List<DeviceInfoBean> list;

    private BluetoothClient mClient;

    private Context mContext;

    /**
     * Replaced by the parsed saved list on every ACL connect broadcast.
     */
    private ArrayList<DeviceInfoBean> deviceListBeanArrayList;

    /**
     * The extra GATT link opened on status 16. Any previous link is closed before it is replaced,
     * so at most one is held here.
     */
    private BluetoothGatt bluetoothGatt;

    public int progress;


    /**
     * Declared volatile so that the double-checked locking in getInstance never hands another
     * thread a partly built instance.
     */
    private static volatile BLEDeviceManager instance;

    public static BLEDeviceManager getInstance() {
        if (instance == null) {
            synchronized (BLEDeviceManager.class) {
                if (instance == null) {
                    instance = new BLEDeviceManager();
                }
            }
        }
        return instance;
    }

    /**
     * Does nothing for a null context. Status 16 and 32 handling depends on the options and the
     * receiver set here.
     */
    public void init(Context context) {
        if (context == null) return;
        mContext = context;
        mClient = new BluetoothClient(mContext);
        // Each connect gets 2 retries with a 3000 ms timeout, and service discovery gets 2 retries
        // with a 2000 ms timeout.
        options = new BleConnectOptions.Builder().setConnectRetry(2).setConnectTimeout(3000).setServiceDiscoverRetry(2).setServiceDiscoverTimeout(2000).build();

        // 注册广播接收
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        // The receiver only ever sees ACL connected and disconnected actions, which
        // dealConnectionReceive dispatches.
        context.registerReceiver(bluetoothReceiver, intentFilter);
    }


    /**
     * Starts a fresh scan. Results arrive asynchronously in onDeviceFounded, which appends only
     * new MACs and passes the whole list to onBLEListener each time.
     */
    public void search() {
        if (list == null) {
            list = new ArrayList<>();
        }
        list.clear();


        // The scan runs three BLE passes of 10000 ms each and then one 2000 ms pass.
        SearchRequest req = new SearchRequest.Builder().searchBluetoothLeDevice(10000, 3).searchBluetoothLeDevice(2000).build();
        mClient.search(req, new SearchResponse() {
            @Override
            public void onSearchStarted() {

            }

            @Override
            public void onDeviceFounded(SearchResult device) {
                // Advertisements whose name is the literal text "NULL" are dropped before their
                // scan record is parsed.
                if (device.getName().equals("NULL")) {
                    return;
                }
                //获得 BluetoothClassic 需要的mac 地址
                byte[] manufacturerData = getManufacturerData(device.scanRecord);
                // Records shorter than 15 bytes are rejected, because the code below reads indices
                // 2, 3, 7 and 9 through 14.
                if (manufacturerData == null || manufacturerData.length < 15) {
                    return;
                }


                Log.e("---解析编码 ", ByteUtil.byteToHexString(manufacturerData[2]) + " " + ByteUtil.byteToHexString(manufacturerData[3]));
                // Indices 2 and 3 follow the length and type bytes, so they are the first two
                // bytes after the type. They are compared as hex text using contains, not as
                // numeric bytes.
                if (ByteUtil.byteToHexString(manufacturerData[2]).contains("22") && ByteUtil.byteToHexString(manufacturerData[3]).contains("C7")) {
                    Log.e("---pid ", "" + manufacturerData[7]);
                    byte pid = manufacturerData[7];
                    Log.e("loge", "pid: " + pid);

                    StringBuffer stringBuffer = new StringBuffer();
                    // Each of the six bytes at indices 9 through 14 is XORed with 0xAD and
                    // appended as text from ByteUtil.hexBitwiseXOR.
                    for (int i = 9; i < 15; i++) {
                        byte b = manufacturerData[i];
                        byte c = (byte) 0xAD;
                        stringBuffer.append(ByteUtil.hexBitwiseXOR(b, c));
                    }
                    // First every " 0x" separator becomes a colon, then any remaining "0x" and
                    // spaces are stripped. receiveMacStr is the form used for comparison and
                    // storage.
                    String macStr = stringBuffer.toString().replace(" 0x", ":");
                    String receiveMacStr = macStr.replace("0x", "").replace(" ", "");

                    Log.e("---蓝牙地址 ", stringBuffer + " " + macStr + " " + receiveMacStr);


                    if (device.getName() != "NULL") {

                        // New entries are detected by comparing MAC strings. A device seen again
                        // in the same scan triggers no callback.
                        if (list.isEmpty()) {
                            list.add(new DeviceInfoBean(receiveMacStr, device.getName(), pid));
                            onBLEListener.search(list);
                        } else {
                            boolean isExisting = false;
                            for (int i = 0; i < list.size(); i++) {
                                if (receiveMacStr.equals(list.get(i).getMac())) {
                                    isExisting = true;
                                }
                            }
                            Log.e("loge", "isExisting: " + isExisting);
                            if (!isExisting) {
                                list.add(new DeviceInfoBean(receiveMacStr, device.getName(), pid));
                                onBLEListener.search(list);
                            }
                        }
                    }

                }


            }

            @Override
            public void onSearchStopped() {

            }

            @Override
            public void onSearchCanceled() {

            }
        });
    }

    // 返回 0xFF 类型的 AD 结构（从其长度字节起），遇到长度 0x00 停止解析
    private byte[] getManufacturerData(byte[] data) {
        byte[] manufacturerData = null;
        if (data == null) {
            return manufacturerData;
        }
        ByteBuffer buff = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        // Returns the manufacturer AD structure from its length byte to its end, wherever it sits
        // in the record, so the offsets used in search() index into that field (company id at 2-3).
        // Returns null for null input or when no 0xFF structure is found before a zero length.
        while (buff.remaining() > 2) {
            // The length byte counts the type byte plus the payload. A zero length ends parsing,
            // as the Chinese note above says.
            int length = buff.get() & 0xFF;
            if (length == 0) {
                break;
            }
            byte type = buff.get();
            switch (type) {
                case (byte) 0xFF:
                    // When several 0xFF structures appear, the last one wins. For the record 02 01
                    // 06 05 FF a b c d, the first structure is skipped to position 3. The second
                    // reads type 0xFF with position at 5, so it copies data[3..9), which is 05 FF
                    // a b c d.
                    manufacturerData = Arrays.copyOfRange(data, buff.position() - 2, Math.min(data.length, buff.position() + length - 1));
                    break;
                default:
                    break;
            }
            // Skips the remaining length minus 1 payload bytes, clamped to the buffer limit so a
            // truncated record ends the loop. Only single-byte reads happen here, so the
            // little-endian order has no effect.
            buff.position(Math.min(buff.limit(), buff.position() + length - 1));
        }
        return manufacturerData;
    }

    public void stopSearch() {
        if (mClient != null) {
            mClient.stopSearch();
        }
    }

    /**
     * Returns true only when the library's status for this MAC equals 2. mClient must already
     * exist.
     */
    public boolean isConnect(String mac) {
        int connectStatus = mClient.getConnectStatus(mac);
        Log.e("---连接状态 ", "" + connectStatus);
        return connectStatus == 2;
    }

    /**
     * Any running scan is stopped before connecting.
     */
    public void connect(String bleMAC) {
        stopSearch();
        Log.e("---尝试连接", "" + bleMAC);
        // The listener is registered before connecting, so status 16 and 32 updates for this MAC
        // reach mBleConnectStatusListener.
        mClient.registerConnectStatusListener(bleMAC, mBleConnectStatusListener);
        mClient.connect(bleMAC, options, (code, data) -> {
            // Code 0 is the only handled case. Together with the status-16 path, onBleConnect can
            // therefore be called twice for one connection.
            if (code == 0) {
                onBLEListener.connectSucc(data);
                Address.BLE_CONNECT = true;
                if (bleEventCallback != null) {
                    bleEventCallback.onBleConnect(bleMAC);
                }
            }
            Log.e("---code = " + code, "data = " + new Gson().toJson(data));
        });
    }


    /**
     * Also removes the status listener, so later status changes for this MAC are no longer handled
     * here.
     */
    public void disconnect(String bleMAC) {
        mClient.disconnect(bleMAC);
        mClient.unregisterConnectStatusListener(bleMAC, mBleConnectStatusListener);
    }


    private static final String TAG = "BLEDevice";


    private BleConnectOptions options;


    /**
     * Only statuses 16 and 32 are acted on. Every other status is logged and ignored.
     */
    private final BleConnectStatusListener mBleConnectStatusListener = new BleConnectStatusListener() {
        @Override
        public void onConnectStatusChanged(String mac, int status) {
            Log.e("---status ", status + " " + mac);
            if (status == 16) {
                // Status 16 is handled as connected. A second GATT link with autoConnect false is
                // opened, and the discovery callback is also invoked directly with GATT_SUCCESS, so
                // it runs both now and after the system's own discovery.
                if (bluetoothGatt != null) {
                    bluetoothGatt.close();
                }
                bluetoothGatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac).connectGatt(mContext, false, bluetoothGattCallback);
                bluetoothGattCallback.onServicesDiscovered(bluetoothGatt, BluetoothGatt.GATT_SUCCESS);
                // Address.MAC records the last MAC that reached status 16.
                Address.MAC = mac;
                Log.e("---连接成功", "");
                if (bleEventCallback != null) {
                    bleEventCallback.onBleConnect(mac);
                }
            } else if (status == 32) {
                // Status 32 is treated as a disconnect. onBLEListener is notified without a null
                // check, and BLE_CONNECT is cleared.
                Log.e("---连接断开", "");
                onBLEListener.connectFail();
                Address.BLE_CONNECT = false;
                if (bleEventCallback != null) {
                    bleEventCallback.onBleDisConnect();

                }
                // Address.MAC is cleared only while Address.IS_OTA is set.
                if (Address.IS_OTA) {
                    Address.MAC = "";
                }
            }
        }
    };

    private int num = 0;


    /**
     * Returns null until a status-16 event has opened the extra link.
     */
    public BluetoothGatt getDeviceGatt() {
        return bluetoothGatt;
    }

    public BluetoothDevice getDevice(String mac) {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
    }


    public void setOnBLEListener(onBLEListener onBLEListener) {
        this.onBLEListener = onBLEListener;
    }


    /**
     * Optional for connect and disconnect events, which check for null. onCharacteristicWrite
     * calls it without that check.
     */
    public bleEventCallback bleEventCallback;

    public void setBleEventCallback(bleEventCallback bleEventCallback) {
        this.bleEventCallback = bleEventCallback;
    }

    /**
     * search always receives the whole accumulated list, not just the newest device.
     */
    public interface onBLEListener {
        void search(List<DeviceInfoBean> list);

        void connectSucc(BleGattProfile data);

        void connectFail();
    }

    public interface bleEventCallback {
        void onBleConnect(String mac);

        void onBleDisConnect();

        /**
         * Receives the outcome of each characteristic write on the extra GATT link, together with
         * its UUIDs and the written bytes.
         */
        void stop(BluetoothGatt bluetoothGatt, UUID serviceUUID, UUID characteristicUUID, int status, byte[] value);
    }


    /**
     * Callback for the extra link opened in the status-16 branch, which also calls
     * onServicesDiscovered on it directly.
     */
    public BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            // Discovery is started only when the device is connected.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            Log.e("---当前MTU ", mtu + " " + status + " ");

        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            gatt.getService(UUID.fromString(Address.OTA_SERVICE_UUID));
        }


        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            super.onCharacteristicChanged(gatt, characteristic, value);
            Log.e("---onCharacteristicChanged ", value + " " + value.length);
        }


        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);


            // The service UUID is passed as null when the characteristic has no parent service.
            // The value is read back from the characteristic after the write.
            if (gatt != null && gatt.getDevice() != null && characteristic != null) {
                gatt.getDevice();
                UUID characteristicUuid = characteristic.getUuid();
                UUID serviceUuid = null;
                BluetoothGattService service = characteristic.getService();
                if (service != null) {
                    serviceUuid = service.getUuid();
                }
                byte[] writeData = characteristic.getValue();
                bleEventCallback.stop(gatt, serviceUuid, characteristicUuid, status, writeData);
            }


        }
    };


    /**
     * Runs for up to 15 s and ticks once per second. It is started from onConnected and cancels
     * itself once the selected Bluetrum device reports connected. If that never happens, onFinish
     * does nothing.
     */
    CountDownTimer countDownTimer = new CountDownTimer(1000 * 15, 1000L) {
        @Override
        public void onTick(long l) {
            // Polling happens only for PIDs 4, 5, 7, 8 and 10, or for PID 11 when a device is
            // selected.
            if (Address.PID == 4 || Address.PID == 5 || Address.PID == 7 || Address.PID == 8 || Address.PID == 10 || (Address.PID == 11 && (Address.currentSelectDevice != null))) {

                BluetrumDevice bluetrumDevice = getInstance().getBluetrumDevice();
                if (bluetrumDevice != null && bluetrumDevice.isConnected()) {
                    ListenerManager.getInstance().setStateChange();
                    // Cancelling after the first connected tick means setStateChange fires only
                    // once per timer run.
                    countDownTimer.cancel();
                }
            }
        }

        @Override
        public void onFinish() {
        }
    };


    /**
     * Every method has an empty body, so subclasses override only the events they need. Within
     * this class, only onSppConnection is dispatched, through notifySppConnection.
     */
    public abstract static class IDeviceEventListener {

        /**
         * SPP连接状态变化
         *
         * @param device 设备
         * @param state  状态
         */
        public void onSppConnection(BluetrumDevice device, int state) {
        }

        /**
         * 设备信息改变
         *
         * @param type       设备信息改变的类型
         * @param deviceInfo 更新信息后的设备
         */
        public void onDeviceInfoChange(DeviceInfoType type, DeviceInfo deviceInfo) {
        }

        /**
         * 连接状态改变
         *
         * @param deviceInfo 设备
         * @param state      连接状态
         */
        public void onConnectionChange(DeviceInfo deviceInfo, int state) {
        }

        /**
         * 设备列表变化
         *
         * @param deviceInfoList 最新的表
         */
        public void onDeviceListChange(List<DeviceInfo> deviceInfoList) {
        }

        /**
         * 当前设备的变化
         *
         * @param deviceInfo 当前的当前设备
         */
        public void onCurrentDeviceChange(DeviceInfo deviceInfo) {
        }

    }

    private class BluetoothReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            dealConnectionReceive(intent);
        }
    }

    private final BluetoothReceiver bluetoothReceiver = new BluetoothReceiver();


    /**
     * Both actions pass the EXTRA_DEVICE device on to the matching handler.
     */
    private void dealConnectionReceive(Intent intent) {
        String action = intent.getAction();


        if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
            // 处理SPP连接，开关等
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            onConnected(device);
        } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
            // 处理SPP连接，开关等
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            onDisConnected(device);
        }
    }


    /**
     * Uses the saved JSON list under "device_list". An empty or absent string does nothing.
     */
    private void onConnected(BluetoothDevice device) {
        String deviceListStr = new SharePreferencesUtil().getString(mContext, "device_list", "");
        if (!TextUtils.isEmpty(deviceListStr)) {
            Type type = new TypeToken<ArrayList<DeviceInfoBean>>() {
            }.getType();
            deviceListBeanArrayList = new Gson().fromJson(deviceListStr, type);
            for (DeviceInfoBean deviceInfoBean : deviceListBeanArrayList) {
                // Address.PID is set from every entry whose MAC matches the system device address,
                // even entries with other PIDs.
                if (deviceInfoBean.getMac().equals(device.getAddress())) {
                    Address.PID = deviceInfoBean.getPid();
                    // For PIDs 4, 5, 7, 8 and 10, the polling timer starts, a fresh Bluetrum
                    // session is built and connected, and the scan of the list stops.
                    if (Address.PID == 4 || Address.PID == 5 || Address.PID == 7 || Address.PID == 8 || Address.PID == 10) {
                        countDownTimer.start();
                        BLEDeviceManager.getInstance().initBluetrumDevice(device).connect();
                        return;
                    }

                }
            }

        }
    }


    /**
     * Ignored unless a device is selected. The PID 11 selection survives the disconnect, and every
     * other selection is cleared.
     */
    private void onDisConnected(BluetoothDevice device) {

        if (Address.currentSelectDevice == null) return;

        Address.BLE_CONNECT = false;
        if (Address.PID != 11) {
            Address.currentSelectDevice = null;
        }
        LocationUtils.getInstance().startLocation(device.getAddress());

        // If the current activity is not DeviceListActivity, it is finished and DeviceListActivity
        // is started. If it already is, listeners get a state change. With no current activity,
        // neither branch runs.
        if (AppManager.getAppManager().currentActivity() != null && !AppManager.getAppManager().currentActivity().getLocalClassName().contains("DeviceListActivity")) {
            AppManager.getAppManager().finishActivity(AppManager.getAppManager().currentActivity());
            ActivityUtils.startActivity(new Intent(mContext, DeviceListActivity.class));
        } else if (AppManager.getAppManager().currentActivity() != null && AppManager.getAppManager().currentActivity().getLocalClassName().contains("DeviceListActivity")) {
            ListenerManager.getInstance().setStateChange();
        }
    }

    /**
     * 移除设备
     */
    public void removeDevice(String mac) {
        // Drops both map entries for this MAC without calling release or reset on them.
        if (bluetrumDeviceMap != null && mac != null) {
            bluetrumDeviceMap.remove(mac);
            bluetrumCommManagerMap.remove(mac);
        }
    }


    /**
     * Both maps are keyed by BluetoothDevice.getAddress(). initBluetrumDevice always fills them as
     * a pair.
     */
    private final Map<String, BluetrumDevice> bluetrumDeviceMap = new HashMap<>();

    private final Map<String, DefaultDeviceCommManager> bluetrumCommManagerMap = new HashMap<>();

    private final Set<IDeviceEventListener> deviceEventListeners = new HashSet<>();

    /**
     * Starting packet size for each comm manager until initMaxPacketSize gets the device's reply.
     */
    private static final int SPP_MTU = 255;

    private BLEDeviceManager() {
        init(Application.getAppContext());
    }


    /**
     * Looks up the selected device's MAC. Returns null when nothing is selected or no session was
     * built for that MAC.
     */
    public BluetrumDevice getBluetrumDevice() {
        if (Address.currentSelectDevice != null) {
            return bluetrumDeviceMap.get(Address.currentSelectDevice.getMac());
        }
        return null;
    }

    /**
     * The device stored for this MAC, selected or not; null when there is none.
     */
    public BluetrumDevice getBluetrumDevice(String mac) {
        return bluetrumDeviceMap.get(mac);
    }

    public DefaultDeviceCommManager getDefaultDeviceCommManager() {
        if (Address.currentSelectDevice != null) {
            return bluetrumCommManagerMap.get(Address.currentSelectDevice.getMac());
        }
        return null;
    }


    /**
     * Returns null for a null device. The caller must call connect() on the result, as onConnected
     * does.
     */
    public BluetrumDevice initBluetrumDevice(BluetoothDevice btDevice) {
        if (btDevice == null) {
            return null;
        }
        BluetrumDevice bluetrumDevice = bluetrumDeviceMap.get(btDevice.getAddress());
        // An existing session is released and an existing comm manager is reset, so their objects
        // are reused and the maps keep the same instances.
        if (bluetrumDevice != null) {
            bluetrumDevice.release();
        } else {
            bluetrumDevice = new BluetrumDevice(btDevice);
        }

        DefaultDeviceCommManager deviceCommManager = bluetrumCommManagerMap.get(btDevice.getAddress());
        if (deviceCommManager != null) {
            deviceCommManager.reset();
        } else {
            deviceCommManager = new DefaultDeviceCommManager();
        }

        bluetrumDeviceMap.put(btDevice.getAddress(), bluetrumDevice);
        bluetrumCommManagerMap.put(btDevice.getAddress(), deviceCommManager);
        final DefaultDeviceCommManager finalDeviceCommManager = deviceCommManager;
        final BluetrumDevice finalBluetrumDevice = bluetrumDevice;
        // Callbacks are attached before the caller connects, so the first connection event is not
        // missed.
        bluetrumDevice.setConnectionStateCallback(new ABDevice.ConnectionStateCallback() {
            @Override
            public void onConnected(BluetoothDevice device) {
                LogUtil.info(TAG, "mac = " + device.getAddress() + " onConnected");
                // The MTU request goes out only after the link is up, through the comm manager
                // tied to this device.
                initMaxPacketSize(finalDeviceCommManager);
                notifySppConnection(finalBluetrumDevice, BluetoothProfile.STATE_CONNECTED);
                Address.BLE_CONNECT = true;

                // Without BLUETOOTH_CONNECT, the selection, location start and saved-list update
                // are skipped. BLE_CONNECT and the SPP notification still happen.
                if (ActivityCompat.checkSelfPermission(Application.getAppContext(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }

                // The selection uses Address.PID as onConnected last set it, and this device is
                // added to the saved list.
                Address.currentSelectDevice = new DeviceInfoBean(device.getAddress(), device.getName(), Address.PID);
                Address.CLASSICAL_MAC = device.getAddress();
                LocationUtils.getInstance().startLocation(device.getAddress());
                new SharePreferencesUtil().addDevice(Application.getAppContext(), Address.currentSelectDevice);
            }

            @Override
            public void onDisconnected() {
                LogUtil.info(TAG, "mac = " + btDevice.getAddress() + " onDisconnected");
                notifySppConnection(finalBluetrumDevice, BluetoothProfile.STATE_DISCONNECTED);
            }

            @Override
            public void onReceiveAuthResult(ABDevice device, boolean result) {

            }

        });
        bluetrumDevice.setDataDelegate(new ABDevice.DataDelegate() {
            @Override
            public void onReceiveData(byte[] data) {
                // Incoming bytes are parsed by the comm manager. Outgoing bytes flow back through
                // the device, which is set as its comm delegate below.
                finalDeviceCommManager.handleData(data);
                LogUtil.debug(TAG, "onReceiveData " + ByteUtil.bytesToHexString(data));
            }

            @Override
            public void onWriteData(byte[] data) {
                LogUtil.debug(TAG, "onWriteData " + ByteUtil.bytesToHexString(data));
            }

        });
        deviceCommManager.setCommDelegate(bluetrumDevice);
        deviceCommManager.setMaxPacketSize(SPP_MTU);

        return bluetrumDevice;
    }

    // 向设备请求最大包长并据此设置
    private void initMaxPacketSize(DeviceCommManager deviceCommManager) {
        // The callback is registered before the request is sent, so a reply cannot arrive before a
        // handler exists. It unregisters itself after the first non-null reply and applies that
        // size.
        deviceCommManager.registerDeviceInfoCallback((byte) -1, MtuPayloadHandler.class, response -> {
            if (response != null) {
                LogUtil.info(TAG, "MTU = " + response);
                deviceCommManager.unregisterDeviceInfoCallback((byte) -1);
                deviceCommManager.setMaxPacketSize(response);
            }
        });
        deviceCommManager.sendRequest(new DeviceInfoRequest((byte) -1));
    }


    /**
     * HashSet iteration order is unspecified, so listeners are called in no fixed order.
     */
    private void notifySppConnection(BluetrumDevice device, int state) {
        for (IDeviceEventListener l : deviceEventListeners) {
            l.onSppConnection(device, state);
        }
    }

}
