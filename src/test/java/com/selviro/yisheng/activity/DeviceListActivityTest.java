/*
 * Covers the home list of saved headsets, the scan screen and two connect paths. Adverts with pid
 * 2 connect through RCSPController, while pid 4 and pid 8 devices use the Bluetrum link held by
 * BLEDeviceManager. Each test starts from freshRadio() plus a stored user, reaches
 * DeviceListActivity through SplashActivity, and adds nearby adverts or saved devices. It then
 * checks both the screen and what SharePreferencesUtil persists.
 */
package com.selviro.yisheng.activity;

import static com.selviro.yisheng.DeviceTestSupport.*;
import static com.selviro.yisheng.StandInSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.bluetrum.devicemanager.models.BluetrumHeadset;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.search.SearchResult;
import com.jieli.bluetooth.impl.rcsp.RCSPController;
import com.selviro.yisheng.adapter.DeviceListAdapter;
import com.selviro.yisheng.base.Address;
import com.selviro.yisheng.R;
import com.selviro.yisheng.bean.DeviceInfoBean;
import com.selviro.yisheng.fragment.HeadsetFragment;
import com.selviro.yisheng.util.SharePreferencesUtil;
import com.selviro.yisheng.weight.BLEDeviceManager;
import com.selviro.yisheng.weight.BluetrumDevice;
import com.selviro.yisheng.weight.LoadingDialog;
import com.selviro.yisheng.weight.PopReset;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Home list of my headsets, scan and pair. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {

    @Before
    public void setUp() {
        // freshRadio comes first, so that adverts and links left by an earlier test are cleared.
        // The install flag and the stored user JSON (token t1, uid 7) then let the splash start
        // DeviceListActivity, which home() waits for.
        freshRadio();
        SharePreferencesUtil sp = new SharePreferencesUtil();
        sp.putBoolean(RuntimeEnvironment.getApplication(), SharePreferencesUtil.SP_INSTALL, true);
        sp.putString(RuntimeEnvironment.getApplication(), SharePreferencesUtil.SP_USER_INFO,
                "{\"token\":\"t1\",\"userInfo\":{\"uid\":\"7\",\"userName\":\"13800000000\"}}");
    }

    private DeviceListActivity home() {
        // The splash is built only to get the intent it starts. The list is built from that intent
        // so that any extras reach it.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = awaitStarted(DeviceListActivity.class);
        return Robolectric.buildActivity(DeviceListActivity.class, next).setup().get();
    }

    @Test
    public void scanFindsHeadsetAndPairsIt() {
        // Of three adverts (S900, one named "NULL", and one with a changed maker byte), only S900
        // should be listed. The listed MAC is the fourth argument, not the scan address.
        BluetoothClient.addNearby(advert("S900", "11:22:33:44:55:66", 2, "A1:B2:C3:D4:E5:F6"));
        BluetoothClient.addNearby(advert("NULL", "11:22:33:44:55:67", 2, "A1:B2:C3:D4:E5:F7"));
        SearchResult other = advert("Speaker", "11:22:33:44:55:68", 2, "A1:B2:C3:D4:E5:F8");
        other.scanRecord[3] = 0x10; // another maker's advert
        BluetoothClient.addNearby(other);
        DeviceListActivity home = home();
        // No device is saved yet, so the empty-state layout shows.
        assertEquals(View.VISIBLE, home.mViewBinding.noDeviceLl.getVisibility());

        home.mViewBinding.tvAddDevice.performClick();
        SearchDeviceActivity search = Robolectric.buildActivity(SearchDeviceActivity.class, awaitStarted(SearchDeviceActivity.class)).setup().get();
        // Idling delivers the scan results before the adapter is read.
        idle();
        DeviceListAdapter found = field(search, "deviceListAdapter");
        assertEquals(1, found.getItemCount());
        assertEquals("A1:B2:C3:D4:E5:F6", found.getItem(0).getMac());
        assertEquals(2, found.getItem(0).getPid());

        row(search.mViewBinding.rvDeviceList, 0).performClick();
        idle();
        // Tapping the pid 2 result connects it through RCSPController, returns to the device list
        // and saves the device under its MAC.
        assertEquals("A1:B2:C3:D4:E5:F6", RCSPController.getInstance().getUsingDevice().getAddress());
        assertNotNull(awaitStarted(DeviceListActivity.class));
        assertEquals("A1:B2:C3:D4:E5:F6", new SharePreferencesUtil().getDevice(RuntimeEnvironment.getApplication(), "A1:B2:C3:D4:E5:F6").getMac());
    }

    @Test
    public void bluetrumHeadsetPairsOverSpp() {
        BluetoothClient.addNearby(advert("S920", "11:22:33:44:55:69", 4, "A1:B2:C3:D4:E5:F9"));
        home().mViewBinding.tvAddDevice.performClick();
        SearchDeviceActivity search = Robolectric.buildActivity(SearchDeviceActivity.class, awaitStarted(SearchDeviceActivity.class)).setup().get();
        idle();
        row(search.mViewBinding.rvDeviceList, 0).performClick();
        assertNotNull(awaitStarted(DeviceListActivity.class));
        // For pid 4, the Bluetrum link connects instead, the saved entry keeps pid 4, and
        // RCSPController stays disconnected.
        assertTrue(BLEDeviceManager.getInstance().getBluetrumDevice().isConnected());
        assertEquals(4, new SharePreferencesUtil().getDevice(RuntimeEnvironment.getApplication(), "A1:B2:C3:D4:E5:F9").getPid());
        assertFalse(RCSPController.getInstance().isDeviceConnected());
    }

    @Test
    public void advertWithFlagsBeforeMakerFieldIsListed() {
        byte[] maker = advert("S900", "11:22:33:44:55:66", 2, "A1:B2:C3:D4:E5:F6").scanRecord;
        byte[] record = new byte[3 + maker.length];
        // Prefixes the maker record with a flags AD structure (length 2, type 1, value 6), which
        // shifts the maker data 3 bytes in. The scan must still list the device.
        record[0] = 2;
        record[1] = 1;
        record[2] = 6; // flags field first, as phones' scans usually show
        System.arraycopy(maker, 0, record, 3, maker.length);
        BluetoothClient.addNearby(new SearchResult("S900", "11:22:33:44:55:66", -50, record));
        home().mViewBinding.tvAddDevice.performClick();
        SearchDeviceActivity search = Robolectric.buildActivity(SearchDeviceActivity.class, awaitStarted(SearchDeviceActivity.class)).setup().get();
        idle();
        DeviceListAdapter found = field(search, "deviceListAdapter");
        assertEquals(1, found.getItemCount());
        assertEquals("A1:B2:C3:D4:E5:F6", found.getItem(0).getMac());
    }

    @Test
    public void tapConnectsTheTappedHeadset() {
        // One device is connected and selected, and a second is only saved, so it sits at row 1.
        // Tapping that row must move both RCSP's device in use and Address.currentSelectDevice to
        // it.
        connect("A1:B2:C3:D4:E5:F9", "S920", 4); // selected and connected
        new SharePreferencesUtil().addDevice(RuntimeEnvironment.getApplication(), new DeviceInfoBean("A1:B2:C3:D4:E5:F6", "S900", 2));
        DeviceListActivity home = home();

        row(home.mViewBinding.rvDeviceList, 1).performClick();
        idle();
        assertEquals("A1:B2:C3:D4:E5:F6", RCSPController.getInstance().getUsingDevice().getAddress());
        assertEquals("A1:B2:C3:D4:E5:F6", Address.currentSelectDevice.getMac());
    }

    @Test
    public void listOpensAndDeletesHeadset() {
        connect("A1:B2:C3:D4:E5:F6", "S900", 2);
        DeviceListActivity home = home();
        DeviceListAdapter list = field(home, "deviceListAdapter");
        assertEquals(1, list.getItemCount());
        assertEquals(View.GONE, home.mViewBinding.noDeviceLl.getVisibility());

        // A short tap on the connected headset opens MainActivity with a fragment. A long tap
        // opens the reset popup, and confirming it empties the list and device_list and drops the
        // RCSP connection.
        row(home.mViewBinding.rvDeviceList, 0).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, awaitStarted(MainActivity.class)).setup().get();
        idle();
        assertNotNull(main.getSupportFragmentManager().getFragments().get(0));

        row(home.mViewBinding.rvDeviceList, 0).performLongClick();
        PopReset pop = field(home, "popReset");
        clickInPopup(pop, R.id.tv_determine);
        idle();
        assertEquals(0, list.getItemCount());
        assertEquals(View.VISIBLE, home.mViewBinding.noDeviceLl.getVisibility());
        assertEquals("[]", new SharePreferencesUtil().getString(RuntimeEnvironment.getApplication(), "device_list", ""));
        assertTrue(!RCSPController.getInstance().isDeviceConnected());
    }

    @Test
    public void savedBluetrumHeadsetConnectsOpensAndDeletesBesideJieli() {
        // The JieLi headset gets a name that differs from the saved "Pelican". Wren is named and
        // given battery levels through shadows, which is where the later "Wren 35% 45%" header
        // comes from.
        RCSPController.getInstance().getHeadset().name = "Pelican Q2";
        connect("A1:B2:C3:D4:E5:F6", "Pelican", 2); // JieLi linked and selected
        String wren = "A1:B2:C3:D4:E5:F8";
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(wren)).setName("Wren");
        BluetrumHeadset.get(wren).leftPower = 35;
        BluetrumHeadset.get(wren).rightPower = 45;
        new SharePreferencesUtil().addDevice(RuntimeEnvironment.getApplication(), new DeviceInfoBean(wren, "Wren", 8));
        DeviceListActivity home = home();

        row(home.mViewBinding.rvDeviceList, 1).performClick();
        // Sixteen seconds of looper time lets pending connect or timeout work run. Afterwards the
        // loading dialog must be closed and the checked toast must not have been shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertFalse(((LoadingDialog) field(home, "dialog")).isShowing());
        assertFalse(ShadowToast.showedToast("连接超时"));
        BluetrumDevice link = BLEDeviceManager.getInstance().getBluetrumDevice();

        // Selecting Pelican first turns the next tap on Wren into a change of selection, which
        // opens MainActivity. The drain loop discards the start caused by this first tap.
        row(home.mViewBinding.rvDeviceList, 0).performClick(); // Pelican selected again
        while (nextStarted() != null) ;
        row(home.mViewBinding.rvDeviceList, 1).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, awaitStarted(MainActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        HeadsetFragment f = (HeadsetFragment) main.getSupportFragmentManager().getFragments().get(0);
        assertEquals("Wren 35% 45%", f.mViewBinding.tvName.getText() + " " + f.mViewBinding.tvLeftBattery.getText() + " " + f.mViewBinding.tvRightBattery.getText());

        // With Pelican selected again, deleting Wren through a long tap and confirm must close the
        // Bluetrum link captured earlier.
        row(home.mViewBinding.rvDeviceList, 0).performClick(); // Pelican selected again
        row(home.mViewBinding.rvDeviceList, 1).performLongClick();
        clickInPopup(field(home, "popReset"), R.id.tv_determine);
        idle();
        assertFalse(link.isConnected());
    }
}
