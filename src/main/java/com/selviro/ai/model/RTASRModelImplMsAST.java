/*
 * Streams microphone or externally supplied PCM audio into a continuous speech translation
 * recognizer. It turns the recognizer's events into RTASRData callbacks, optional synthesized
 * speech, a one-second duration counter and an AAC recording. startRTASR saves the session
 * parameters on the caller's thread, then a single-thread executor builds the translation config,
 * push stream and recognizer, registers the handlers, starts recognition and only then starts the
 * audio source. Audio comes either from the bound AudioRecordService listener, which writes each
 * buffer to the push stream and to a temporary PCM file, or from writeAudioData. Teardown, AAC
 * conversion, TTS playback and focus handling run on that same executor, so they execute one at a
 * time in submission order, while recognizer callbacks and the timer run on other threads.
 */
package com.selviro.ai.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.IBinder;
import android.text.TextUtils;

import com.microsoft.cognitiveservices.speech.CancellationReason;
import com.microsoft.cognitiveservices.speech.ResultReason;
import com.microsoft.cognitiveservices.speech.SessionEventArgs;
import com.microsoft.cognitiveservices.speech.SpeechSynthesisOutputFormat;
import com.microsoft.cognitiveservices.speech.audio.AudioConfig;
import com.microsoft.cognitiveservices.speech.audio.AudioInputStream;
import com.microsoft.cognitiveservices.speech.audio.PushAudioInputStream;
import com.microsoft.cognitiveservices.speech.translation.SpeechTranslationConfig;
import com.microsoft.cognitiveservices.speech.translation.TranslationRecognitionCanceledEventArgs;
import com.microsoft.cognitiveservices.speech.translation.TranslationRecognitionEventArgs;
import com.microsoft.cognitiveservices.speech.translation.TranslationRecognizer;
import com.microsoft.cognitiveservices.speech.translation.TranslationSynthesisEventArgs;
import com.microsoft.cognitiveservices.speech.util.EventHandler;
import com.selviro.ai.R;
import com.selviro.ai.constant.Constant;
import com.selviro.ai.constant.ErrorCode;
import com.selviro.ai.constant.Key;
import com.selviro.ai.data.ErrorMsg;
import com.selviro.ai.data.RTASRData;
import com.selviro.ai.language.Bcp47LanguageTag;
import com.selviro.ai.language.LanguageHelper;
import com.selviro.ai.language.LanguageListItem;
import com.selviro.ai.language.MsLanguageConstant;
import com.selviro.ai.service.AudioRecordService;
import com.selviro.ai.service.DeviceRecordLiveService;
import com.selviro.ai.util.AudioPlayer;
import com.selviro.ai.util.AudioUtil;
import com.selviro.ai.util.ContextUtil;
import com.selviro.ai.util.DateUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.PcmToAacUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Microsoft Azure Speech Translation implementation of RTASRModel
 * Uses Azure Speech SDK TranslationRecognizer with Push Audio Stream
 * <p>
 * Features:
 * - Feeds audio to the recognizer via PushAudioInputStream, from AudioRecordService or external audio data
 * - Processes recognizing event for partial results (state=1)
 * - Processes recognized event for final results (state=2)
 * - Supports Text-to-Speech (TTS) with synthesizing event listener and separate AudioPlayer
 * <p>
 * Audio Recording: AudioRecordService audio is also saved to a temporary PCM file, then converted to AAC via PcmToAacUtil
 */
public class RTASRModelImplMsAST implements RTASRModel {

    private static final String TAG = "RTASRModelImplMsAST";

    /**
     * Only used to build the default tempPcmFilePath in the app cache directory; after
     * setPcmFilePath replaces that path, this name plays no further part.
     */
    private static final String TEMP_AUDIO_PCM_NAME = "temp_record_audio.pcm";
    // Language code mapping: sourceLanguage -> sttLanguageCode
    private static final Map<String, String> LANGUAGE_CODE_MAP;

    static {
        // Filled once during class initialization and only read afterwards in
        // convertToSTTLanguageCode, so every instance shares it without locking.
        LANGUAGE_CODE_MAP = new HashMap<>();
        initLanguageCodeMap();
    }

    // PCM audio data temporary saving file
    private String tempPcmFilePath =
            ContextUtil.getAppContext().getCacheDir() + File.separator + TEMP_AUDIO_PCM_NAME;
    /**
     * Application context used to start, bind and stop the audio services, read notification
     * strings and locate the AAC output directory.
     */
    private final Context appContext;
    /**
     * Single worker thread, so SDK setup, teardown, AAC conversion and TTS chunk playback never
     * overlap. Tasks queued before onClean calls shutdown still run; stopRTASR and stopTTSPlayer
     * check isShutdown and skip their work after that.
     */
    private final ExecutorService executorService;
    /**
     * One player reused across synthesized chunks; it is started on the first chunk of a playback
     * run and stopped only by stopTTSPlayer.
     */
    private final AudioPlayer ttsAudioPlayer; // Dedicated AudioPlayer for TTS playback
    /**
     * May stay null if no context existed at construction; requestAudioFocus fetches it again on
     * demand.
     */
    private AudioManager audioManager; // AudioManager for requesting audio focus
    /**
     * Kept so abandonAudioFocus can release the exact request that was granted; a new object
     * replaces it at each requestAudioFocus.
     */
    private AudioFocusRequest audioFocusRequest; // Audio focus request

    // Azure Speech SDK related
    private SpeechTranslationConfig speechTranslationConfig; // Translation configuration
    /**
     * Created on the executor in startRTASR, and closed and nulled in stopRTASR in this order:
     * recognizer, push stream, audio config, translation config.
     */
    private AudioConfig audioConfig; // Audio configuration
    /**
     * Shared by both audio paths; written from the service listener or writeAudioData, and null
     * until setup reaches step 6 or after teardown.
     */
    private PushAudioInputStream pushStream; // Push Audio Input Stream for audio data input
    private TranslationRecognizer translationRecognizer; // Translation recognizer
    /**
     * Saved so resumeRecord can restart with the same mode and so handleTranslationResult knows
     * whether to read translations.
     */
    private boolean currentIsTran; // Whether translation is enabled

    /**
     * Handler references are kept in fields so stopRTASR can remove exactly these listeners from
     * the recognizer before closing it.
     */
    private EventHandler<TranslationRecognitionEventArgs> mRecognizingEventHandler;
    private EventHandler<TranslationRecognitionEventArgs> mRecognizedEventHandler;
    private EventHandler<TranslationSynthesisEventArgs> mSynthesizingEventHandler; // TTS synthesis event handler
    private EventHandler<TranslationRecognitionCanceledEventArgs> mCanceledEventHandler;
    private EventHandler<SessionEventArgs> mSessionStartedEventHandler;
    private EventHandler<SessionEventArgs> mSessionStoppedEventHandler;

    // Service connection for AudioRecordService (for AAC recording)
    private AudioRecordService audioRecordService;
    /**
     * Becomes true only inside onServiceConnected, not when bindService returns, so right after
     * the first bind it is still false.
     */
    private boolean isAudioServiceBound = false;

    // Used to save PCM audio data(use only once when user stopRecord will convert the PCM file to AAC)
    private OutputStream tempPcmOutputStream;


    // Duration timer
    private ScheduledExecutorService scheduledExecutorService;

