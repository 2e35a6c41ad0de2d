package com.selviro.yisheng.activity;

import static com.selviro.yisheng.StandInSupport.awaitStarted;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.jieli.bluetooth.impl.rcsp.RCSPController;
import com.selviro.ai.auth.AuthHub;
import com.selviro.ai.constant.Constant;
import com.selviro.ai.manager.AuthManager;
import com.selviro.ai.manager.LoginManager;
import com.selviro.ai.ui.HomeAiActivity;
import com.selviro.ai.util.ContextUtil;
import com.selviro.yisheng.StandInSupport;
import com.selviro.yisheng.base.Address;
import com.selviro.yisheng.bean.DeviceInfoBean;
import com.selviro.yisheng.util.SharePreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** From the app's start to the AI home: saved user, a connected headset, the AI tab. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityAiTabTest {
    private static final String MAC = "AA:BB:CC:DD:EE:13";

    @Test
    public void aiTabOpensAiHomeForTheOpenedHeadset() throws Exception {
        StandInSupport.start();
        // The app's start has set up the AI module.
        assertEquals(RuntimeEnvironment.getApplication(), ContextUtil.getAppContext());

        // SP_INSTALL set to true plus a stored user JSON carrying token t1 is the state that
        // SplashActivityTest shows sending the splash screen straight to the device list, not to
        // the consent popup.
        SharePreferencesUtil sp = new SharePreferencesUtil();
        sp.putBoolean(RuntimeEnvironment.getApplication(), SharePreferencesUtil.SP_INSTALL, true);
        sp.putString(RuntimeEnvironment.getApplication(), SharePreferencesUtil.SP_USER_INFO,
                "{\"token\":\"t1\",\"userInfo\":{\"uid\":\"7\",\"userName\":\"13800000000\"}}");
        // A headset paired earlier (pid 13), as the device list keeps it.
        sp.addDevice(RuntimeEnvironment.getApplication(), new DeviceInfoBean(MAC, "S13", 13));
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent toList = awaitStarted(DeviceListActivity.class);
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, toList).setup().get();

        // The headset connects; the host selects it.
        RCSPController.getInstance().connectDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC));
        // Runs the main-looper tasks the connection queued; Address.currentSelectDevice is checked
        // only after they have run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MAC, Address.currentSelectDevice.getMac());

        RecyclerView rv = list.findViewById(com.selviro.yisheng.R.id.rv_device_list);
        // A RecyclerView creates row views only once it has been measured and laid out, and
        // without these calls getChildAt(0) gives null. measure(0, 0) passes UNSPECIFIED specs,
        // the 1080×1920 layout gives the list bounds, and child 0 is the one saved headset.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        rv.getChildAt(0).performClick();
        Intent toMain = awaitStarted(MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();

        main.findViewById(com.selviro.yisheng.R.id.ll_ai).performClick();
        awaitStarted(HomeAiActivity.class);
        assertEquals(MAC, AuthHub.getInstance().getDeviceId());
        // The pid saved as the int 13 in the DeviceInfoBean reaches the AI module as the string
        // "13".
        assertEquals("13", AuthHub.getInstance().getDevicePid());
        assertEquals(Constant.AUTH_TYPE_DEVICE, AuthManager.getInstance().getAuthType());
        assertEquals("13800000000", LoginManager.getInstance().getUserInfo().getUserName());
    }
}
