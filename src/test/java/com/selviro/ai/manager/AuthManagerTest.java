/*
 * Drives the AuthManager singleton's licence check under Robolectric and records every callback as
 * a string in one shared list, so each test can compare the exact sequence of outcomes. Both
 * callback objects write to that list. awaitEvent polls the list while running the main looper,
 * because results can arrive later through it. Each test sets an auth type before calling
 * checkLicenseAndAuth, and the device id set in setUp is the one the check is made for.
 */
package com.selviro.ai.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.selviro.ai.auth.AuthHub;
import com.selviro.ai.constant.Constant;
import com.selviro.ai.util.ContextUtil;

import org.junit.Before;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The licence gate's decisions against the licence-server stand-in, which refuses every request.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AuthManagerTest {
    /**
     * Events in arrival order. Failures are written as "fail <code> <message>", so one equality
     * check covers both the code and the text.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Each branch of the licence decision adds one fixed word, so the list shows which branch was
     * taken.
     */
    private final AuthManager.IAuthFlowCallback flow = new AuthManager.IAuthFlowCallback() {
        public void onAuthReady() { events.add("ready"); }
        public void onNeedAuthCode() { events.add("code"); }
        public void onNeedPayIfly() { events.add("payIfly"); }
        public void onNeedPayMs() { events.add("payMs"); }
        public void onNeedExtend() { events.add("extend"); }
        public void onAuthFail(int code, String message) { events.add("fail " + code + " " + message); }
    };

    /**
     * Callback for the code and licence-switch calls. Its failure text has the same format as
     * onAuthFail, so an assertion cannot tell which interface reported it.
     */
    private final AuthManager.IAuthCallback result = new AuthManager.IAuthCallback() {
        public void onPass() { events.add("pass"); }
        public void onFail(int code, String message) { events.add("fail " + code + " " + message); }
    };

    @Before
    public void setUp() {
        // The context must be set before any singleton touches storage, and the device id before
        // checkLicenseAndAuth reads it.
        ContextUtil.init(RuntimeEnvironment.getApplication());
        AuthHub.getInstance().setDeviceId("AA:BB:CC:DD:EE:02");
    }

    /**
     * Waits at most 100 rounds of 20 ms (about 2 s) for the first event, running queued
     * main-looper tasks each round. It returns silently on timeout, so a missing event shows up as
     * a failed list comparison.
     */
    private void awaitEvent() throws InterruptedException {
        for (int i = 0; i < 100 && events.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void deviceType_serverRefusesDevice() throws Exception {
        AuthManager.getInstance().setAuthType(Constant.AUTH_TYPE_DEVICE);
        AuthManager.getInstance().checkLicenseAndAuth(flow);
        awaitEvent();
        assertEquals(List.of("fail 109 device not activated"), events);
        assertFalse(AuthManager.getInstance().isAuth());
    }

    @Test
    public void iflyPayType_unactivatedDeviceMustPay() throws Exception {
        AuthManager.getInstance().setAuthType(Constant.AUTH_TYPE_PAY_IFY);
        AuthManager.getInstance().checkLicenseAndAuth(flow);
        awaitEvent();
        assertEquals(List.of("payIfly"), events);
    }

    @Test
    public void codeType_asksForCode_thenServerRefusesIt() throws Exception {
        AuthManager.getInstance().setAuthType(Constant.AUTH_TYPE_CODE);
        AuthManager.getInstance().checkLicenseAndAuth(flow);
        // There is no wait here: the code type reports "code" before checkLicenseAndAuth returns.
        assertEquals(List.of("code"), events);

        // The list is cleared before each step so awaitEvent waits for the new event instead of
        // returning at once on the old one.
        events.clear();
        AuthManager.getInstance().startCodeAuth("SELVIRO0001", result);
        awaitEvent();
        assertEquals(List.of("fail 101 license invalid"), events);

        events.clear();
        // A malformed code is refused with a different code and message than the well-formed one
        // above.
        AuthManager.getInstance().startCodeAuth("bad code", result);
        awaitEvent();
        assertEquals(List.of("fail 106 license format error"), events);

        events.clear();
        // Switching licence is refused as well, and isAuth stays false after the whole sequence.
        AuthManager.getInstance().startSwitchLicense("SELVIRO0001", result);
        awaitEvent();
        assertEquals(List.of("fail 3122 no license bound to this device"), events);
        assertFalse(AuthManager.getInstance().isAuth());
    }
}
