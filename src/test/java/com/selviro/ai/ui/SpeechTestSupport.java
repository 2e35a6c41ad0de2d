package com.selviro.ai.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selviro.ai.FeatureAi;
import com.selviro.ai.data.ChatListItem;
import com.selviro.ai.ui.dialog.MsgDialogFragment;
import com.selviro.ai.api.server.KeyServer;
import com.selviro.ai.manager.KeyManager;
import com.selviro.ai.manager.KeyTestSupport;
import com.selviro.ai.manager.SDKInitManager;
import com.selviro.ai.service.AudioRecordService;
import com.selviro.ai.util.SpUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Behind the licence gate with keys and initialised SDK stand-ins, and a microphone (Robolectric's
 * AudioRecord shadow) that "hears" the text frames a test speaks: each sentence is one text frame
 * followed by a silent frame, which the recogniser stand-ins take as its end.
 */
public final class SpeechTestSupport {
    public static final String DEVICE = "AA:BB:CC:DD:EE:01";
    private static final byte[] SILENCE = new byte[0];
    private static final BlockingQueue<byte[]> FRAMES = new LinkedBlockingQueue<>();
    private static final List<ActivityController<?>> OPENED = new java.util.ArrayList<>();
    private static final AtomicInteger LICENCES = new AtomicInteger();
    private static ServiceController<AudioRecordService> recordService;

    private SpeechTestSupport() {
    }

    /** The state AuthHelper's task starts a screen in: licensed device, keys in, SDKs set up. */
    public static KeyServer behindLicenceGate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        KeyServer server = KeyTestSupport.startKeyServer();
        // A fresh licence each time, so the SDKs are set up again after another test took them down.
        licensedHeadsetWithSdks(app, "LICENSE-TRANS-" + LICENCES.incrementAndGet());
        FRAMES.clear();
        // Binding gives the recording service, as Android would.
        recordService = Robolectric.buildService(AudioRecordService.class).create();
        AudioRecordService service = recordService.get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioRecordService.class),
                service.onBind(null));
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                byte[] frame;
                try {
                    frame = FRAMES.poll(20, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    return 0;
                }
                if (frame == null) return 0;
                java.util.Arrays.fill(audioData, offsetInBytes, offsetInBytes + sizeInBytes, (byte) 0);
                System.arraycopy(frame, 0, audioData, offsetInBytes, Math.min(frame.length, sizeInBytes));
                return sizeInBytes;
            }
        });
        return server;
    }

    /** Starts a screen with the plain intent AuthHelper's task uses; leave() destroys it. */
    public static <T extends Activity> T open(Class<T> screen) {
        return start(screen).get();
    }

    /** As open, giving the controller (to recreate the screen, say). */
    public static <T extends Activity> ActivityController<T> start(Class<T> screen) {
        ActivityController<T> c = Robolectric.buildActivity(screen,
                new Intent(RuntimeEnvironment.getApplication(), screen)).setup();
        OPENED.add(c);
        return c;
    }

    public static void leave(KeyServer server) {
        for (ActivityController<?> c : OPENED) c.pause().stop().destroy();
        OPENED.clear();
        ShadowLooper.idleMainLooper();
        // Android destroys the unbound, stopped recording service, which stops its recorder; a
        // recorder left running would take the next test's audio.
        if (recordService != null) recordService.destroy();
        recordService = null;
        ShadowAudioRecord.clearSource();
        FRAMES.clear();
        com.iflytek.sparkchain.core.SparkChain.getInst().unInit();
        if (server != null) server.stop();
        KeyTestSupport.clearSettings();
    }

    /**
     * What the licence gate does before its task, with the key server running: permissions, the headset
     * connected as Bluetooth audio with its licence, keys in, SDK start-up.
     */
    static void licensedHeadsetWithSdks(Application app, String licence) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.POST_NOTIFICATIONS);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.A2DP, BluetoothProfile.STATE_CONNECTED);
        FeatureAi.getInstance().init(app);
        FeatureAi.getInstance().setDeviceId(DEVICE).setDeviceModel("8903", "1", "13");
        if (!KeyTestSupport.checkInit(KeyManager.getInstance())) throw new AssertionError("no keys");
        SpUtil.getInstance().putString("auth_license_" + DEVICE, licence);
        AtomicBoolean done = new AtomicBoolean();
        SDKInitManager.getInstance().initSDK(() -> done.set(true));
        KeyTestSupport.waitFor(done::get);
    }

    /** One spoken sentence into the microphone. */
    public static void speak(String sentence) {
        FRAMES.add(sentence.getBytes(StandardCharsets.UTF_8));
        FRAMES.add(SILENCE);
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        KeyTestSupport.waitFor(condition);
    }

    /**
     * One turn on a tap-to-talk button: tap, say the sentence, wait for the list to hold
     * listSize items with the last translated, tap again and wait until recording stops.
     */
    public static void turn(View button, String sentence, BooleanSupplier recording,
                            Supplier<List<ChatListItem>> list, int listSize) throws InterruptedException {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); // past the buttons' debounce
        button.performClick();
        waitFor(recording);
        speak(sentence);
        waitFor(() -> list.get().size() == listSize && !list.get().get(listSize - 1).getTrans().isEmpty());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        button.performClick();
        waitFor(() -> !recording.getAsBoolean());
    }

    /** Taps a button of the message dialog that the activity shows. */
    public static void clickDialogButton(FragmentActivity activity, int buttonId) {
        ShadowLooper.idleMainLooper();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MsgDialogFragment && f.getView() != null) {
                f.getView().findViewById(buttonId).performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no dialog");
    }
}
