/*
 * Runs one realtime voice conversation with the model from the config. start() first stops any
 * earlier session, then creates the model on a single-thread callback executor with this object as
 * listener, registers stop() with AiService, and connects. From then on the model's callbacks
 * drive the session: READY starts a thread that feeds microphone frames to appendAudio, CLOSED or
 * FAILED ends it, reply audio goes to an AudioTrack created on first use under trackLock, and tool
 * calls go out to the ToolExecutor and come back through submitToolResults. stop() ends recording,
 * closes the model and releases the track; the executor is shut down there if the model was
 * already closed, otherwise after the CLOSED report.
 */
package com.selviro.ai.service;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import com.selviro.ai.AiService;
import com.selviro.ai.model.multimodalai.MultimodalChatConfig;
import com.selviro.ai.model.multimodalai.MultimodalConversationModel;
import com.selviro.ai.model.multimodalai.MultimodalEvent;
import com.selviro.ai.model.multimodalai.MultimodalToolResult;
import com.selviro.ai.util.LogUtil;

import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 实时多模态对话的一次会话：连接配置给出的模型，就绪后把 16 kHz 麦克风音频送上去，
 * 转写与回复文字交给界面，回复音频（24 kHz）直接播放，工具调用交给配置的 ToolExecutor 并回传结果。
 * 会话向 AiService 登记停止方法，AiService.stopMultimodalAIChat() 即可结束它。
 */
public final class MultimodalChatSession implements MultimodalConversationModel.Listener {

    private static final String TAG = "MultimodalChatSession";
    private static final int INPUT_RATE = 16000;
    private static final int OUTPUT_RATE = 24000;
    /** 20 ms of 16 kHz mono 16-bit PCM. */
    private static final int FRAME_BYTES = 640;

    public interface Callback {
        void onStateChanged(MultimodalConversationModel.State state);

        /** role 0: the user's words, role 1: the reply. */
        void onText(int role, String text);
    }

    private final MultimodalChatConfig config;
    private final Callback callback;
    /**
     * One thread, so the model's reports reach onStateChanged and onEvent in order and never
     * overlap; it is shut down once CLOSED has been handled.
     */
    private final ExecutorService callbackExecutor = Executors.newSingleThreadExecutor();
    private MultimodalConversationModel model;
    /**
     * Volatile because stopRecording writes it on the caller's thread while the record loop reads
     * it on its own thread.
     */
    private volatile boolean recording;
    private Thread recordThread;
    private AudioTrack audioTrack;
    private final Object trackLock = new Object();
    /**
     * Set for good by stop(), so a late audio delta cannot create a new track after the old one
     * was released.
     */
    private boolean trackClosed;

    public MultimodalChatSession(MultimodalChatConfig config, Callback callback) {
        this.config = config;
        this.callback = callback;
    }

    public void start() {
        // A session still running is stopped first: one session at a time.
        AiService.getInstance().stopMultimodalAIChat();
        // The model must exist before stop is registered and before connect, because state reports
        // from connect reach startRecording, which feeds audio to this field.
        model = config.createModel(callbackExecutor, this);
        AiService.getInstance().setMultimodalChatStopper(this::stop);
        model.connect(config.getSessionConfig());
    }

    public void stop() {
        stopRecording();
        // A closing model still reports CLOSED on the executor; it shuts down after that report.
        boolean closed = model == null || model.getState() == MultimodalConversationModel.State.CLOSED;
        if (model != null) {
            model.close();
        }
        if (closed) callbackExecutor.shutdown();
        // Released under the same lock as playAudio, so a write in progress on the callback thread
        // finishes before the track goes away.
        synchronized (trackLock) {
            trackClosed = true;
            if (audioTrack != null) {
                audioTrack.release();
                audioTrack = null;
            }
        }
    }

    @Override
    public void onStateChanged(MultimodalConversationModel.State state) {
        if (state == MultimodalConversationModel.State.READY) {
            // A repeated READY does nothing, because startRecording returns early while recording
            // is set.
            startRecording();
        } else if (state == MultimodalConversationModel.State.CLOSED || state == MultimodalConversationModel.State.FAILED) {
            stopRecording();
        }
        callback.onStateChanged(state);
        // Shut down only after the CLOSED report has reached the callback, so that report is still
        // delivered; tasks arriving afterwards are rejected.
        if (state == MultimodalConversationModel.State.CLOSED) callbackExecutor.shutdown();
    }

