package com.selviro.ai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selviro.ai.R;
import com.selviro.ai.constant.Constant;
import com.selviro.ai.manager.AuthManager;
import com.selviro.ai.manager.SettingsManager;
import com.selviro.ai.ui.dialog.MsgDialogFragment;
import com.selviro.ai.ui.dialog.PickerDialogFragment;
import com.selviro.ai.auth.AuthHub;
import com.selviro.ai.util.ContextUtil;
import com.selviro.ai.util.SpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * AI settings, opened from outside the AI home: a switch is stored, the server type changes only
 * after its warning, and start-auth ends in the licence stand-in's refusal.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private SettingsActivity activity;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        ContextUtil.init(app);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT);
        AuthHub.getInstance().setDeviceId("AA:BB:CC:DD:EE:02");
        Intent intent = new Intent(app, SettingsActivity.class).putExtra("is_external_invocation", true);
        activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    private void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private <T extends Fragment> T shown(Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded()) {
                return type.cast(f);
            }
        }
        return null;
    }

    @Test
    public void externalInvocation_hidesOuterRows_andAutoBroadcastSwitchIsStored() {
        assertEquals(View.GONE, activity.findViewById(R.id.ll_feedback).getVisibility());
        CompoundButton sw = activity.findViewById(R.id.sw_automatic_broadcast);
        boolean before = SettingsManager.getInstance().isAutoBroadcast();
        sw.setPressed(true);
        sw.performClick();
        assertEquals(!before, SettingsManager.getInstance().isAutoBroadcast());
        assertEquals(!before, SpUtil.getInstance().getBoolean("auto_broadcast", before));
    }

    @Test
    public void serverType_changesAfterWarning() throws Exception {
        activity.findViewById(R.id.ll_server_type).performClick();
        idle();
        MsgDialogFragment warning = shown(MsgDialogFragment.class);
        assertNotNull(warning);
        assertEquals(activity.getString(R.string.ysai_server_switch_tip), warning.getMsg());
        warning.requireView().findViewById(R.id.tv_confirm).performClick();
        idle();

        PickerDialogFragment picker = shown(PickerDialogFragment.class);
        assertNotNull(picker);
        NumberPicker wheel = findNumberPicker((ViewGroup) picker.requireView());
        // The user turns the wheel to "Europe" (position 4) and confirms.
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, wheel.getValue(), 4);
        picker.requireView().findViewById(R.id.tv_ok).performClick();
        idle();

        assertEquals(Constant.SERVER_TYPE_IRELAND, SettingsManager.getInstance().getServerType());
        assertEquals(Constant.SERVER_TYPE_IRELAND, SpUtil.getInstance().getInt("server_type", -1));
        assertEquals(activity.getString(R.string.ysai_server_type_europe),
                ((TextView) activity.findViewById(R.id.tv_server_type)).getText().toString());
    }

    @Test
    public void startAuth_endsInLicenceRefusal() throws Exception {
        AuthManager.getInstance().setAuthType(Constant.AUTH_TYPE_DEVICE);
        activity.findViewById(R.id.ll_start_auth).performClick();
        for (int i = 0; i < 10 && shown(MsgDialogFragment.class) == null; i++) {
            idle();
        }
        MsgDialogFragment fail = shown(MsgDialogFragment.class);
        assertNotNull(fail);
        assertTrue(fail.getMsg(), fail.getMsg().startsWith(
                activity.getString(R.string.ysai_unbind_failed_not_activated) + "（109）"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_start_auth).getVisibility());
    }

    private static NumberPicker findNumberPicker(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof NumberPicker) {
                return (NumberPicker) child;
            }
            if (child instanceof ViewGroup) {
                NumberPicker found = findNumberPicker((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
