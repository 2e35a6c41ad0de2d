package com.selviro.yisheng;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bluetrum.devicemanager.models.BluetrumHeadset;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.search.SearchResult;
import com.jieli.bluetooth.impl.rcsp.RCSPController;
import com.jieli.bluetooth.impl.rcsp.RcspHeadset;
import com.selviro.yisheng.activity.DeviceListActivity;
import com.selviro.yisheng.base.Address;
import com.selviro.yisheng.base.Constant;
import com.selviro.yisheng.bean.DeviceInfoBean;
import com.selviro.yisheng.util.LocationUtils;
import com.selviro.yisheng.util.SharePreferencesUtil;
import com.selviro.yisheng.weight.BLEDeviceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helpers for the headset screens: a fresh radio, headsets in range, a connected headset. */
public final class DeviceTestSupport {
    private DeviceTestSupport() {
    }

    /** Bluetooth on and allowed, no headset connected or in range, no saved devices. */
    public static void freshRadio() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        RCSPController rcsp = RCSPController.getInstance();
        rcsp.disconnectDevice(rcsp.getUsingDevice());
        rcsp.setHeadset(new RcspHeadset());
        BluetoothClient.clearNearby();
        BluetrumHeadset.reset();
        Address.currentSelectDevice = null;
        Address.BLE_CONNECT = false;
        Address.PID = 0;
        Constant.WORK_MODE = 1;
        BLEDeviceManager.getInstance().init(RuntimeEnvironment.getApplication());
        // a new process: the location helper binds to this run's application
        try {
            java.lang.reflect.Field f = LocationUtils.class.getDeclaredField("locationUtils");
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    /** An advert as the headset sends it: 0x22 0xC7 at bytes 2-3, pid at 7, classic MAC XOR 0xAD at 9-14. */
    public static SearchResult advert(String name, String bleMac, int pid, String classicMac) {
        byte[] r = new byte[20];
        r[0] = 19;
        r[1] = (byte) 0xFF;
        r[2] = 0x22;
        r[3] = (byte) 0xC7;
        r[7] = (byte) pid;
        String[] parts = classicMac.split(":");
        for (int i = 0; i < 6; i++) r[9 + i] = (byte) (Integer.parseInt(parts[i], 16) ^ 0xAD);
        return new SearchResult(name, bleMac, -50, r);
    }

    /** From the home screen, saves the device and connects it the way the app does for its pid; it becomes the selected one. */
    public static DeviceInfoBean connect(String mac, String name, int pid) {
        Robolectric.buildActivity(DeviceListActivity.class).setup();
        DeviceInfoBean bean = new DeviceInfoBean(mac, name, pid);
        new SharePreferencesUtil().addDevice(RuntimeEnvironment.getApplication(), bean);
        Address.PID = pid;
        if (isBluetrum(pid)) {
            BLEDeviceManager m = BLEDeviceManager.getInstance();
            m.initBluetrumDevice(m.getDevice(mac)).connect();
        } else {
            RCSPController.getInstance().connectDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac));
        }
        idle();
        return bean;
    }

    public static boolean isBluetrum(int pid) {
        return pid == 4 || pid == 5 || pid == 7 || pid == 8 || pid == 10 || pid == 11;
    }

    public static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    public static View row(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.getChildAt(position);
    }
}
