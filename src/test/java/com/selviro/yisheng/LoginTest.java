/*
 * Drives the sign-in screen in its login, register and password-recovery modes against the server
 * started once by start(). Each test builds a fresh LoginActivity with Address.TOKEN cleared and
 * fills fields through the view binding. Results are read from the private popResultHint popup,
 * the latest toast, or the next started activity. Register and recovery read the sent SMS code
 * back with smsCode, so both run end to end.
 */
package com.selviro.yisheng;

import static com.selviro.yisheng.StandInSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;


import com.selviro.yisheng.activity.DeviceListActivity;
import com.selviro.yisheng.activity.H5Activity;
import com.selviro.yisheng.activity.LoginActivity;
import com.selviro.yisheng.base.Address;
import com.selviro.yisheng.base.Constant;
import com.selviro.yisheng.databinding.ActivityLoginBinding;
import com.selviro.yisheng.util.SharePreferencesUtil;
import com.selviro.yisheng.weight.PopResultHint;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.robolectric.Shadows.shadowOf;

/** Sign-in screen in its three modes, against the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private LoginActivity activity;
    private ActivityLoginBinding b;

    @BeforeClass
    public static void server() throws Exception {
        start();
    }

    @Before
    public void open() {
        // Cleared before creation so the screen starts signed out, whatever an earlier test left.
        Address.TOKEN = "";
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        b = activity.mViewBinding;
    }

    /**
     * Reads the popup through reflection; null means no result popup has been created yet.
     */
    private String popup() {
        PopResultHint p = field(activity, "popResultHint");
        return p == null ? null : popupText(p, R.id.tv_content);
    }

    private void fill(String phone, String psw) {
        b.etNumber.setText(phone);
        b.etPsw.setText(psw);
    }

    @Test
    public void phoneAndPasswordReachDeviceListAndSaveUser() {
        // This phone and password belong to the account with UID 10001. Ticking ivPolicy first is
        // required, as the format test shows.
        fill("13800000001", "a12345");
        b.ivPolicy.performClick();
        b.tvLogin.performClick();
        awaitStarted(DeviceListActivity.class);
        assertEquals("10001", Address.UID);
        // The saved user_info must contain the token that the login set.
        assertTrue(new SharePreferencesUtil().getString(activity, "user_info").contains(Address.TOKEN));
        assertTrue(!Address.TOKEN.isEmpty());
    }

    @Test
    public void wrongPasswordFromServerIsShown() {
        fill("13800000001", "a99999");
        b.ivPolicy.performClick();
        b.tvLogin.performClick();
        await(() -> popup() != null && !popup().isEmpty());
        // The server's message is shown exactly as sent.
        assertEquals("密码错误", popup());
    }

    @Test
    public void formatErrorsAndUntickedPolicyAreRefusedOnScreen() {
        String formatError = activity.getString(R.string.phone_or_password_format_error);
        fill("13800000001", "a12345");
        // With valid input and the policy unticked, the policy toast comes first.
        b.tvLogin.performClick();
        assertEquals(activity.getString(R.string.agreement_not_selected), ShadowToast.getTextOfLatestToast());
        b.ivPolicy.performClick();
        fill("2380000000", "a12345");
        // These popups are read at once without await, so the format check runs on the screen
        // before any request. The ten-digit number starting with 2 fails the phone rule, and
        // abcdef fails the password rule.
        b.tvLogin.performClick();
        assertEquals(formatError, popup());
        fill("13800000001", "abcdef");
        b.tvLogin.performClick();
        assertEquals(formatError, popup());
        assertNull(nextStarted());
    }

    /**
     * Switches to register mode via tvTitle. tvSendVcode turning unclickable is the sign that the
     * code was requested, so the code can then be read.
     */
    private void registerBySms(String phone, String psw) throws Exception {
        b.tvTitle.performClick();
        b.etNumber.setText(phone);
        b.tvSendVcode.performClick();
        await(() -> !b.tvSendVcode.isClickable());
        b.etVcode.setText(smsCode(phone));
        b.etPsw.setText(psw);
        b.ivPolicy.performClick();
        b.tvLogin.performClick();
        await(() -> activity.getString(R.string.register_success).equals(popup()));
        clickInPopup(field(activity, "popResultHint"), R.id.tv_button);
    }

    @Test
    public void registerWithSmsCode() throws Exception {
        String phone = newPhone();
        registerBySms(phone, "b12345");
        assertEquals(activity.getString(R.string.register_now), b.tvTitle.getText().toString());
    }

    @Test
    public void recoverPasswordBySmsThenLogIn() throws Exception {
        String phone = newPhone();
        registerBySms(phone, "c12345");

        // Recovery mode adds etPsw2. A mismatch is caught on the screen without awaiting a
        // request; then the matching pair is sent, and the new password signs in.
        b.tvForgetPsw.performClick();
        b.etNumber.setText(phone);
        b.tvSendVcode.performClick();
        await(() -> !b.tvSendVcode.isClickable());
        b.etVcode.setText(smsCode(phone));
        b.etPsw.setText("d12345");
        b.etPsw2.setText("d99999");
        b.tvLogin.performClick();
        assertEquals(activity.getString(R.string.password_mismatch), popup());
        b.etPsw2.setText("d12345");
        b.tvLogin.performClick();
        await(() -> activity.getString(R.string.retrieve_password_success).equals(popup()));
        clickInPopup(field(activity, "popResultHint"), R.id.tv_button);

        fill(phone, "d12345");
        b.tvLogin.performClick();
        awaitStarted(DeviceListActivity.class);
    }

    @Test
    public void guestLogin() {
        b.ivPolicy.performClick();
        // Guest entry needs only the policy tick, with no phone or password.
        b.tvGuestMode.performClick();
        awaitStarted(DeviceListActivity.class);
        assertTrue(new SharePreferencesUtil().getBoolean(activity, "login_guest"));
        assertTrue(Address.USER_NAME.startsWith("guest_"));
    }

    @Test
    public void privacyPolicyOpensWebPage() {
        b.tvPrivacyPolicy.performClick();
        Intent intent = awaitStarted(H5Activity.class);
        // The H5 page is built from the captured intent to check that it loads
        // Constant.HTML_PRIVACY and shows the privacy title.
        H5Activity page = Robolectric.buildActivity(H5Activity.class, intent).setup().get();
        ShadowWebView web = shadowOf(page.mViewBinding.wb);
        assertEquals(Constant.HTML_PRIVACY, web.getLastLoadedUrl());
        assertEquals(activity.getString(R.string.privacy_policy_title), page.mViewBinding.tvTitle.getText().toString());
    }
}
