package com.selviro.yisheng;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.selviro.standin.signin.SignInServer;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selviro.yisheng.base.Address;
import com.selviro.yisheng.base.Api;
import com.selviro.yisheng.base.PublicBean;
import com.selviro.yisheng.bean.MyUserInfoBean;
import com.selviro.yisheng.http.RetrofitUtil;
import com.selviro.yisheng.util.HMACSHA1;
import com.selviro.yisheng.util.TimeStampSignUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import razerdp.basepopup.BasePopupWindow;

/**
 * Test helpers: the sign-in stand-in, waiting for its answers on the main looper, and reading
 * what the screens show.
 */
public final class StandInSupport {
    private StandInSupport() {
    }

    /** Starts the stand-in once per JVM; the app reads its URL from the "yisheng.host" setting. */
    public static void start() throws IOException {
        // Also set directly, in case another test loaded Address before the setting existed.
        Address.HOST = SignInServer.startLocal();
    }

    /** Runs the main looper until the condition holds (network answers arrive on it). */
    public static void await(BooleanSupplier condition) {
        long end = System.nanoTime() + 8_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The SMS code the stand-in has sent to this phone (waits for it). */
    public static String smsCode(String phone) {
        String[] code = new String[1];
        await(() -> {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(Address.HOST + "standin/sms?phone=" + phone).openConnection();
                if (c.getResponseCode() != 200) {
                    return false;
                }
                try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
                    code[0] = s.next();
                }
                return true;
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
        return code[0];
    }

    /** Registers and signs in a fresh account through the app's Api; the session goes to Address. */
    public static String signInNewUser(String password) throws IOException {
        String phone = newPhone();
        Api api = RetrofitUtil.getApi();
        api.postSendVerify(TimeStampSignUtil.getTimeStemp(), TimeStampSignUtil.getSign(), "en", phone, "1", "1").blockingFirst();
        api.postRegister(TimeStampSignUtil.getTimeStemp(), TimeStampSignUtil.getSign(), HMACSHA1.hmacSha1(password, Address.KEY), phone, smsCode(phone)).blockingFirst();
        MyUserInfoBean bean = login(phone, password).getData();
        Address.TOKEN = bean.getToken();
        Address.UID = bean.getUserInfo().getUid();
        return phone;
    }

    public static PublicBean<MyUserInfoBean> login(String phone, String password) {
        return RetrofitUtil.getApi().postLogin(TimeStampSignUtil.getTimeStemp(), TimeStampSignUtil.getSign(), "1", phone,
                HMACSHA1.hmacSha1(password, Address.KEY)).blockingFirst();
    }

    /** The signed-in user's profile as the server keeps it. */
    public static MyUserInfoBean.UserInfoBean profile() {
        return RetrofitUtil.getApi().postGetOtherInfo(TimeStampSignUtil.getTimeStemp(), TimeStampSignUtil.getSign(), Address.TOKEN, Address.UID)
                .blockingFirst().getData().getUserInfo();
    }

    /** Shows a fragment in a plain host activity. */
    public static <F extends Fragment> F show(F fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /** A fresh phone number for tests that create accounts. */
    public static String newPhone() {
        return "139" + String.format("%08d", (System.nanoTime() / 1000) % 100_000_000L);
    }

    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static Intent awaitStarted(Class<? extends Activity> type) {
        Intent[] found = new Intent[1];
        await(() -> {
            Intent i;
            while ((i = nextStarted()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    public static String popupText(BasePopupWindow popup, int id) {
        View v = popup.getContentView().findViewById(id);
        return ((TextView) v).getText().toString();
    }

    public static void clickInPopup(BasePopupWindow popup, int id) {
        popup.getContentView().findViewById(id).performClick();
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object target, String name) {
        try {
            java.lang.reflect.Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