    @Override
    public void onEvent(MultimodalEvent event) {
        switch (event.getKind()) {
            // The role numbers follow Callback.onText: 0 is the user's transcript and 1 is the
            // reply text.
            case INPUT_TRANSCRIPT_DONE:
                callback.onText(0, event.getText());
                break;
            case OUTPUT_TEXT_DONE:
                callback.onText(1, event.getText());
                break;
            case OUTPUT_AUDIO_DELTA:
                playAudio(event.getAudio());
                break;
            case FUNCTION_ARGUMENTS_DONE:
                runTool(event.getCallId(), event.getFunctionName(), event.getArguments());
                break;
            case ERROR:
                LogUtil.error(TAG, "error: " + event.getErrorMessage());
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(Throwable throwable) {
        LogUtil.error(TAG, "failure: " + throwable);
    }

    private void runTool(String callId, String functionName, String argumentsJson) {
        MultimodalChatConfig.ToolExecutor toolExecutor = config.getToolExecutor();
        // Without a tool executor, the call gets no result.
        if (toolExecutor == null) return;
        toolExecutor.execute(functionName, argumentsJson, new MultimodalChatConfig.ToolExecutor.Callback() {
            @Override
            public void onSuccess(String outputJson) {
                // The callId from the event pairs the output with its call. The result goes back
                // as a one-element list.
                model.submitToolResults(Collections.singletonList(new MultimodalToolResult(callId, outputJson)));
            }

            @Override
            public void onFailure(String message) {
                // A failure still answers the call, as a JSON object such as {"error":"timeout"},
                // so the model gets a reply for that callId.
                com.google.gson.JsonObject error = new com.google.gson.JsonObject();
                error.addProperty("error", message);
                model.submitToolResults(Collections.singletonList(new MultimodalToolResult(callId, error.toString())));
            }
        });
    }

    @SuppressLint("MissingPermission")
    private synchronized void startRecording() {
        if (recording) return;
        int minSize = AudioRecord.getMinBufferSize(INPUT_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, INPUT_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, FRAME_BYTES * 4));
        // Set before the thread starts, so its loop does not see false and exit at once.
        recording = true;
        recordThread = new Thread(() -> {
            byte[] frame = new byte[FRAME_BYTES];
            try {
                audioRecord.startRecording();
            } catch (RuntimeException e) {
                LogUtil.error(TAG, "start failed: " + e.getMessage());
                audioRecord.release();
                return;
            }
            while (recording) {
                int read = audioRecord.read(frame, 0, frame.length);
                if (read > 0) {
                    model.appendAudio(frame, 0, read);
                } else {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
            // The recorder is stopped and released on its own thread after the loop exits, so
            // stopRecording does not have to wait for a blocking read.
            audioRecord.stop();
            audioRecord.release();
        }, TAG);
        recordThread.start();
    }

    private synchronized void stopRecording() {
        // Only clears the flag. The thread finishes its current read, leaves the loop and releases
        // the recorder by itself.
        recording = false;
        recordThread = null;
    }

    private void playAudio(byte[] pcm) {
        if (pcm == null || pcm.length == 0) return;
        synchronized (trackLock) {
            if (trackClosed) return;
            // Created with the first chunk of reply audio at 24 kHz. Its buffer is at least that
            // chunk's size, e.g. a 4800-byte chunk (100 ms) against a smaller platform minimum
            // gives 4800.
            if (audioTrack == null) {
                int minSize = AudioTrack.getMinBufferSize(OUTPUT_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, OUTPUT_RATE, AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, pcm.length), AudioTrack.MODE_STREAM);
                audioTrack.play();
            }
            // In MODE_STREAM, write blocks until the chunk is queued, and it holds trackLock while
            // it does, so stop() waits for it.
            audioTrack.write(pcm, 0, pcm.length);
        }
    }
}