    // Used to receive ASR data
    private RTASRModel.IDataCallback<RTASRData> asrTextListener;
    // Used to receive error message
    private RTASRModel.IDataCallback<ErrorMsg> errorListener;
    // Used to receive record db change data
    private RTASRModel.IDataCallback<Double> dbChangeListener;
    // Used to receive record duration
    private RTASRModel.IDataCallback<Long> recordDurationListener;

    /**
     * Read into a local in the synthesizing handler so it can be replaced or cleared while a
     * session runs.
     */
    private ITTSAudioCallback ttsAudioCallback; // Used to receive TTS audio data


    /**
     * Tag and languages are stamped on every RTASRData and reused by resumeRecord when it has to
     * restart the recognizer.
     */
    private String currentTag;
    private String currentLanguage;
    private String currentTranLanguage;
    /**
     * Holds the most recent final (state=2) result; reset to null whenever a session starts or
     * resumes.
     */
    private RTASRData lastRtasrData; // Save last translation result
    /**
     * Accumulated milliseconds, grown by the timer and reset to zero only by stopRTASR, so pause
     * and resume keep adding to it.
     */
    private long recordDuration; // Record duration
    /**
     * Timestamp of the last timer tick; each tick adds the time since then to recordDuration.
     */
    private long startTime; // Start time

    /**
     * While true, recognizing and recognized results, synthesized audio, service audio and
     * writeAudioData input are all dropped, and the timer adds nothing, but the recognizer keeps
     * running.
     */
    private volatile boolean isPause; // Record pause flag

    // Current Sentence id, the final recognition result (state=2) keeps the id of the preceding partial results (state=1),
    // then the next sentence gets a new UUID
    private String currentSentenceId;
    /**
     * Regenerated on startRTASR and resumeRecord, so results before and after a pause carry
     * different session ids.
     */
    private String sessionId; // Random UUID generated for each ASR session

    /**
     * Set true synchronously in startRTASR before the async setup, so a second start is rejected
     * even while setup is pending. Cleared on setup failure, cancellation, session stop and in
     * stopRTASR.
     */
    private volatile boolean isASRRunning; // ASR running flag


    private volatile boolean isAutoPlay = false; // Whether to automatically play TTS audio

    /**
     * True from a successful startPlayer until stopTTSPlayer, so focus is requested and the player
     * started only once per playback run rather than per chunk.
     */
    private volatile boolean isTtsPlaying = false; // Whether TTS audio is playing


    /**
     * Together with isSkipDeviceRecordLiveService this selects one of three modes: external audio
     * with DeviceRecordLiveService, external audio with no service, or internal capture through
     * AudioRecordService. Both flags are read again at stop and clean time, so they should not
     * change between start and onClean.
     */
    private boolean isUseExternalAudioData; // Whether to use external audio data for recording
    private boolean isSkipDeviceRecordLiveService; // Whether to skip DeviceRecordLiveService when starting or stopping ASR

    /**
     * Field initializers run before this body, so ContextUtil must already hold the application
     * context when the model is constructed, because tempPcmFilePath reads its cache directory.
     */
    public RTASRModelImplMsAST() {
        appContext = ContextUtil.getAppContext();
        // Create thread pool
        executorService = Executors.newSingleThreadExecutor();
        // Initialize AudioPlayer for TTS playback
        ttsAudioPlayer = new AudioPlayer();
        // Initialize AudioManager for audio focus management
        if (appContext != null) {
            // Fetched up front; requestAudioFocus retries the lookup if the context was missing
            // here.
            audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        }
    }

    /**
     * Initialize language code mapping: sourceLanguage -> sttLanguageCode
     */
    private static void initLanguageCodeMap() {
        // Keys are the app's language codes and values the codes later looked up in the language
        // lists; codes absent from this map pass through unchanged.
        LANGUAGE_CODE_MAP.put("zh-CN", "zh-CN");
        LANGUAGE_CODE_MAP.put("zh-Hans", "zh-CN");

        // Traditional Chinese is recognized through the "zh-HK" entry of the language lists.
        LANGUAGE_CODE_MAP.put("zh-Hant", "zh-HK");

        // Short alias that resolves to the same "zh-CN" entry as the codes above.
        LANGUAGE_CODE_MAP.put("cn", "zh-CN");
    }

    /**
     * Set TTS audio callback to receive synthesized audio data
     *
     * @param callback Callback interface for TTS audio data
     */
    public void setTTSAudioCallback(ITTSAudioCallback callback) {
        // Read at every synthesizing event, so it can be swapped or cleared while a session is
        // running.
        this.ttsAudioCallback = callback;
    }

    /**
     * Teardown is mostly asynchronous: stopRTASR and stopTTSPlayer only queue tasks on the
     * executor, while the timer stop, callback clearing and service stop below happen immediately
     * on the caller's thread.
     */
    @Override
    public void onClean() {
        // Clean all resources
        stopRTASR(); // This will handle stopping ASR and releasing resources
        // Called directly so the timer stops at once instead of waiting for the queued stopRTASR
        // task to run.
        stopRecordingDurationTask();

        // Stop TTS player (release resources)
        stopTTSPlayer();

        // shutdown rather than shutdownNow, so the stop and player-release tasks queued just above
        // still execute before the thread ends.
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdown();
        }

        // Clear callbacks
        asrTextListener = null;
        // Only the ASR and TTS callbacks are cleared; error, decibel and duration listeners stay
        // set and may still fire from queued tasks.
        ttsAudioCallback = null;

        // Reverses the stopMusic done in startRTASR.
        AudioUtil.resumeMusic(ContextUtil.getAppContext());

