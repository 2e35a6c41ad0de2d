/*
 * Tests MoreActivity's rename and game-mode rows against both simulated headset families. In these
 * tests pid 2 gives a JieLi headset read through RCSPController, and pid 4 a Bluetrum one read
 * through BluetrumHeadset.get(mac). Each test connects, opens the screen, acts through its view
 * binding or the rename popup, and runs the main looper. It then checks the headset object and the
 * device record kept by SharePreferencesUtil.
 */
package com.selviro.yisheng.activity;

import static com.selviro.yisheng.DeviceTestSupport.*;
import static com.selviro.yisheng.StandInSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;

import com.bluetrum.devicemanager.models.BluetrumHeadset;
import com.jieli.bluetooth.impl.rcsp.RCSPController;
import com.selviro.yisheng.R;
import com.selviro.yisheng.bean.DeviceInfoBean;
import com.selviro.yisheng.util.SharePreferencesUtil;
import com.selviro.yisheng.weight.PopSetName;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rename and game mode, for both device families. */
@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

    @Before
    public void setUp() {
        freshRadio();
    }

    private MoreActivity open() {
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        // Advances the paused main-looper clock by 700 ms, so work posted with delays up to that
        // during opening runs before the test acts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        return more;
    }

    private static void rename(MoreActivity more, String name) {
        // The rename row's tap creates the popup, which is then reached through MoreActivity's
        // private popSetName field. The new name is typed into et_name and tv_determine confirms
        // it.
        more.mViewBinding.llRename.performClick();
        PopSetName pop = field(more, "popSetName");
        ((EditText) pop.getContentView().findViewById(R.id.et_name)).setText(name);
        clickInPopup(pop, R.id.tv_determine);
        idle();
    }

    private static String savedName(String mac) {
        // Reads the name from the stored device record, not from the headset, so the tests can
        // check that both were updated.
        return new SharePreferencesUtil().getDevice(RuntimeEnvironment.getApplication(), mac).getName();
    }

    @Test
    public void jieliRenameAndGameMode() {
        connect("A1:B2:C3:D4:E5:F6", "S900", 2);
        MoreActivity more = open();
        rename(more, "Studio");
        assertEquals("Studio", RCSPController.getInstance().getHeadset().name);
        assertEquals("Studio", savedName("A1:B2:C3:D4:E5:F6"));

        // toggle(false) flips the game-mode switch. After the looper runs, a JieLi headset reports
        // workMode 2, while the Bluetrum test expects 1 for the same flip.
        more.mViewBinding.sbPlayMode.toggle(false);
        idle();
        assertEquals(2, RCSPController.getInstance().getHeadset().workMode);
    }

    @Test
    public void bluetrumRenameAndGameMode() {
        connect("A1:B2:C3:D4:E5:F7", "S920", 4);
        MoreActivity more = open();
        rename(more, "Runner");
        BluetrumHeadset h = BluetrumHeadset.get("A1:B2:C3:D4:E5:F7");
        assertEquals("Runner", h.name);
        assertEquals("Runner", savedName("A1:B2:C3:D4:E5:F7"));

        more.mViewBinding.sbPlayMode.toggle(false);
        idle();
        assertEquals(1, h.workMode);
    }

    @Test
    public void renameKeepsSavedPlace() {
        // A GPS fix at 31.23, 121.47 is fed to the shadow LocationManager before connecting. After
        // the rename, the stored record must still hold the latitude, compared as the string
        // "31.23".
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(31.23);
        l.setLongitude(121.47);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        connect("A1:B2:C3:D4:E5:F6", "S900", 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the location client's next fix
        rename(open(), "Studio");
        DeviceInfoBean saved = new SharePreferencesUtil().getDevice(RuntimeEnvironment.getApplication(), "A1:B2:C3:D4:E5:F6");
        assertEquals("Studio", saved.getName());
        assertEquals("31.23", saved.getLatitude());
    }

    @Test
    public void jieliSecondGameModeToggleReachesHeadset() {
        // Two flips must both reach the headset: workMode goes to 2 after the first and back to 1
        // after the second.
        connect("A1:B2:C3:D4:E5:F6", "S900", 2);
        MoreActivity more = open();
        more.mViewBinding.sbPlayMode.toggle(false);
        idle();
        assertEquals(2, RCSPController.getInstance().getHeadset().workMode);
        more.mViewBinding.sbPlayMode.toggle(false);
        idle();
        assertEquals(1, RCSPController.getInstance().getHeadset().workMode);
    }
}
