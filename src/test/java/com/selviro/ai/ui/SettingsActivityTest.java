/*
 * Drives SettingsActivity under Robolectric and checks what each row does: switches and picks that
 * are stored, dialogs a click raises, and the intents that open the feedback, about, log, policy
 * and mail screens. setUp grants the audio and Bluetooth permissions, sets a device id and opens
 * the screen with the external-invocation extra. Tests that need the in-app variant replace the
 * activity field through openFromHome or pickAndRecreate, and shown() and idle() then act on that
 * newer screen. tearDown restores the SettingsManager flags, language, default locale and night
 * mode that the tests change, because the tests share that state.
 */
package com.selviro.ai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.selviro.ai.R;
import com.selviro.ai.constant.AzureRegion;
import com.selviro.ai.constant.Constant;
import com.selviro.ai.manager.ActivityManager;
import com.selviro.ai.manager.AuthManager;
import com.selviro.ai.manager.ChinaMobileAiManager;
import com.selviro.ai.manager.SettingsManager;
import com.selviro.ai.ui.dialog.LoadingDialogFragment;
import com.selviro.ai.ui.dialog.MsgDialogFragment;
import com.selviro.ai.ui.dialog.PickerDialogFragment;
import com.selviro.ai.auth.AuthHub;
import com.selviro.ai.util.ContextUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.MultiLanguageUtil;
import com.selviro.ai.util.SpUtil;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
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
    /**
     * The screen under test; openFromHome and pickAndRecreate overwrite it, so shown() follows
     * whichever screen a test opened last.
     */
    private SettingsActivity activity;
    private Application app;
    /**
     * Captured when the test instance is built, before any test switches language, so tearDown can
     * put the JVM default locale back.
     */
    private final Locale defaultLocale = Locale.getDefault();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ContextUtil.init(app);
        // Granted before the activity is built, so the screen already holds them when it is
        // created.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT);
        // The model-info long-press test expects this device id after "Mac：".
        AuthHub.getInstance().setDeviceId("AA:BB:CC:DD:EE:02");
        // With is_external_invocation set to true, the screen hides outer rows such as feedback,
        // as the first test checks.
        Intent intent = new Intent(app, SettingsActivity.class).putExtra("is_external_invocation", true);
        // setup() takes the activity through create, start and resume before returning it.
        activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    /**
     * Dialogs and background work can post their results late, so this alternates a 20 ms real
     * sleep with draining the main looper, 20 times, which gives other threads about 400 ms to
     * post before the test looks.
     */
    private void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Returns the first added fragment of the given type on the current activity, or null when
     * none is added, so a dismissed dialog counts as not shown.
     */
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
        // The stored value is read before the click, so the test holds whichever way the switch
        // starts.
        boolean before = SettingsManager.getInstance().isAutoBroadcast();
        // The switch is marked pressed before the click, as it would be during a tap.
        sw.setPressed(true);
        sw.performClick();
        assertEquals(!before, SettingsManager.getInstance().isAutoBroadcast());
        // The old value is passed as the default, so this passes only if auto_broadcast was
        // actually written with the toggled value.
        assertEquals(!before, SpUtil.getInstance().getBoolean("auto_broadcast", before));
    }

    @Test
    public void serverType_changesAfterWarning() throws Exception {
        // A click on the server-type row first raises the warning message dialog, not the picker.
        activity.findViewById(R.id.ll_server_type).performClick();
        idle();
        MsgDialogFragment warning = shown(MsgDialogFragment.class);
        assertNotNull(warning);
        assertEquals(activity.getString(R.string.ysai_server_switch_tip), warning.getMsg());
        // Confirming the warning brings up the picker; the server type stays unchanged until the
        // picker's OK.
        warning.requireView().findViewById(R.id.tv_confirm).performClick();
        idle();

        PickerDialogFragment picker = shown(PickerDialogFragment.class);
        assertNotNull(picker);
        // The wheel is found by type in the dialog's view tree, not by id.
        NumberPicker wheel = findNumberPicker((ViewGroup) picker.requireView());
        // The user turns the wheel to "Europe" (position 4) and confirms.
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, wheel.getValue(), 4);
        // OK applies the selection; the checks below read the manager's value, the persisted
        // server_type key and the row's label.
        picker.requireView().findViewById(R.id.tv_ok).performClick();
        idle();

        assertEquals(Constant.SERVER_TYPE_IRELAND, SettingsManager.getInstance().getServerType());
        // With -1 as the default, this fails if server_type was never written.
        assertEquals(Constant.SERVER_TYPE_IRELAND, SpUtil.getInstance().getInt("server_type", -1));
        assertEquals(activity.getString(R.string.ysai_server_type_europe),
                ((TextView) activity.findViewById(R.id.tv_server_type)).getText().toString());
    }

    @Test
    public void msServerNode_eachAzureRegionShowsItsOwnName() {
        SettingsManager s = SettingsManager.getInstance();
        // toNodeValue gives the form the setting stores. Each screen from openFromHome is newly
        // created and shows the readable name of the node that is stored at that moment.
        s.setMsServerNode(AzureRegion.WESTUS3.toNodeValue());
        assertEquals("West US 3", ((TextView) openFromHome().findViewById(R.id.tv_ms_server_node)).getText().toString());
        s.setMsServerNode(AzureRegion.POLANDCENTRAL.toNodeValue());
        assertEquals("Poland Central", ((TextView) openFromHome().findViewById(R.id.tv_ms_server_node)).getText().toString());
        // Sets the node back to Constant.SERVER_NODE_MS_AUTO so the regions set above do not carry
        // into later tests.
        s.setMsServerNode(Constant.SERVER_NODE_MS_AUTO);
    }

    @Test
    public void startAuth_endsInLicenceRefusal() throws Exception {
        // Device authorisation is selected before the start-auth row is clicked.
        AuthManager.getInstance().setAuthType(Constant.AUTH_TYPE_DEVICE);
        activity.findViewById(R.id.ll_start_auth).performClick();
        // The refusal comes after background work, so this retries idle() up to 10 times, about 4
        // s in all, and stops as soon as a message dialog is shown.
        for (int i = 0; i < 10 && shown(MsgDialogFragment.class) == null; i++) {
            idle();
        }
        MsgDialogFragment fail = shown(MsgDialogFragment.class);
        assertNotNull(fail);
        // The actual text is the assertion message, so a mismatch shows what was displayed. The
        // check is a prefix match on the not-activated string followed by the bracketed code.
        assertTrue(fail.getMsg(), fail.getMsg().startsWith(
                activity.getString(R.string.ysai_unbind_failed_not_activated) + "（109）"));
        // The row is still visible after the refusal.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_start_auth).getVisibility());
        // The spinner closes on the refusal (the empty pay/extend paths are not reachable from this row).
        assertNull(shown(LoadingDialogFragment.class));
    }

    @After
    public void tearDown() {
        // The flags that tests turn on live in the SettingsManager instance and would carry into
        // later tests, so each one is reset here.
        SettingsManager s = SettingsManager.getInstance();
        s.setShowAbout(false);
        s.setShowPolicyAndAgreement(false);
        s.setShowChinaMobileAi(false);
        s.setShowLanguageSelect(false);
        s.setShowThemeSelect(false);
        s.setThemeMode(0);
        // Overwrites the language that the Arabic test stored, then restores the JVM default
        // locale captured at construction.
        MultiLanguageUtil.saveLanguageSetting(new Locale(""));
        Locale.setDefault(defaultLocale);
        // The theme test sets the process-wide default night mode to MODE_NIGHT_YES; this returns
        // it to following the system.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /** The settings screen as the AI home opens it (no external flag). */
    private SettingsActivity openFromHome() {
        // Without the external extra the in-app variant opens. The field is replaced, so shown()
        // and later lookups use this screen.
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        return activity;
    }

    /**
     * Takes the intent that the given activity started and asserts that it targets the expected
     * class. It then builds that activity from the same intent, so its extras carry over.
     */
    private <T extends Activity> T startedFrom(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /**
     * Unlike startedFrom, this reads the started-intent queue of the application rather than that
     * of one activity.
     */
    private Intent nextIntent() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void feedback_sendsDescriptionAndContactToTheContactMail() {
        openFromHome().findViewById(R.id.ll_feedback).performClick();
        FeedbackActivity feedback = startedFrom(activity, FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.edit_description)).setText("The wake-up word is missed");
        ((EditText) feedback.findViewById(R.id.edit_contact)).setText("me@example.org");
        // The counter is the description's length over its 500 limit: "The wake-up word is missed"
        // has 26 characters.
        assertEquals("26/500", ((TextView) feedback.findViewById(R.id.tv_desc_count)).getText().toString());
        feedback.findViewById(R.id.tv_submit).performClick();
        Intent mail = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // getSchemeSpecificPart drops the URI scheme, leaving the bare address to compare with the
        // configured contact email.
        assertEquals(SettingsManager.getInstance().getContactUsEmail(), mail.getData().getSchemeSpecificPart());
        // Only the tail of the body is checked: the contact after a colon and a space, not the
        // label before it.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith(": me@example.org"));
        // Submitting finishes the feedback screen.
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void about_showsVersionAndOpensPrivacyPolicy() {
        SettingsManager.getInstance().setShowAbout(true);
        SettingsManager.getInstance().addPolicyUrl("en", "https://policy.example/en");
        openFromHome();
        // With the policy-and-agreement flag left false, the settings screen hides its own privacy
        // row; the test reaches the link through About instead.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_privacy_policy).getVisibility());
        activity.findViewById(R.id.ll_about).performClick();
        AboutActivity about = startedFrom(activity, AboutActivity.class);
        // Only the V prefix is checked, so the test does not depend on the build's version name.
        assertTrue(((TextView) about.findViewById(R.id.tv_app_version_name)).getText().toString().startsWith("V"));
        about.findViewById(R.id.ll_privacy_policy).performClick();
        Intent web = nextIntent();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://policy.example/en", web.getDataString());
    }

    @Test
    public void titleLongPress_listsTheLogFiles() throws Exception {
        // The speech SDK writes its log under the prefix that SDKInitManager hands it.
        File log = new File(LogUtil.getCurrentLogFilePrefix() + "sparkchain.log");
        // The file is written before the log screen opens, so the list has one entry and
        // tv_no_record must be hidden.
        try (FileWriter w = new FileWriter(log)) {
            w.write("line 1\nlast line\n");
        }
        openFromHome().findViewById(R.id.tv_title).performLongClick();
        LogFileActivity logs = startedFrom(activity, LogFileActivity.class);
        assertEquals(View.GONE, logs.findViewById(R.id.tv_no_record).getVisibility());
        RecyclerView rv = logs.findViewById(R.id.rv_list);
        // A RecyclerView creates no child views until it is measured and laid out, so it gets a
        // phone-sized frame before getChildAt(0) is used.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals(log.getName(), ((TextView) rv.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        // Clicking the row shows the file's contents in tv_text, compared character for character
        // including the trailing newline.
        rv.getChildAt(0).performClick();
        assertEquals("line 1\nlast line\n", ((TextView) logs.findViewById(R.id.tv_text)).getText().toString());
    }

    @Test
    public void modelInfoLongPress_showsLicenceMacAndChinaMobileConfigNo() {
        SettingsManager.getInstance().setShowChinaMobileAi(true);
        // Written before the screen is created, so the value is already stored when the info rows
        // are filled.
        SpUtil.getInstance().putString(ChinaMobileAiManager.SP_AI_CONFIG_NO, "CM-0042");
        openFromHome();
        // The licence row starts hidden; the long press on the model-info row reveals it.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_ai_license).getVisibility());
        activity.findViewById(R.id.ll_ai_model_info).performLongClick();
        TextView licence = activity.findViewById(R.id.tv_ai_license);
        assertEquals(View.VISIBLE, licence.getVisibility());
        // The label and value are joined by a full-width colon, as in the screen's format.
        assertEquals("License：" + AuthHub.getInstance().getLicense(), licence.getText().toString());
        assertEquals("Mac：AA:BB:CC:DD:EE:02", ((TextView) activity.findViewById(R.id.tv_ai_mac)).getText().toString());
        assertEquals("CM-0042", ((TextView) activity.findViewById(R.id.tv_ai_cmei)).getText().toString());
    }

    @Test
    public void policyAgreementAndContactUs_openTheirPagesAndTheMailApp() {
        SettingsManager.getInstance().setShowPolicyAndAgreement(true);
        SettingsManager.getInstance().addPolicyUrl("en", "https://policy.example/en");
        SettingsManager.getInstance().addAgreementUrl("en", "https://agreement.example/en");
        openFromHome();
        activity.findViewById(R.id.ll_privacy_policy).performClick();
        // Each click queues one intent, and nextIntent takes them in order, so the policy URL is
        // read before the agreement URL.
        assertEquals("https://policy.example/en", nextIntent().getDataString());
        activity.findViewById(R.id.ll_user_agreement).performClick();
        assertEquals("https://agreement.example/en", nextIntent().getDataString());
        activity.findViewById(R.id.ll_contact_us).performClick();
        // The mail intent is read from the activity's shadow, not through nextIntent.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(SettingsManager.getInstance().getContactUsEmail(), mail.getData().getSchemeSpecificPart());
    }

    /** Picks an entry of the shared picker as the user would, and returns the recreated screen. */
    private SettingsActivity pickAndRecreate(int rowId, int position) throws Exception {
        // Collects each activity created from here on, so the screen that the pick recreates can
        // be found.
        List<Activity> created = new ArrayList<>();
        // ActivityManager is registered for lifecycle events so it tracks the screens opened
        // below.
        app.registerActivityLifecycleCallbacks(ActivityManager.getInstance());
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { created.add(a); }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
        // The listener is in place before this screen opens, so this screen is recorded first and
        // any recreated screen comes after it.
        SettingsActivity before = openFromHome();
        activity.findViewById(rowId).performClick();
        idle();
        PickerDialogFragment picker = shown(PickerDialogFragment.class);
        assertNotNull(picker);
        NumberPicker wheel = findNumberPicker((ViewGroup) picker.requireView());
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, wheel.getValue(), position);
        picker.requireView().findViewById(R.id.tv_ok).performClick();
        idle();
        // The last activity created is taken as the recreated settings screen; the cast fails if
        // something else was created last.
        SettingsActivity after = (SettingsActivity) created.get(created.size() - 1);
        // assertNotSame proves that the pick recreated the screen instead of updating it in place.
        assertNotSame(before, after);
        // The field moves to the new screen so shown() and later lookups act on it.
        activity = after;
        return after;
    }

    @Test
    public void language_arabicIsStoredAndShownAfterTheScreensAreRecreated() throws Exception {
        SettingsManager.getInstance().setShowLanguageSelect(true);
        // Position 16 of the language wheel is the entry this test expects to be Arabic.
        SettingsActivity after = pickAndRecreate(R.id.ll_language_select, 16);
        // The stored setting is checked by its language code, separately from the label.
        assertEquals("ar", MultiLanguageUtil.getLanguageSetting().getLanguage());
        assertEquals(after.getString(R.string.ysai_language_select_arabic),
                ((TextView) after.findViewById(R.id.tv_language)).getText().toString());
    }

    @Test
    public void theme_darkIsStoredAndAppliedToTheRecreatedScreens() throws Exception {
        SettingsManager.getInstance().setShowThemeSelect(true);
        // Position 2 of the theme wheel is dark, and the stored theme mode is that same number.
        SettingsActivity after = pickAndRecreate(R.id.ll_theme_select, 2);
        assertEquals(2, SettingsManager.getInstance().getThemeMode());
        // The pick also changes AppCompat's process-wide default night mode, which tearDown
        // resets.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(after.getString(R.string.ysai_theme_mode_dark),
                ((TextView) after.findViewById(R.id.tv_theme)).getText().toString());
    }

    /**
     * Depth-first search that returns the first NumberPicker in child order, or null if there is
     * none; a nested group is searched fully before its later siblings.
     */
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