        // If use external audio data or skip DeviceRecordLiveService, handle accordingly
        if (isUseExternalAudioData && !isSkipDeviceRecordLiveService) {
            // Stop DeviceRecordLiveService if it was started for external audio data
            Intent intent = new Intent(appContext, DeviceRecordLiveService.class);
            // In external mode with the skip flag set, neither branch runs and no service is
            // touched.
            appContext.stopService(intent);
        } else if (!isUseExternalAudioData) {
            // Unbind from AudioRecordService (for AAC recording)
            if (isAudioServiceBound) {
                // A deliberate unbind does not trigger onServiceDisconnected, so the flag is reset
                // here by hand.
                ContextUtil.safeUnbindService(appContext, audioServiceConnection);
                isAudioServiceBound = false;
            }
            // Stop AudioRecordService
            Intent intent = new Intent(appContext, AudioRecordService.class);
            // Stopping after unbinding lets the service end, because it is then neither started
            // nor bound.
            appContext.stopService(intent);
        }
    }

    /**
     * Intentionally empty: synthesized audio depends only on whether startRTASR set a voice name,
     * which happens only when translation is on and a voice is found.
     */
    @Override
    public void enableTTS(boolean isEnable) {
        // TTS is enabled when voice name is set in speechTranslationConfig
        // This method is kept for interface compatibility
    }

    @Override
    public void setErrorListener(RTASRModel.IDataCallback<ErrorMsg> callback) {
        this.errorListener = callback;
    }

    @Override
    public boolean isAST() {
        return true;
    }

    @Override
    public void startRTASR(String tag, String language) {
        // Recognition-only start: the empty translation language with isTran false means no target
        // language and no voice are configured, and the empty string also gets past the zh-Hans
        // check below.
        startRTASR(tag, language, "", false);
    }

    /**
     * synchronized makes the running check and the flag set atomic against concurrent starts;
     * everything heavy runs on the executor, so the method returns at once and reports failures
     * only through errorListener.
     */
    @Override
    public synchronized void startRTASR(String tag, String srcLanguage, String translationLanguage, boolean isTran) {

        // stopRTASR clears this flag before queuing its task, so a start issued immediately after
        // a stop passes here and its setup runs after that task.
        if (isASRRunning) {
            LogUtil.debug(TAG, "ASR is already running");
            return;
        }

        // Other media playback is paused for the duration of the session; onClean resumes it.
        AudioUtil.stopMusic(ContextUtil.getAppContext());

        // Save parameters
        currentTag = tag;
        // srcLanguage and translationLanguage must not be null, since equals is called on the
        // saved copies below.
        currentLanguage = srcLanguage;
        currentTranLanguage = translationLanguage;
        currentIsTran = isTran;

        sessionId = UUID.randomUUID().toString();
        currentSentenceId = null;
        lastRtasrData = null;

        // Only the saved copies are normalized for reporting; the executor task converts the
        // original srcLanguage, which LANGUAGE_CODE_MAP also sends to "zh-CN".
        if (currentLanguage.equals("zh-Hans")) {
            currentLanguage = "zh-CN";
        }
        if (currentTranLanguage.equals("zh-Hans")) {
            currentTranLanguage = "zh-CN";
        }

        // Set before the async setup so re-entrant starts are rejected; isPause is cleared so the
        // first results of the new session are not dropped.
        isASRRunning = true;
        isPause = false;

        // Initialize Azure Speech SDK in background thread
        executorService.execute(() -> {
            // Any exception in the steps below, including a failed start future, clears
            // isASRRunning and is reported with error code 1.
            try {
                // Release objects left from a session that ended by cancellation or session stop
                releaseRecognizerResources();
                // Get subscription key from Key class
                String subscriptionKey = Key.getAzureApiKey();

                // Step 1: Validate subscription key
                if (TextUtils.isEmpty(subscriptionKey)) {
                    // Reported with code 5 and returned before any SDK object is created.
                    LogUtil.error(TAG, "Azure subscription key is empty");
                    isASRRunning = false;
                    notifyError(new ErrorMsg(TAG, ErrorCode.CODE_KEY_EMPTY, "Azure subscription key is empty"));
                    return;
                }

                // Step 2: Create SpeechTranslationConfig with subscription key and region
                String serviceRegion = Key.getAzureRegion();
                // Kept in a field so stopRTASR can close it later.
                speechTranslationConfig = SpeechTranslationConfig.fromSubscription(subscriptionKey, serviceRegion);

                // Step 3: Convert language code to MS ASR language code format
                String msAsrLanguageCode = convertToMsAsrLanguageCode(srcLanguage);
                // Null means neither the language lists nor the default-region table know the
                // code; for example an unknown "xx" passes the map unchanged, misses both lists,
                // and addDefaultRegion returns null.
                if (TextUtils.isEmpty(msAsrLanguageCode)) {
                    LogUtil.error(TAG, "Failed to convert language code: " + srcLanguage);
                    isASRRunning = false;
                    notifyError(new ErrorMsg(TAG, ErrorCode.CODE_FAIL, "Language not supported: " + srcLanguage));
                    return;
                }

                // Step 4: Set speech recognition language
                speechTranslationConfig.setSpeechRecognitionLanguage(msAsrLanguageCode);

                // Step 5: Set translation languages and voice name for TTS
                if (isTran && !TextUtils.isEmpty(translationLanguage)) {
                    // Convert translation language code to MS translation language code
                    String msTranslationLanguageCode = convertToMsTranslationLanguageCode(translationLanguage);
                    // If no translation code is found, recognition still starts without a target
                    // language, so results carry an empty translation and ts stays 0.
                    if (!TextUtils.isEmpty(msTranslationLanguageCode)) {
                        // The bare language code added here, such as "en", is the same key
                        // handleTranslationResult uses to read translations from the result map.
                        speechTranslationConfig.addTargetLanguage(msTranslationLanguageCode);
                        
                        // Set voice name for TTS based on target language
                        String voiceName = MsLanguageConstant.getVoiceName(translationLanguage);
                        // The voice is looked up with the app's translationLanguage, not the
                        // converted code; without a voice no synthesizing audio is expected.
                        if (!TextUtils.isEmpty(voiceName)) {
                            speechTranslationConfig.setVoiceName(voiceName);
                            LogUtil.debug(TAG, "Set TTS voice name: " + voiceName + " for language: " + msTranslationLanguageCode);
                        } else {
                            LogUtil.warn(TAG, "No voice name found for language: " + msTranslationLanguageCode);
                        }
                        
                        // Set speech synthesis output format: Raw16Khz16BitMonoPcm
                        speechTranslationConfig.setSpeechSynthesisOutputFormat(SpeechSynthesisOutputFormat.Raw16Khz16BitMonoPcm);
                        
                        // The output format is set only in this branch, so synthesized audio is
                        // configured only when translation is active.
                        LogUtil.debug(TAG, "Translation enabled with TTS: " + msAsrLanguageCode + " -> " + msTranslationLanguageCode);
                    } else {
                        LogUtil.warn(TAG, "Failed to convert translation language code: " + translationLanguage);
                    }
                }

                // Step 6: Create AudioConfig from Push Audio Input Stream
                pushStream = AudioInputStream.createPushStream();
                // The push stream is created with no explicit format, so writers must push PCM in
                // the SDK's default input format (16 kHz, 16-bit, mono), which also matches the
                // 16000 Hz mono AAC conversion in getAudioFile.
                audioConfig = AudioConfig.fromStreamInput(pushStream);

                // Step 7: Create TranslationRecognizer
                translationRecognizer = new TranslationRecognizer(speechTranslationConfig, audioConfig);

                // Step 8: Register recognizing event handler (for partial results, state=1)
                mRecognizingEventHandler = (s, e) -> {
                    // Events that arrive while paused are discarded, not buffered, so they never
                    // appear after resume.
                    if (isPause) return;
                    LogUtil.debug(TAG, "Recognizing: " + e.toString());

                    // Only TranslatingSpeech counts as a partial result; other reasons are logged
                    // and ignored.
                    if (e.getResult().getReason() == ResultReason.TranslatingSpeech) {
                        handleTranslationResult(e, 1); // state=1 for partial results
                    }
                };
                translationRecognizer.recognizing.addEventListener(mRecognizingEventHandler);

                // Step 9: Register recognized event handler (for final results, state=2)
                mRecognizedEventHandler = (s, e) -> {
                    if (isPause) return;
                    LogUtil.debug(TAG, "Recognized: " + e.toString());

                    // Final results use TranslatedSpeech; NoMatch produces no callback and leaves
                    // currentSentenceId unchanged.
                    if (e.getResult().getReason() == ResultReason.TranslatedSpeech) {
                        handleTranslationResult(e, 2); // state=2 for final results
                    } else if (e.getResult().getReason() == ResultReason.NoMatch) {
                        LogUtil.debug(TAG, "No speech recognized");
                    }
                };
                translationRecognizer.recognized.addEventListener(mRecognizedEventHandler);

                // Step 10: Register synthesizing event handler (for TTS audio data)
                mSynthesizingEventHandler = (s, e) -> {
                    // Also checks isASRRunning, so audio synthesized after cancellation or stop is
                    // dropped.
                    if (isPause || !isASRRunning) return;
                    try {
                        byte[] audioBytes = e.getResult().getAudio();
                        if (audioBytes != null && audioBytes.length > 0) {
                            // Chunks arrive one per synthesizing event, and each is forwarded and
                            // optionally played independently.
                            LogUtil.debug(TAG, "TTS audio received, size: " + audioBytes.length + ", isAutoPlay: " + isAutoPlay);
                            
                            // Extract PCM audio data (remove 44-byte WAV header if present)
                            byte[] pcmAudioData = extractPcmAudioData(audioBytes);
                            
                            // Notify callback with translated audio data
                            ITTSAudioCallback callback = ttsAudioCallback;
                            if (callback != null) {
                                // The language passed is the saved app code after zh-Hans
                                // normalization, not the translation code given to the SDK.
                                callback.onTTSAudio(currentTag, pcmAudioData, currentTranLanguage);
                            }
                            
                            // If auto-play is enabled, play the audio with the separate AudioPlayer
                            if (isAutoPlay) {
                                // Playback is queued on the executor, so chunks play in arrival
                                // order behind any pending setup or teardown task.
                                playTTSAudio(pcmAudioData);
                            }
                        }
                    } catch (Exception ex) {
                        LogUtil.error(TAG, "Error getting TTS audio: " + ex.getMessage());
                    }
                };
                translationRecognizer.synthesizing.addEventListener(mSynthesizingEventHandler);

                // Step 11: Register canceled event handler
                mCanceledEventHandler = (s, e) -> {
                    // Cancellation only clears the running flag and logs; no error callback fires
                    // and the SDK objects stay allocated until stopRTASR releases them.
                    LogUtil.error(TAG, "Recognition canceled: " + e.getReason());
                    // Log the error details if canceled because of an error
                    if (e.getReason() == CancellationReason.Error) {
                        LogUtil.error(TAG, "Error details: " + e.getErrorDetails());
                    }
                    isASRRunning = false;
                };
                translationRecognizer.canceled.addEventListener(mCanceledEventHandler);

                // Step 12: Register sessionStarted event handler
                mSessionStartedEventHandler = (s, e) -> {
                    LogUtil.debug(TAG, "Session started");
                    // Reasserts the flag when the service reports the session, for example after a
                    // restart.
                    isASRRunning = true;
                };
                translationRecognizer.sessionStarted.addEventListener(mSessionStartedEventHandler);

                // Step 13: Register sessionStopped event handler
                mSessionStoppedEventHandler = (s, e) -> {
                    LogUtil.debug(TAG, "Session stopped");
                    // When the session stops on its own, the flag is cleared, so a later
                    // resumeRecord takes the restart path instead of only restarting the timer.
                    isASRRunning = false;
                };
                translationRecognizer.sessionStopped.addEventListener(mSessionStoppedEventHandler);

                // Step 14: Start continuous translation recognition
                translationRecognizer.startContinuousRecognitionAsync().get();
                // The start future has already been waited on by get(), so the timer and audio
                // source below start only once recognition is live, and the executor stays blocked
                // until then.
                LogUtil.info(TAG, "Continuous translation recognition started: language=" + msAsrLanguageCode +
                        ", isTran=" + isTran);

                // Start duration timer
                startTime = System.currentTimeMillis();
                // startTime is set just before the first tick, which fires immediately because the
                // initial delay is 0.
                startRecordingDurationTask();

                // Start the audio source service
                startAudioService();

            } catch (Exception e) {
                LogUtil.error(TAG, "Error starting RTASR: " + e.getMessage());
                isASRRunning = false;
                notifyError(new ErrorMsg(TAG, ErrorCode.CODE_FAIL, "Failed to start RTASR: " + e.getMessage()));
            }
        });
    }

    /**
     * Close and clear any recognizer, push stream and configs still held from an earlier session.
     */
    private void releaseRecognizerResources() {
        TranslationRecognizer recognizer = translationRecognizer;
        PushAudioInputStream stream = pushStream;
        translationRecognizer = null;
        pushStream = null;
        try {
            if (recognizer != null) recognizer.close();
            if (stream != null) stream.close();
            if (audioConfig != null) audioConfig.close();
            if (speechTranslationConfig != null) speechTranslationConfig.close();
        } catch (Exception e) {
            LogUtil.error(TAG, "Error releasing previous recognizer: " + e.getMessage());
        }
        audioConfig = null;
        speechTranslationConfig = null;
    }

    /**
     * Start audio recording service(use as AAC)
     */
    private void startAudioService() {
        // Runs on the executor after recognition has started. Two external-mode service choices
        // are handled here; external mode with skip set starts nothing and relies on
        // writeAudioData.
        if (isUseExternalAudioData && !isSkipDeviceRecordLiveService) {
            // Start DeviceRecordLiveService for external audio data
            Intent intent = new Intent(appContext, DeviceRecordLiveService.class);
            appContext.startService(intent);
        } else if (!isUseExternalAudioData) {
            // Start AudioRecordService for internal recording with audio processing
            Intent audioServiceIntent = new Intent(appContext, AudioRecordService.class);
            appContext.startService(audioServiceIntent);
            // Binding completes asynchronously; onServiceConnected starts recording because
            // isASRRunning is already true by then.
            appContext.bindService(audioServiceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);

            // Start recording after service is bound (handled in onServiceConnected)
            if (isAudioServiceBound && audioRecordService != null) {
                // Only reached when a binding from an earlier session is still connected; on a
                // fresh bind the flag is still false here and recording starts in
                // onServiceConnected instead.
                audioRecordService.startRecording();
            }
        }
    }

    /**
     * Stop ASR, stop the audio source and release recognizer, push stream and config resources
     */
    @Override
    public void stopRTASR() {
        // The whole teardown runs on the executor, so it waits for any setup still in progress and
        // is skipped entirely once onClean has shut the executor down.
        if (executorService != null && !executorService.isShutdown()) {
            isASRRunning = false;
            executorService.execute(() -> {
                // Stop duration timer
                stopRecordingDurationTask();
                // Zero is pushed to the duration listener so the displayed time resets.
                recordDuration = 0;
                notifyRecordDuration();

                // Stop audio recording service if bound
                if (isUseExternalAudioData && !isSkipDeviceRecordLiveService) {
                    // Stop DeviceRecordLiveService for external audio data
                    Intent intent = new Intent(appContext, DeviceRecordLiveService.class);
                    appContext.stopService(intent);
                } else if (isAudioServiceBound) {
                    // Stop AudioRecordService for internal recording with audio processing
                    if (audioRecordService != null) {
                        // The PCM file is also closed by closePcmOutputStream at the end of this
                        // task, whatever the service does.
                        audioRecordService.stopRecording();
                    } else {
                        closePcmOutputStream();
                    }
                } else {
                    closePcmOutputStream();
                }
                // Cleared again before the recognizer stops, since the sessionStarted handler of a
                // setup still running when stopRTASR was called sets it back; service audio then
                // stops being pushed and late synthesized audio is dropped while stopping.
                isASRRunning = false;
                currentSentenceId = null;

                // Stop TTS player (release resources)
                stopTTSPlayer();

                // Stop translation recognition, close pushStream, release Azure SDK resources
                if (translationRecognizer != null) {
                    try {
                        // Waits for the recognizer to stop; a failure is logged and teardown
                        // continues so the remaining resources are still released.
                        translationRecognizer.stopContinuousRecognitionAsync().get();
                    } catch (Exception e) {
                        LogUtil.error(TAG, "Error stopping recognition: " + e.getMessage());
                    }

                    // Remove event listeners before closing
                    try {
                        // Listeners are removed before close so no handler runs against a
                        // recognizer being disposed; each reference is nulled for the next
                        // session.
                        if (mRecognizingEventHandler != null) {
                            translationRecognizer.recognizing.removeEventListener(mRecognizingEventHandler);
                            mRecognizingEventHandler = null;
                        }
                        if (mRecognizedEventHandler != null) {
                            translationRecognizer.recognized.removeEventListener(mRecognizedEventHandler);
                            mRecognizedEventHandler = null;
                        }
                        if (mSynthesizingEventHandler != null) {
                            translationRecognizer.synthesizing.removeEventListener(mSynthesizingEventHandler);
                            mSynthesizingEventHandler = null;
                        }
                        if (mCanceledEventHandler != null) {
                            translationRecognizer.canceled.removeEventListener(mCanceledEventHandler);
                            mCanceledEventHandler = null;
                        }
                        if (mSessionStartedEventHandler != null) {
                            translationRecognizer.sessionStarted.removeEventListener(mSessionStartedEventHandler);
                            mSessionStartedEventHandler = null;
                        }
                        if (mSessionStoppedEventHandler != null) {
                            translationRecognizer.sessionStopped.removeEventListener(mSessionStoppedEventHandler);
                            mSessionStoppedEventHandler = null;
                        }

                        // Closed inside the same try, so an exception while removing listeners
                        // also skips close, but the reference is still dropped below.
                        translationRecognizer.close();
                    } catch (Exception e) {
                        LogUtil.error(TAG, "Error closing recognizer: " + e.getMessage());
                    }
                    translationRecognizer = null;
                }

                // Close push stream, release buffer and object resources
                if (pushStream != null) {
                    try {
                        // The push stream is closed only after the recognizer that reads it.
                        pushStream.close();
                    } catch (Exception e) {
                        LogUtil.error(TAG, "Error closing push stream: " + e.getMessage());
                    }
                    pushStream = null;
                }

                // Close audio config
                if (audioConfig != null) {
                    try {
                        audioConfig.close();
                    } catch (Exception e) {
                        LogUtil.error(TAG, "Error closing audio config: " + e.getMessage());
                    }
                    audioConfig = null;
                }

                // Close speech translation config
                if (speechTranslationConfig != null) {
                    try {
                        speechTranslationConfig.close();
                    } catch (Exception e) {
                        LogUtil.error(TAG, "Error closing speech translation config: " + e.getMessage());
                    }
                    speechTranslationConfig = null;
                }

                // Final close makes sure the PCM file is complete on disk before getAudioFile
                // converts it.
                closePcmOutputStream();

                LogUtil.debug(TAG, "RTASR stopped");
            });
        }
    }

    @Override
    public void pauseRecord() {
        // Only the flag and timer change; the recognizer keeps running and no resources are
        // released.
        isPause = true;
        stopRecordingDurationTask();
    }

    @Override
    public void resumeRecord() {
        isPause = false;
        // startTime is reset so the paused interval is not counted by the next tick.
        startTime = System.currentTimeMillis();
        // A new session id and sentence id mark results after the pause as a new sequence.
        sessionId = UUID.randomUUID().toString();
        currentSentenceId = null;
        lastRtasrData = null;

        // If the session ended while paused (stopped, cancelled or failed), the saved parameters
        // are used to start a full new session.
        if (isASRRunning) {
            startRecordingDurationTask();
        } else {
            // Restart RTASR
            startRTASR(currentTag, currentLanguage, currentTranLanguage, currentIsTran);
        }
    }

    @Override
    public void setRTASRListener(RTASRModel.IDataCallback<RTASRData> callback) {
        this.asrTextListener = callback;
    }

    @Override
    public void setDbChangeListener(RTASRModel.IDataCallback<Double> callback) {
        this.dbChangeListener = callback;
    }

    @Override
    public boolean isPause() {
        return isPause;
    }

    @Override
    public boolean isRTASRRunning() {
        return isASRRunning;
    }


    @Override
    public boolean isRecording() {
        // In external-audio mode there is no bound service, so this always returns false.
        return isAudioServiceBound && audioRecordService != null && audioRecordService.isRecording();
    }

    @Override
    public long getRecordDuration() {
        return recordDuration;
    }

    @Override
    public void setRecordDurationListener(RTASRModel.IDataCallback<Long> callback) {
        this.recordDurationListener = callback;
    }



    @Override
    public void setPcmFilePath(String tempPcmFilePath) {
        // Affects the next initPcmOutputStream and getAudioFile; a stream that is already open
        // keeps writing to the old file.
        this.tempPcmFilePath = tempPcmFilePath;
    }

    /**
     * Runs on the executor, so it waits behind a pending stopRTASR; the callback fires on the
     * executor thread with the AAC path or null.
     */
    @Override
    public void getAudioFile(RTASRModel.IDataCallback<String> callback) {
        // Convert PCM to AAC in background thread
        executorService.execute(() -> {
            // Close output stream first, ensuring that the PCM audio data has been completely written to the file
            closePcmOutputStream();
            // Closing first flushes and releases the PCM file so the converter reads all written
            // data.
            String pcmFilePath = tempPcmFilePath;
            // The file name comes from the current time, so each call writes a new AAC file under
            // RECORD_AUDIO_PATH.
            String aacFilePath = appContext.getFilesDir() + Constant.RECORD_AUDIO_PATH +
                    DateUtil.convertAbsoluteTime(System.currentTimeMillis()) + ".aac";
            File aacFile = new File(aacFilePath);
            // Parent directories are created if missing; mkdirs returns false when they already
            // exist, and that is only logged.
            if (!aacFile.exists()) {
                boolean mkdirs = aacFile.getParentFile().mkdirs();
                LogUtil.debug(TAG, "mkdirs result " + mkdirs);
            }
            // Must match the recorded PCM: 16000 Hz, one channel.
            boolean isConvertSuc = PcmToAacUtil.convertAudioFiles(pcmFilePath, aacFilePath, 16000, 1);
            if (isConvertSuc) {
                File pcmFile = new File(pcmFilePath);
                if (pcmFile.exists()) {
                    // The PCM file is deleted only after a successful conversion, so a failed
                    // conversion leaves it in place for another attempt.
                    pcmFile.delete();
                }
                callback.onResult(aacFilePath);
            } else {
                // Null signals that conversion failed.
                callback.onResult(null);
            }
        });
    }

    @Override
    public void setUseExternalAudioData(boolean isUseExternalAudioData) {
        // Read at start, stop and clean time to choose the audio source and the service to manage.
        this.isUseExternalAudioData = isUseExternalAudioData;
    }

    @Override
    public void setSkipDeviceRecordLiveService(boolean isSkip) {
        this.isSkipDeviceRecordLiveService = isSkip;
    }


    @Override
    public void writeAudioData(byte[] audioData) {
        // This method can be used to write external audio data to the push stream
        if (isASRRunning && !isPause && pushStream != null && audioData != null && audioData.length > 0) {
            // Input is dropped silently when ASR is not running, is paused, or the push stream is
            // not yet created during async setup. External audio is not written to the PCM file,
            // so getAudioFile only converts service-recorded audio.
            pushStream.write(audioData);
        }
    }

    @Override
    public void setVoiceSeparationEnable(boolean isEnable) {
        // Not required for Microsoft Speech SDK
    }

    /**
     * Enable or disable automatic TTS audio playback
     * When enabled, TTS audio will be automatically played when translation results are synthesized
     *
     * @param isAutoPlay true to enable automatic playback, false to disable
     */
    @Override
    public void isAutoPlayTTS(boolean isAutoPlay) {
        // Read at each synthesizing event, so switching it affects the next chunk only.
        this.isAutoPlay = isAutoPlay;
    }

    /**
     * Handle translation result from recognizing or recognized events
     *
     * @param e     Translation recognition event args
     * @param state 1 for recognizing event (partial result), 2 for recognized event (final result)
     */
    private void handleTranslationResult(TranslationRecognitionEventArgs e, int state) {
        // Empty text returns before a sentence id is created, so empty events do not consume ids.
        String recognitionResult = e.getResult().getText();
        if (TextUtils.isEmpty(recognitionResult)) {
            return;
        }

        // Generate sentence id
        if (currentSentenceId == null) {
            // Partials and their final share one id: partials "hel" and "hello" get id A, the
            // final "hello world" also gets A and clears the field, and the next partial starts id
            // B.
            currentSentenceId = UUID.randomUUID().toString();
        }
        String pid = currentSentenceId;
        if (state == 2) {
            // When final result is generated, reset sentence id for next sentence
            currentSentenceId = null;
        }

        String translationResult = "";
        int ts = 0;
        // Translations are read only when translation mode is on and the SDK returned a non-empty
        // map.
        if (currentIsTran && e.getResult().getTranslations() != null && !e.getResult().getTranslations().isEmpty()) {
            // Get translation for current target language
            String targetLangForTranslation = convertToMsTranslationLanguageCode(currentTranLanguage);
            // The key is derived as in startRTASR; for example "en-US" passes the map unchanged
            // and the text-translation list yields the language subtag "en".
            if (!TextUtils.isEmpty(targetLangForTranslation)) {
                // A missing key yields null, which TextUtils.isEmpty treats as empty, so ts stays
                // 0 and null is passed on as the translation.
                translationResult = e.getResult().getTranslations().get(targetLangForTranslation);
                if (!TextUtils.isEmpty(translationResult)) {
                    // ts mirrors state only when translation text exists, so ts = 0 means this
                    // record carries no translation.
                    ts = state;
                }
            }
        }

        // Source fields use the normalized saved languages, so a start with "zh-Hans" reports
        // "zh-CN".
        RTASRData rtasrData = new RTASRData(currentTag, sessionId, state, currentLanguage, recognitionResult, ts, currentTranLanguage, translationResult);
        rtasrData.setPid(pid);

        if (state == 2) {
            // Recognized event: final results
            lastRtasrData = rtasrData;
        }

        // Notify listener
        notifyRTASRData(rtasrData);

        // TTS audio for the translation is delivered via synthesizing event handler
        if (state == 2 && currentIsTran && !TextUtils.isEmpty(translationResult)) {
            LogUtil.debug(TAG, "Translation completed: " + translationResult);
        }
    }

    /**
     * Convert language code to microsoft speech asr language code format
     *
     * @param languageCode Language code (could be sttLanguageCode format)
     * @return Azure ASR language code format, e.g. "en-US", "zh-CN"
     */
    private String convertToMsAsrLanguageCode(String languageCode) {
        // Three-stage lookup: the RTASR list as is, then the text-translation list with a default
        // region added, then the default-region table on the code itself.
        if (TextUtils.isEmpty(languageCode)) {
            return null;
        }

        // Convert to STT language code first
        String sttLanguageCode = convertToSTTLanguageCode(languageCode);

        // Get LanguageListItem by sttLanguageCode
        LanguageListItem item = LanguageHelper.getLanguageListItem(sttLanguageCode, LanguageHelper.getRtasrLanguageList());
        // A match in the RTASR list is returned unchanged, for example "zh-Hans" is first mapped
        // to "zh-CN" and then looked up here.
        if (item != null) {
            String azureLanguageCode = item.getLang();
            if (!TextUtils.isEmpty(azureLanguageCode)) {
                return azureLanguageCode;
            }
        }

        // If not found in ASR language list, try translation language list (languages with default region)
        item = LanguageHelper.getLanguageListItem(sttLanguageCode, LanguageHelper.getTextTransLanguageList());
        // Suppose a code is found only in the text-translation list with lang "fr":
        // addDefaultRegion turns it into "fr-FR".
        if (item != null) {
            String azureLanguageCode = item.getLang();
            if (!TextUtils.isEmpty(azureLanguageCode)) {
                // If it has a default region in translation list, use it
                azureLanguageCode = addDefaultRegion(azureLanguageCode);
                // A list entry whose lang has no default region falls through to the last attempt
                // on the STT code.
                if (azureLanguageCode != null) {
                    return azureLanguageCode;
                }
            }
        }

        // Combine with default region for MS ASR language code
        return addDefaultRegion(sttLanguageCode);
    }

    /**
     * Convert language code to microsoft speech translation language code format
     *
     * @param languageCode Language code (could be sttLanguageCode format)
     * @return Azure translation language code format, e.g. "en", "zh-hant"
     */
    private String convertToMsTranslationLanguageCode(String languageCode) {
        // Empty input returns null, which startRTASR treats as "no target language".
        if (TextUtils.isEmpty(languageCode)) {
            return null;
        }
        // Checked before the map lookup, so both traditional Chinese regions resolve to the same
        // "zh-hant" target.
        if ("zh-HK".equals(languageCode) || "zh-TW".equals(languageCode)) {
            return "zh-hant";
        }
        // Convert to STT language code first
        String sttLanguageCode = convertToSTTLanguageCode(languageCode);

        // Get LanguageListItem by sttLanguageCode
        LanguageListItem item = LanguageHelper.getLanguageListItem(sttLanguageCode, LanguageHelper.getTextTransLanguageList());
        if (item != null) {
            // Only the language subtag of the BCP-47 tag is used, dropping any region.
            Bcp47LanguageTag tag = item.getBcp47LanguageTag();
            if (!TextUtils.isEmpty(tag.getLanguage())) {
                return tag.getLanguage();
            }
        }

        // Fallback: the sttLanguageCode
        return sttLanguageCode;
    }

    /**
     * Add default region to language code if not present
     *
     * @param languageCode Language code without region
     * @return Language code with region appended, null if language not supported
     */
    private String addDefaultRegion(String languageCode) {
        // Null here makes convertToMsAsrLanguageCode report the language as unsupported.
        if (TextUtils.isEmpty(languageCode)) {
            return null;
        }

        // Lower-casing lets "EN" or "zh-Hans" match the lowercase cases. Codes that already carry
        // another region, such as "en-GB", hit the default and return null.
        String lowerCode = languageCode.toLowerCase();
        // Map base language (or script) to its default region
        switch (lowerCode) {
            case "en":
                return "en-US";
            case "de":
                return "de-DE";
            case "es":
                return "es-ES";
            case "fr":
                return "fr-FR";
            case "ja":
                return "ja-JP";
            case "ko":
                return "ko-KR";
            // "yue" is recognized as "zh-HK".
            case "yue":
                return "zh-HK";
            case "zh":
            // The script form matches because of the lower-casing above.
            case "zh-hans":
                return "zh-CN";
            case "zh-hant":
                return "zh-TW";
            case "it":
                return "it-IT";
            case "pt":
                return "pt-BR";
            case "ru":
                return "ru-RU";
            case "ar":
                return "ar-SA";
            case "id":
                return "id-ID";
            case "vi":
                return "vi-VN";
            case "th":
                return "th-TH";
            case "hi":
                return "hi-IN";
            default:
                // Any base language outside this table is unsupported for recognition.
                return null;
        }
    }

    /**
     * Notify listener with RTASR data
     *
     * @param rtasrData RTASR data to notify
     */
    private void notifyRTASRData(RTASRData rtasrData) {
        // Called from recognizer event threads; the listener must switch threads itself if it
        // touches UI.
        if (rtasrData == null) return;
        LogUtil.debug(TAG, "notifyRTASRData " + rtasrData);
        if (asrTextListener != null) {
            asrTextListener.onResult(rtasrData);
        }
    }


    /**
     * Start duration timer
     */
    private void startRecordingDurationTask() {
        // An earlier scheduler is shut down first so two timers never add to recordDuration at
        // once.
        if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
            scheduledExecutorService.shutdown();
        }
        // A fresh single-thread scheduler is needed because a shut-down one cannot be reused.
        scheduledExecutorService = Executors.newScheduledThreadPool(1);
        // Runs immediately, then one second after each tick finishes, and adds the measured
        // elapsed time rather than a fixed second.
        scheduledExecutorService.scheduleWithFixedDelay(() -> {
            long endTime = System.currentTimeMillis();
            if (!isPause && isASRRunning) {
                // For example startTime 10000 and a tick at 11003 adds 1003 ms and moves startTime
                // to 11003.
                recordDuration += (endTime - startTime);
                startTime = endTime;
                // The duration listener is invoked on the scheduler thread.
                notifyRecordDuration();
            } else {
                // While paused or stopped startTime still slides forward, so that gap is never
                // counted later.
                startTime = endTime;
            }
        }, 0, 1, TimeUnit.SECONDS);
    }

    /**
     * Notify listener with record duration
     */
    private void notifyRecordDuration() {
        if (recordDurationListener != null) {
            recordDurationListener.onResult(recordDuration);
        }
    }

    /**
     * Stop duration timer
     */
    private void stopRecordingDurationTask() {
        if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
            // shutdownNow drops pending ticks; recordDuration is kept, since only stopRTASR resets
            // it.
            scheduledExecutorService.shutdownNow();
        }
    }

    /**
     * Recording service connection(use as AAC)
     */
    private final ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast assumes AudioRecordService returns its LocalBinder from onBind.
            AudioRecordService.LocalBinder binder = (AudioRecordService.LocalBinder) service;
            audioRecordService = binder.getService();
            // Android calls this on the main thread, after bindService has already returned on the
            // executor.
            isAudioServiceBound = true;

            // Set notification config
            audioRecordService.setNotificationConfig(
                    appContext.getString(R.string.ysai_simultaneous_interpretation),
                    appContext.getString(R.string.ysai_recording_recognition),
                    null); // Use default logo

            // Set audio service listener
            audioRecordService.setOnAudioServiceListener(new AudioRecordService.OnAudioServiceListener() {
                // The listener is registered before recording starts, so no buffer is missed.
                @Override
                public void onAudioData(byte[] data, int validSize) {
                    // Audio captured while paused or stopped is neither recognized nor saved, so
                    // the AAC file excludes paused spans.
                    if (!isASRRunning || isPause) return;
                    // Write audio data to push stream for AST
                    if (pushStream != null) {
                        // Only the first validSize bytes of each buffer reach the PCM file.
                        pushStream.write(data);
                    }
                    // Also write to temp PCM file for AAC conversion
                    writePcmData(data, 0, validSize);
                }

                @Override
                public void onDecibelReport(double decibel) {
                    if (dbChangeListener != null) {
                        dbChangeListener.onResult(decibel);
                    }
                }

                @Override
                public void onServiceStateChanged(boolean isRecording) {
                    // Each start of recording reopens the PCM file, truncating it, and each stop
                    // closes it.
                    if (isRecording) {
                        initPcmOutputStream();
                    } else {
                        closePcmOutputStream();
                    }
                }
            });

            // Start recording if ASR is already running
            if (isASRRunning) {
                // Covers the first bind, where the check in startAudioService ran before the
                // binding was connected.
                audioRecordService.startRecording();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only called when the service is lost unexpectedly; onClean resets the flag itself
            // for a deliberate unbind.
            isAudioServiceBound = false;
            audioRecordService = null;
        }
    };

    /**
     * Initialize PCM output stream(use as AAC, but not used for ASR)
     */
    private void initPcmOutputStream() {
        File pcmFile = new File(tempPcmFilePath);
        try {
            // FileOutputStream without append truncates the file, so any unconverted PCM from a
            // previous recording is discarded.
            tempPcmOutputStream = new FileOutputStream(pcmFile);
        } catch (IOException e) {
            LogUtil.error(TAG, "initPcmOutputStream error " + e.getMessage());
            // On failure the stream stays null and writePcmData silently skips every buffer.
            return;
        }
        LogUtil.debug(TAG, "initPcmOutputStream");
    }

    /**
     * Close PCM output stream (use as AAC)
     */
    private void closePcmOutputStream() {
        // Calling it again after a close does nothing, which is why several teardown paths can
        // call it.
        if (tempPcmOutputStream == null) return;
        try {
            tempPcmOutputStream.close();
            // Nulled only after a successful close; if close throws, the field keeps the stream.
            tempPcmOutputStream = null;
            LogUtil.debug(TAG, "closePcmOutputStream");
        } catch (IOException e) {
            LogUtil.debug(TAG, "closePcmOutputStream error " + e.getMessage());
        }
    }

    /**
     * Write PCM data to file (for AAC conversion)
     */
    private void writePcmData(byte[] buffer, int offset, int length) {
        // Without an open stream, audio received before onServiceStateChanged(true) is not saved.
        if (tempPcmOutputStream == null) return;
        try {
            tempPcmOutputStream.write(buffer, offset, length);
        } catch (IOException e) {
            LogUtil.error(TAG, "writePcmData error " + e.getMessage());
        }
    }

    private void notifyError(ErrorMsg errorMsg) {
        // Errors from setup are delivered on the executor thread.
        if (errorListener != null && errorMsg != null) {
            errorListener.onResult(errorMsg);
        }
    }

    /**
     * Convert language code to STT language code format
     * First checks the mapping table, then returns the original value if no mapping found.
     *
     * @param languageCode Source language code
     * @return STT language code format
     */
    private String convertToSTTLanguageCode(String languageCode) {
        if (TextUtils.isEmpty(languageCode)) {
            return null;
        }
        // Check if language code mapping exists
        String mappedCode = LANGUAGE_CODE_MAP.get(languageCode);
        // Exact, case-sensitive lookup: "cn" becomes "zh-CN", while "en-US" is returned unchanged.
        if (mappedCode != null) {
            LogUtil.debug(TAG, "Mapped language code: " + languageCode + " -> " + mappedCode);
            return mappedCode;
        }

        // Return original value if no mapping found
        return languageCode;
    }

    /**
     * Extract PCM audio data from WAV format audio data
     * Azure Speech SDK Raw16Khz16BitMonoPcm format may include a 44-byte WAV header.
     * This method removes the header to get pure PCM data.
     *
     * @param audioBytes Audio data from TTS synthesis result
     * @return Pure PCM audio data (without WAV header)
     */
    private byte[] extractPcmAudioData(byte[] audioBytes) {
        // Null and empty input are returned as given.
        if (audioBytes == null || audioBytes.length == 0) {
            return audioBytes;
        }

        // Check if data starts with "RIFF" (0x52494646) which indicates WAV format
        if (audioBytes.length >= 12 &&
            audioBytes[0] == 0x52 && audioBytes[1] == 0x49 && audioBytes[2] == 0x46 && audioBytes[3] == 0x46) {
            // Check for "WAVE" in bytes 8-11
            if (audioBytes[8] == 0x57 && audioBytes[9] == 0x41 && audioBytes[10] == 0x56 && audioBytes[11] == 0x45) {
                // WAV header is 44 bytes: "RIFF" (4) + size (4) + "WAVE" (4) + "fmt " (4) + fmt chunk (16) + "data" (4) + data size (4)
                // Remove the 44-byte header to get pure PCM data
                if (audioBytes.length > 44) {
                    // With a 44-byte header, a 3244-byte chunk yields 3200 PCM bytes, which is 100
                    // ms at 16 kHz, 16-bit, mono.
                    return Arrays.copyOfRange(audioBytes, 44, audioBytes.length);
                } else {
                    // If the data is only header, return empty array
                    return new byte[0];
                }
            }
        }

        // If not WAV format or already pure PCM, return as is
        return audioBytes;
    }

    /**
     * Play TTS audio data using the separate AudioPlayer
     * This method plays the audio and does not release the AudioPlayer after playback
     * The AudioPlayer will only be released when onClean() or stopTTSPlayer() is called
     *
     * @param audioData PCM audio data to play
     */
    private void playTTSAudio(byte[] audioData) {
        // Empty audio returns before anything is queued.
        if (audioData == null || audioData.length == 0) {
            return;
        }

        // Runs on the shared executor, so it waits behind any pending setup, teardown or
        // conversion task.
        executorService.execute(() -> {
            try {
                // Request audio focus before starting TTS playback
                if (!isTtsPlaying) {
                    // Focus is requested only at the start of a playback run, not for every chunk.
                    requestAudioFocus();
                }
                
                // Start player if not already playing
                if (!isTtsPlaying) {
                    // If the player fails to start, isTtsPlaying stays false, so the next chunk
                    // retries both focus and start.
                    if (!ttsAudioPlayer.startPlayer()) {
                        LogUtil.error(TAG, "Failed to start TTS AudioPlayer");
                        return;
                    }
                    isTtsPlaying = true;
                    LogUtil.debug(TAG, "TTS AudioPlayer started");
                }

                // Play audio data in chunks
                int minimumAudioBufferSize = ttsAudioPlayer.getMinBufferSize();
                // Chunks are at most the player's minimum buffer size; shorter audio is played in
                // one piece.
                int validBufferSize = Math.min(minimumAudioBufferSize, audioData.length);
                int writeSum = 0;

                // Calculate number of chunks
                int num = 0;
                // For 5000 bytes with a 1920-byte buffer: not an exact multiple, so num = 1 + 2 =
                // 3.
                if (validBufferSize != 0) {
                    if (audioData.length % validBufferSize == 0) {
                        num = audioData.length / validBufferSize;
                    } else {
                        num = 1 + audioData.length / validBufferSize;
                    }
                }

                // Continuing the example, lastNum = 2 and the last chunk is 5000 - 1920 * 2 = 1160
                // bytes, so the chunks are 1920, 1920 and 1160.
                int lastNum = num - 1;
                int size = audioData.length - validBufferSize * lastNum;

                // Play data in chunks
                for (int i = 0; i < num; i++) {
                    // The last chunk uses the remainder size; when the length is an exact multiple
                    // it equals validBufferSize.
                    if (i == lastNum) {
                        // Last chunk
                        ttsAudioPlayer.play(audioData, writeSum, size);
                        writeSum += size;
                    } else {
                        // Regular chunk
                        ttsAudioPlayer.play(audioData, writeSum, validBufferSize);
                        writeSum += validBufferSize;
                    }
                }

            } catch (Exception e) {
                LogUtil.error(TAG, "Error playing TTS audio: " + e.getMessage());
            }
        });
    }

    /**
     * Stop TTS player and release resources
     * This should be called when stopping TTS playback or cleaning up
     */
    private void stopTTSPlayer() {
        // Queued, so it takes effect after chunks already queued for playback; it acts only if a
        // playback run is active.
        if (executorService != null && !executorService.isShutdown()) {
            executorService.execute(() -> {
                if (isTtsPlaying) {
                    isTtsPlaying = false;
                    if (ttsAudioPlayer != null) {
                        ttsAudioPlayer.stopPlayer();
                        LogUtil.debug(TAG, "TTS AudioPlayer stopped");
                    }
                    // Abandon audio focus when TTS stops
                    abandonAudioFocus();
                }
            });
        }
    }

    /**
     * Request audio focus before TTS playback
     * This ensures that TTS audio takes priority over other audio sources
     */
    private void requestAudioFocus() {
        // The AudioManager lookup is retried here; if it is still unavailable, playback proceeds
        // without focus.
        if (audioManager == null) {
            Context context = ContextUtil.getAppContext();
            if (context != null) {
                audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            }
            if (audioManager == null) {
                return;
            }
        }

        // A new request replaces the stored one each time, and it asks for full, non-transient
        // focus for media playback.
        audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build())
                .setOnAudioFocusChangeListener(new AudioManager.OnAudioFocusChangeListener() {
                    @Override
                    public void onAudioFocusChange(int focusChange) {
                        // Losing focus, even transiently, stops the player; it does not resume by
                        // itself, and the next auto-played chunk starts a new run.
                        if (focusChange == AudioManager.AUDIOFOCUS_LOSS ||
                            focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                            // Stop TTS playback when audio focus is lost
                            stopTTSPlayer();
                        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                            LogUtil.debug(TAG, "Audio focus gained");
                        }
                    }
                })
                .build();
        // The result is only logged; playback continues even when focus is denied.
        int focusResult = audioManager.requestAudioFocus(audioFocusRequest);

        if (focusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            LogUtil.debug(TAG, "Audio focus granted");
        } else {
            LogUtil.warn(TAG, "Audio focus request denied: " + focusResult);
        }
    }

    /**
     * Abandon audio focus after TTS playback stops
     * This allows other audio sources to resume
     */
    private void abandonAudioFocus() {
        if (audioManager == null) {
            return;
        }

        // The stored request is released and cleared, so a second call does nothing.
        if (audioFocusRequest != null) {
            audioManager.abandonAudioFocusRequest(audioFocusRequest);
            audioFocusRequest = null;
            LogUtil.debug(TAG, "Audio focus abandoned");
        }
    }

    /**
     * Callback interface for TTS audio data
     * Used to receive synthesized audio data from translation results
     */
    public interface ITTSAudioCallback {
        /**
         * Called when TTS audio data is synthesized
         *
         * @param tag       Recognition tag (same as startRTASR tag parameter)
         * @param audioData PCM audio data bytes
         * @param language  Target translation language code (same as startRTASR translationLanguage parameter)
         */
        void onTTSAudio(String tag, byte[] audioData, String language);
    }
}
