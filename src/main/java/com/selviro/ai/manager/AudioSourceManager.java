/*
 * Routes Android audio between the phone and a connected Bluetooth headset. Recording callers ask
 * for the Bluetooth SCO voice link through prepareBluetoothScoForRecording and hand it back
 * through releaseBluetoothScoForRecording, while playback callers choose speaker or Bluetooth
 * output. A reference count under routeLock lets several recorders share one SCO link, and the
 * playback choice is captured and reapplied only once the last recorder leaves. While SCO is up, a
 * silent voice-call AudioTrack is fed from a single background thread. A receiver registered by
 * init tracks SCO and profile changes, retries dropped links a limited number of times and tears
 * the route down when Bluetooth audio is gone.
 */
package com.selviro.ai.manager;

import android.Manifest;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.permissionx.guolindev.PermissionX;
import com.selviro.ai.util.ContextUtil;
import com.selviro.ai.util.LogUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AudioSourceManager {
    public static final String TAG = "AudioSourceManager";
    /**
     * SCO setup budget: the prepare loop polls for up to 4000 ms, sends a forced legacy request
     * once 1200 ms have passed, and sleeps 80 ms between checks, so roughly 50 checks fit in the
     * window.
     */
    private static final long SCO_CONNECT_TIMEOUT_MS = 4000L;
    private static final long SCO_RETRY_AFTER_MS = 1200L;
    private static final long SCO_POLL_INTERVAL_MS = 80L;
    /**
     * Automatic reconnects allowed after SCO drops during recording; the counter resets when a
     * first recorder arrives or the route is stopped.
     */
    private static final int MAX_SCO_RECONNECT_ATTEMPTS = 2;
    /**
     * 16 kHz mono 16-bit PCM for the silent guard track.
     */
    private static final int SCO_PLAYBACK_SAMPLE_RATE = 16000;

    /**
     * Holder class: the instance is built on the first getInstance call, and class initialization
     * makes that creation thread-safe.
     */
    private static final class Singleton {
        private static final AudioSourceManager INSTANCE = new AudioSourceManager();
    }

    public static AudioSourceManager getInstance() {
        return Singleton.INSTANCE;
    }

    private AudioManager audioManager;
    private Context appContext;
    /**
     * Set when SCO reports connected or the prepare loop sees a usable route; isScoRouteActive
     * trusts it on its own.
     */
    private volatile boolean scoConnected;
    /**
     * Last known profile state; kept unchanged when Bluetooth permission is missing, so it can be
     * stale.
     */
    private volatile boolean bluetoothConnected;
    /**
     * True from the first prepare until the route is stopped; the prepare loop, reconnects and
     * playback calls all test it.
     */
    private volatile boolean scoRouteRequested;
    /**
     * Number of successful or in-progress prepare calls not yet released; only changed under
     * routeLock.
     */
    private int recordingRouteClients;
    private int scoReconnectAttempts;
    /**
     * Playback mode and speaker choice to reapply once SCO recording ends.
     */
    private int playbackMode = AudioManager.MODE_NORMAL;
    private boolean playbackOnSpeaker;
    /**
     * True once a route method has been called, so capture will not overwrite the explicit choice
     * with the system's current state.
     */
    private boolean playbackRouteSelected;
    /**
     * True from the first capture until stop, which keeps later recorders from capturing the SCO
     * communication mode as the playback route.
     */
    private boolean playbackRouteCaptured;
    /**
     * Tells the SCO-disconnected broadcast to reapply the playback route once more after the link
     * actually drops.
     */
    private boolean playbackRestorePending;
    private boolean receiverRegistered;
    private volatile boolean scoPlaybackGuardRunning;
    private AudioTrack scoPlaybackGuard;
    private final Object routeLock = new Object();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One thread, so at most one silence writer runs at a time.
     */
    private final ExecutorService scoPlaybackExecutor = Executors.newSingleThreadExecutor();

    private AudioSourceManager() {
    }

    /**
     * Repeated calls refresh the context and AudioManager, but the receiver is registered only
     * once; if the AudioManager is null nothing is registered and a later call can try again.
     */
    public synchronized void init(Context context) {
        if (context == null) {
            return;
        }
        appContext = context.getApplicationContext();
        audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null || receiverRegistered) {
            return;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        // API 33 and later require an export flag for runtime receivers; exported lets system
        // Bluetooth broadcasts reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(bluetoothReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            appContext.registerReceiver(bluetoothReceiver, filter);
        }
        receiverRegistered = true;
        // Seeds the cached state, since only changes arrive by broadcast.
        bluetoothConnected = isBluetoothAudioConnected();
    }

    /**
     * True when either A2DP or the headset profile is connected, and the result is cached in
     * bluetoothConnected. On API 31+ without BLUETOOTH_CONNECT, and on a SecurityException, the
     * cached value is returned unchanged.
     */
    public boolean isBluetoothAudioConnected() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            LogUtil.error(TAG, "adapter = null");
            return bluetoothConnected = false;
        }

        Context context = appContext != null ? appContext : ContextUtil.getAppContext();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R &&
                (context == null || !PermissionX.isGranted(context, Manifest.permission.BLUETOOTH_CONNECT))) {
            LogUtil.error(TAG, "NO PERMISSION bluetoothConnected = " + bluetoothConnected);
            return bluetoothConnected;
        }

        try {
            if (!adapter.isEnabled()) {
                LogUtil.error(TAG, "adapter not enable");
                return bluetoothConnected = false;
            }
            int a2dpState = adapter.getProfileConnectionState(BluetoothProfile.A2DP);
            int hfpState = adapter.getProfileConnectionState(BluetoothProfile.HEADSET);
            bluetoothConnected = a2dpState == BluetoothProfile.STATE_CONNECTED ||
                    hfpState == BluetoothProfile.STATE_CONNECTED;
            LogUtil.debug(TAG, "a2dpState = " + a2dpState + " hfpState = " + hfpState + " bluetoothConnected = " + bluetoothConnected);
        } catch (SecurityException e) {
            LogUtil.error(TAG, "Unable to query Bluetooth profiles: " + e.getMessage());
        }
        return bluetoothConnected;
    }

    /**
     * Returns true when an SCO route with an SCO input is live within 4 s. On timeout it releases
     * its own count and returns false, so the caller uses the phone microphone without calling
     * release; only a true result must be paired with releaseBluetoothScoForRecording.
     */
    public boolean prepareBluetoothScoForRecording() {
        if (!SettingsManager.getInstance().isEnableBluetoothScoRecording() ||
                audioManager == null || !isBluetoothAudioConnected()) {
            return false;
        }

        synchronized (routeLock) {
            capturePlaybackRouteIfNeeded();
            // Only the first recorder resets attempts, so a second recorder does not grant fresh
            // reconnects mid-session.
            if (recordingRouteClients == 0) {
                scoReconnectAttempts = 0;
            }
            recordingRouteClients++;
            scoRouteRequested = true;
            // A new recorder cancels any pending restore so the disconnect handler won't reapply
            // playback during recording.
            playbackRestorePending = false;
        }

        requestScoRoute(false);
        long startTime = SystemClock.elapsedRealtime();
        boolean compatibilityRetryRequested = false;
        // Besides the timeout, the loop ends early if another thread stopped the route or
        // Bluetooth dropped.
        while (SystemClock.elapsedRealtime() - startTime < SCO_CONNECT_TIMEOUT_MS
                && scoRouteRequested
                && isBluetoothAudioConnected()) {
            // Both checks are needed: the communication device can report SCO before an SCO input
            // is listed, and recording needs the input.
            if (isScoRouteActive() && findScoInputDevice() != null) {
                scoConnected = true;
                applyPlaybackRouteDuringSco();
                startScoPlaybackGuardIfNeeded();
                LogUtil.info(TAG, "SCO recording route ready");
                return true;
            }
            // Example: nothing active at 1200 ms, so one forced request also calls
            // startBluetoothSco even if setCommunicationDevice succeeded earlier.
            if (!compatibilityRetryRequested
                    && SystemClock.elapsedRealtime() - startTime >= SCO_RETRY_AFTER_MS) {
                compatibilityRetryRequested = true;
                requestScoRoute(true);
            }
            SystemClock.sleep(SCO_POLL_INTERVAL_MS);
        }

        LogUtil.error(TAG, "SCO route timeout, falling back to phone microphone");
        // Undoes this call's increment; if other recorders remain, the route stays up.
        releaseBluetoothScoForRecording();
        return false;
    }

    /**
     * Pins the recorder to the SCO microphone after a successful prepare; on false the recorder
     * keeps its default input.
     */
    public boolean preferBluetoothScoInput(AudioRecord audioRecord) {
        if (audioRecord == null || !isScoRouteActive()) {
            return false;
        }
        AudioDeviceInfo scoInput = findScoInputDevice();
        if (scoInput == null) {
            LogUtil.error(TAG, "SCO active but input device is missing");
            return false;
        }
        boolean selected = audioRecord.setPreferredDevice(scoInput);
        LogUtil.info(TAG, "AudioRecord SCO input selected=" + selected + " " + scoInput.getProductName());
        return selected;
    }

    /**
     * Extra calls at zero don't go negative; reaching zero stops the route, and the stop method
     * itself returns early if nothing is active.
     */
    public void releaseBluetoothScoForRecording() {
        synchronized (routeLock) {
            if (recordingRouteClients > 0) {
                recordingRouteClients--;
            }
            if (recordingRouteClients != 0) {
                return;
            }
            stopScoRouteAndRestorePlaybackLocked();
        }
    }

    /**
     * Uses communication mode while Bluetooth is connected, otherwise normal mode. While SCO is
     * requested the choice is only stored and speakerphone kept off; stopping SCO applies it
     * later.
     */
    public void routePlaybackToSpeaker() {
        if (audioManager == null) {
            return;
        }
        synchronized (routeLock) {
            playbackMode = isBluetoothAudioConnected() ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL;
            playbackOnSpeaker = true;
            playbackRouteSelected = true;
            if (scoRouteRequested) {
                audioManager.setSpeakerphoneOn(false);
                TTSManager.getInstance().setVoiceCommunication(true);
                LogUtil.info(TAG, "Speaker playback deferred until SCO recording stops");
                return;
            }
            restorePlaybackRoute();
        }
    }

    /**
     * Same deferral as the speaker case, but with normal mode and speakerphone off.
     */
    public void routePlaybackToBluetooth() {
        if (audioManager == null) {
            return;
        }
        synchronized (routeLock) {
            playbackMode = AudioManager.MODE_NORMAL;
            playbackOnSpeaker = false;
            playbackRouteSelected = true;
            if (scoRouteRequested) {
                audioManager.setSpeakerphoneOn(false);
                TTSManager.getInstance().setVoiceCommunication(true);
                return;
            }
            restorePlaybackRoute();
        }
    }

    private void requestScoRoute(boolean forceLegacyRetry) {
        synchronized (routeLock) {
            requestScoRouteLocked(forceLegacyRetry);
        }
    }

    /**
     * Does nothing unless the route is still requested and Bluetooth is connected, which makes
     * delayed reconnects harmless after release. On API 31+ setCommunicationDevice is tried first;
     * the legacy startBluetoothSco runs when no SCO device is listed, the call returns false, or a
     * retry is forced.
     */
    private void requestScoRouteLocked(boolean forceLegacyRetry) {
        if (!scoRouteRequested || audioManager == null || !isBluetoothAudioConnected()) {
            return;
        }

        try {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setSpeakerphoneOn(false);

            boolean modernRouteApplied = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                AudioDeviceInfo scoDevice = findAvailableScoCommunicationDevice();
                if (scoDevice != null) {
                    modernRouteApplied = audioManager.setCommunicationDevice(scoDevice);
                    LogUtil.info(TAG, "setCommunicationDevice(SCO)=" + modernRouteApplied);
                }
            }
            if (!modernRouteApplied || forceLegacyRetry) {
                audioManager.setBluetoothScoOn(true);
                audioManager.startBluetoothSco();
                LogUtil.info(TAG, "startBluetoothSco retry=" + forceLegacyRetry);
            }
        } catch (RuntimeException e) {
            LogUtil.error(TAG, "Request SCO route failed: " + e.getMessage());
        }
    }

    /**
     * Returns the last SCO entry in the list, or null.
     */
    private AudioDeviceInfo findAvailableScoCommunicationDevice() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || audioManager == null) {
            return null;
        }
        AudioDeviceInfo result = null;
        for (AudioDeviceInfo device : audioManager.getAvailableCommunicationDevices()) {
            if (device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                LogUtil.debug(TAG, "findAvailableScoCommunicationDevice " + device.getProductName());
                result = device;
            }
        }
        return result;
    }

    /**
     * Returns the last SCO input, or null.
     */
    private AudioDeviceInfo findScoInputDevice() {
        if (audioManager == null) {
            return null;
        }
        AudioDeviceInfo result = null;
        for (AudioDeviceInfo device : audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS)) {
            if (device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                LogUtil.debug(TAG, "findScoInputDevice " + device.getProductName());
                result = device;
            }
        }
        return result;
    }

    /**
     * On API 31+ an SCO communication device is enough. Otherwise && binds tighter than ||, so
     * scoConnected alone also counts, or legacy SCO on together with a listed SCO input.
     */
    private boolean isScoRouteActive() {
        if (audioManager == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AudioDeviceInfo communicationDevice = audioManager.getCommunicationDevice();
            if (communicationDevice != null &&
                    communicationDevice.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                return true;
            }
        }
        return scoConnected || audioManager.isBluetoothScoOn() && findScoInputDevice() != null;
    }

    private void stopScoRouteAndRestorePlayback() {
        synchronized (routeLock) {
            stopScoRouteAndRestorePlaybackLocked();
        }
    }

    /**
     * Returns when nothing is requested, connected or captured, so a repeated release does not
     * reset the mode again.
     */
    private void stopScoRouteAndRestorePlaybackLocked() {
        if (audioManager == null || (!scoRouteRequested && !scoConnected && !playbackRouteCaptured)) {
            return;
        }
        scoRouteRequested = false;
        scoConnected = false;
        scoReconnectAttempts = 0;
        playbackRestorePending = true;
        // Clears the running flag and releases the silent track so its writer thread exits.
        stopScoPlaybackGuard();

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                audioManager.clearCommunicationDevice();
            }
            audioManager.stopBluetoothSco();
            audioManager.setBluetoothScoOn(false);
        } catch (RuntimeException e) {
            LogUtil.error(TAG, "Stop SCO route failed: " + e.getMessage());
        }
        // Captured is cleared after the restore so the next session captures again.
        restorePlaybackRoute();
        playbackRouteCaptured = false;
        LogUtil.info(TAG, "SCO release requested, playback route reapplied");
    }

    /**
     * Callers hold routeLock and have checked audioManager. On API 31+, speaker output picks the
     * first built-in speaker device; if none exists or it is rejected, the communication device is
     * cleared and the speakerphone flag used. TTS uses voice communication for communication or
     * call mode.
     */
    private void restorePlaybackRoute() {
        audioManager.setMode(playbackMode);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (playbackOnSpeaker) {
                AudioDeviceInfo speaker = null;
                for (AudioDeviceInfo device : audioManager.getAvailableCommunicationDevices()) {
                    if (device.getType() == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER) {
                        speaker = device;
                        break;
                    }
                }
                boolean applied = false;
                if (speaker != null) {
                    applied = audioManager.setCommunicationDevice(speaker);
                }
                LogUtil.info(TAG, "setCommunicationDevice(speaker)=" + applied);
                if (!applied) {
                    audioManager.clearCommunicationDevice();
                    audioManager.setSpeakerphoneOn(true);
                }
            } else {
                audioManager.clearCommunicationDevice();
                audioManager.setSpeakerphoneOn(false);
            }
        } else {
            audioManager.setSpeakerphoneOn(playbackOnSpeaker);
        }
        TTSManager.getInstance().setVoiceCommunication(
                playbackMode == AudioManager.MODE_IN_COMMUNICATION ||
                        playbackMode == AudioManager.MODE_IN_CALL);
        LogUtil.info(TAG, "Playback route applied: mode=" + playbackMode + ", speaker=" + playbackOnSpeaker);
    }

    // Keeps a voice-call output stream open with silence so the SCO link stays bidirectional while recording.
    private void startScoPlaybackGuardIfNeeded() {
        // Currently returns true, so the guard always starts.
        if (!shouldHoldScoPlayback()) {
            return;
        }
        int bufferSize;
        AudioTrack track;
        synchronized (routeLock) {
            // A second successful prepare for another recorder must not start a second track.
            if (scoPlaybackGuardRunning || scoPlaybackGuard != null) {
                return;
            }
            int minimumBufferSize = AudioTrack.getMinBufferSize(
                    SCO_PLAYBACK_SAMPLE_RATE,
                    AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            if (minimumBufferSize <= 0) {
                LogUtil.error(TAG, "无法创建 SCO 通话输出，缓冲区大小=" + minimumBufferSize);
                return;
            }
            // 16000 / 5 * 2 = 6400 bytes, which is 3200 mono 16-bit samples or 200 ms at 16 kHz; a
            // larger platform minimum wins.
            bufferSize = Math.max(minimumBufferSize, SCO_PLAYBACK_SAMPLE_RATE / 5 * 2);
            track = new AudioTrack(
                    AudioManager.STREAM_VOICE_CALL,
                    SCO_PLAYBACK_SAMPLE_RATE,
                    AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize,
                    AudioTrack.MODE_STREAM);
            if (track.getState() != AudioTrack.STATE_INITIALIZED) {
                track.release();
                LogUtil.error(TAG, "SCO 通话输出初始化失败");
                return;
            }
            // Stored under the lock before play, so stopScoPlaybackGuard can release it even if
            // play fails.
            scoPlaybackGuard = track;
            scoPlaybackGuardRunning = true;
        }

        try {
            track.play();
            // Each blocking write waits for buffer space, which paces the loop to real time.
            scoPlaybackExecutor.execute(() -> writeScoPlaybackSilence(track, bufferSize));
            LogUtil.info(TAG, "SCO 双向通话保持输出已启动");
        } catch (RuntimeException e) {
            LogUtil.error(TAG, "启动 SCO 通话输出失败: " + e.getMessage());
            stopScoPlaybackGuard();
        }
    }

    /**
     * Zero bytes are PCM silence. The loop ends when the running flag is cleared or when a write
     * fails or throws, for example after the track is stopped or released.
     */
    private void writeScoPlaybackSilence(AudioTrack track, int bufferSize) {
        byte[] silence = new byte[bufferSize];
        while (scoPlaybackGuardRunning) {
            try {
                int written = track.write(silence, 0, silence.length, AudioTrack.WRITE_BLOCKING);
                if (written < 0) {
                    LogUtil.error(TAG, "写入 SCO 静音数据失败，错误码=" + written);
                    break;
                }
            } catch (RuntimeException e) {
                LogUtil.error(TAG, "写入 SCO 静音数据失败: " + e.getMessage());
                break;
            }
        }
    }

    /**
     * Flag and track are taken under the lock, which is reentrant, so the locked stop path can
     * call this; stop and release errors are ignored so teardown continues.
     */
    private void stopScoPlaybackGuard() {
        AudioTrack track;
        synchronized (routeLock) {
            scoPlaybackGuardRunning = false;
            track = scoPlaybackGuard;
            scoPlaybackGuard = null;
        }
        if (track == null) {
            return;
        }
        try {
            if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                track.stop();
            }
        } catch (RuntimeException e) {
            LogUtil.debug(TAG, "停止 SCO 通话输出失败: " + e.getMessage());
        }
        try {
            track.release();
        } catch (RuntimeException e) {
            LogUtil.debug(TAG, "释放 SCO 通话输出失败: " + e.getMessage());
        }
        LogUtil.info(TAG, "SCO 双向通话保持输出已停止");
    }

    private boolean shouldHoldScoPlayback() {
        return true;
    }

    /**
     * Only while SCO is requested, so a late SCO-connected broadcast after release does not switch
     * back into communication mode.
     */
    private void applyPlaybackRouteDuringSco() {
        synchronized (routeLock) {
            if (audioManager == null || !scoRouteRequested) {
                return;
            }
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setSpeakerphoneOn(false);
            TTSManager.getInstance().setVoiceCommunication(true);
        }
    }

    /**
     * Records the system's current mode and speaker state unless a route method already chose one;
     * only the first prepare of a session captures.
     */
    private void capturePlaybackRouteIfNeeded() {
        if (playbackRouteCaptured || audioManager == null) {
            return;
        }
        if (!playbackRouteSelected) {
            playbackMode = audioManager.getMode();
            playbackOnSpeaker = audioManager.isSpeakerphoneOn();
        }
        playbackRouteCaptured = true;
    }

    /**
     * SCO connect reapplies communication mode. On disconnect, reconnects are attempted while
     * recording continues and fewer than 2 attempts were used, so a third drop in one session
     * gives up.
     */
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(action)) {
                int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
                if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                    scoConnected = true;
                    applyPlaybackRouteDuringSco();
                    LogUtil.info(TAG, "SCO connected");
                } else if (state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
                    scoConnected = false;
                    boolean shouldReconnect;
                    synchronized (routeLock) {
                        shouldReconnect = scoRouteRequested
                                && recordingRouteClients > 0
                                && scoReconnectAttempts < MAX_SCO_RECONNECT_ATTEMPTS;
                        if (shouldReconnect) {
                            scoReconnectAttempts++;
                        }
                        // Applies the deferred playback route once the link has dropped after a
                        // stop.
                        if (!scoRouteRequested && recordingRouteClients == 0
                                && playbackRestorePending) {
                            restorePlaybackRoute();
                            playbackRestorePending = false;
                        }
                    }
                    if (shouldReconnect) {
                        // Delayed forced legacy request; it is a no-op if the route was released
                        // meanwhile.
                        mainHandler.postDelayed(
                                () -> requestScoRoute(true), SCO_POLL_INTERVAL_MS);
                    } else if (scoRouteRequested) {
                        LogUtil.error(TAG, "SCO reconnect limit reached");
                    }
                    LogUtil.info(TAG, "SCO disconnected");
                }
            } else if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action) ||
                    BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                if (state == BluetoothProfile.STATE_CONNECTED) {
                    bluetoothConnected = true;
                } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                    // One profile disconnecting does not mean both did, so the state is queried
                    // again. When none remain, the client count is cleared and the route stopped,
                    // making outstanding releases no-ops.
                    bluetoothConnected = isBluetoothAudioConnected();
                    if (!bluetoothConnected) {
                        synchronized (routeLock) {
                            recordingRouteClients = 0;
                        }
                        stopScoRouteAndRestorePlayback();
                    }
                }
                LogUtil.info(TAG, "Bluetooth profile state=" + state + ", connected=" + bluetoothConnected);
            }
        }
    };
}
