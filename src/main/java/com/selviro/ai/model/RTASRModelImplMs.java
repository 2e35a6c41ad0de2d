/*
 * Real-time recognition with the Microsoft Speech SDK: PCM goes into a push stream read by a
 * continuous SpeechRecognizer, or by a TranslationRecognizer when translation is on. Recognizing
 * events give the sentence so far (state 1) and recognized events the final sentence (state 2).
 * For free talk both languages are candidates of continuous language identification and each is
 * a translation target; the detected language picks the translation into the other one.
 * Cancellation with an error (e.g. the service cannot be reached) ends the session and reaches
 * the error listener. Session, audio and recording as in RTASRModelImplBase.
 */
package com.selviro.ai.model;

import android.text.TextUtils;

import com.microsoft.cognitiveservices.speech.AutoDetectSourceLanguageConfig;
import com.microsoft.cognitiveservices.speech.AutoDetectSourceLanguageResult;
import com.microsoft.cognitiveservices.speech.CancellationReason;
import com.microsoft.cognitiveservices.speech.PropertyId;
import com.microsoft.cognitiveservices.speech.ResultReason;
import com.microsoft.cognitiveservices.speech.SpeechConfig;
import com.microsoft.cognitiveservices.speech.SpeechRecognizer;
import com.microsoft.cognitiveservices.speech.audio.AudioConfig;
import com.microsoft.cognitiveservices.speech.audio.AudioInputStream;
import com.microsoft.cognitiveservices.speech.audio.PushAudioInputStream;
import com.microsoft.cognitiveservices.speech.translation.SpeechTranslationConfig;
import com.microsoft.cognitiveservices.speech.translation.TranslationRecognitionResult;
import com.microsoft.cognitiveservices.speech.translation.TranslationRecognizer;
import com.selviro.ai.constant.Key;
import com.selviro.ai.language.LanguageHelper;
import com.selviro.ai.language.LanguageListItem;
import com.selviro.ai.util.LogUtil;

import java.util.Arrays;

/**
 * Microsoft Azure Speech implementation of RTASRModel (transcription, optional translation).
 */
public class RTASRModelImplMs extends RTASRModelImplBase {

    /**
     * Everything here is created by startEngine and closed and nulled by stopEngine. A session
     * creates only one of the two recognizers, depending on whether translation is on.
     */
    private SpeechConfig speechConfig;
    private PushAudioInputStream pushStream;
    private AudioConfig audioConfig;
    private AutoDetectSourceLanguageConfig autoDetectConfig;
    private SpeechRecognizer speechRecognizer;
    private TranslationRecognizer translationRecognizer;

    /**
     * Returns 5 before creating anything when no subscription key is set. Otherwise it builds the
     * push stream, the optional auto-detection and one recognizer, wires its events, and blocks on
     * get() until continuous recognition has started. SDK exceptions propagate to the caller.
     */
    @Override
    protected int startEngine() throws Exception {
        String subscriptionKey = Key.getAzureApiKey();
        if (TextUtils.isEmpty(subscriptionKey)) {
            LogUtil.error(TAG, "Azure subscription key is empty");
            return 5;
        }
        String region = Key.getAzureRegion();
        // Created without a format, the push stream takes the SDK's default of 16 kHz, 16-bit,
        // mono PCM.
        pushStream = AudioInputStream.createPushStream();
        audioConfig = AudioConfig.fromStreamInput(pushStream);
        if (otherLanguage != null) {
            // The app's two language codes are passed as they are as the detection candidates.
            autoDetectConfig = AutoDetectSourceLanguageConfig.fromLanguages(Arrays.asList(currentLanguage, otherLanguage));
        }
        // The translation path needs both the translation switch and a non-empty target; otherwise
        // plain recognition is used.
        if (currentIsTran && !TextUtils.isEmpty(currentTranLanguage)) {
            SpeechTranslationConfig config = SpeechTranslationConfig.fromSubscription(subscriptionKey, region);
            speechConfig = config;
            config.addTargetLanguage(toTranslationLanguage(currentTranLanguage));
            if (autoDetectConfig != null) {
                // Continuous mode lets the detected language change during the session instead of
                // being fixed by the first speech.
                config.setProperty(PropertyId.SpeechServiceConnection_LanguageIdMode, "Continuous");
                // In free talk the other language is a second target, so each result carries
                // translations both ways and handleTranslationResult picks one.
                config.addTargetLanguage(toTranslationLanguage(otherLanguage));
                translationRecognizer = new TranslationRecognizer(config, autoDetectConfig, audioConfig);
            } else {
                config.setSpeechRecognitionLanguage(currentLanguage);
                translationRecognizer = new TranslationRecognizer(config, audioConfig);
            }
            translationRecognizer.recognizing.addEventListener((s, e) -> {
                // Only results that carry speech are forwarded. Other reasons, such as no match,
                // are dropped.
                if (e.getResult().getReason() == ResultReason.TranslatingSpeech) {
                    handleTranslationResult(e.getResult(), 1);
                }
            });
            translationRecognizer.recognized.addEventListener((s, e) -> {
                if (e.getResult().getReason() == ResultReason.TranslatedSpeech) {
                    handleTranslationResult(e.getResult(), 2);
                }
            });
            translationRecognizer.canceled.addEventListener((s, e) -> {
                LogUtil.error(TAG, "Recognition canceled: " + e.getReason());
                // Only cancellation with an error is reported; other reasons, such as end of
                // stream, are only logged.
                if (e.getReason() == CancellationReason.Error) {
                    onEngineError(e.getErrorCode().getValue(), e.getErrorDetails());
                }
            });
            // Marks the session as ended when the service stops it, so the base sees it is no
            // longer running.
            translationRecognizer.sessionStopped.addEventListener((s, e) -> isASRRunning = false);
            translationRecognizer.startContinuousRecognitionAsync().get();
        } else {
            speechConfig = SpeechConfig.fromSubscription(subscriptionKey, region);
            if (autoDetectConfig != null) {
                speechConfig.setProperty(PropertyId.SpeechServiceConnection_LanguageIdMode, "Continuous");
                speechRecognizer = new SpeechRecognizer(speechConfig, autoDetectConfig, audioConfig);
            } else {
                speechConfig.setSpeechRecognitionLanguage(currentLanguage);
                speechRecognizer = new SpeechRecognizer(speechConfig, audioConfig);
            }
            speechRecognizer.recognizing.addEventListener((s, e) -> {
                if (e.getResult().getReason() == ResultReason.RecognizingSpeech) {
                    // The language is null unless auto-detection is on.
                    onEngineText(e.getResult().getText(), 1, null, detectedLanguage(AutoDetectSourceLanguageResult.fromResult(e.getResult())));
                }
            });
            speechRecognizer.recognized.addEventListener((s, e) -> {
                if (e.getResult().getReason() == ResultReason.RecognizedSpeech) {
                    onEngineText(e.getResult().getText(), 2, null, detectedLanguage(AutoDetectSourceLanguageResult.fromResult(e.getResult())));
                }
            });
            speechRecognizer.canceled.addEventListener((s, e) -> {
                LogUtil.error(TAG, "Recognition canceled: " + e.getReason());
                if (e.getReason() == CancellationReason.Error) {
                    onEngineError(e.getErrorCode().getValue(), e.getErrorDetails());
                }
            });
            speechRecognizer.sessionStopped.addEventListener((s, e) -> isASRRunning = false);
            speechRecognizer.startContinuousRecognitionAsync().get();
        }
        LogUtil.info(TAG, "Continuous recognition started: language=" + currentLanguage + ", isTran=" + currentIsTran);
        return 0;
    }

    /**
     * With two languages the translation is the one into the language not heard; with one, the
     * translation into currentTranLanguage.
     */
    private void handleTranslationResult(TranslationRecognitionResult result, int state) {
        // Picks which translation to report. For example, with currentLanguage "zh-CN" and
        // otherLanguage "en-US", hearing English targets "zh-CN" and looks up "zh-Hans". Hearing
        // Chinese keeps currentTranLanguage. The lookup key goes through toTranslationLanguage
        // just as addTargetLanguage did, so the map keys match.
        String language = autoDetectConfig == null ? null : detectedLanguage(AutoDetectSourceLanguageResult.fromResult(result));
        String target = currentTranLanguage;
        if (language != null && otherLanguage != null && !language.equals(currentLanguage)) {
            target = currentLanguage;
        }
        String translation = result.getTranslations() == null ? null : result.getTranslations().get(toTranslationLanguage(target));
        onEngineText(result.getText(), state, translation, language);
    }

    /** The detected candidate (one of the session's languages), or null without auto-detection. */
    private String detectedLanguage(AutoDetectSourceLanguageResult result) {
        if (autoDetectConfig == null || result == null || TextUtils.isEmpty(result.getLanguage())) {
            return null;
        }
        // Any detected value that does not equal otherLanguage, ignoring case, is reported as
        // currentLanguage.
        return result.getLanguage().equalsIgnoreCase(otherLanguage) ? otherLanguage : currentLanguage;
    }

    /** Speech translation codes: "zh-Hans", "zh-Hant", else the language subtag ("en-US" → "en"). */
    private static String toTranslationLanguage(String lang) {
        if ("zh-HK".equals(lang) || "zh-TW".equals(lang) || "zh-Hant".equals(lang)) {
            return "zh-Hant";
        }
        if ("zh-CN".equals(lang) || "zh-Hans".equals(lang)) {
            return "zh-Hans";
        }
        // The text-translation list is tried before the fallback. The fallback cuts at the first
        // '-' ("fr-FR" → "fr") and returns a code without one unchanged.
        LanguageListItem item = LanguageHelper.getLanguageListItem(lang, LanguageHelper.getTextTransLanguageList());
        if (item != null && !TextUtils.isEmpty(item.getBcp47LanguageTag().getLanguage())) {
            return item.getBcp47LanguageTag().getLanguage();
        }
        int cut = lang.indexOf('-');
        return cut > 0 ? lang.substring(0, cut) : lang;
    }

    @Override
    protected void writeEngine(byte[] data, int length) {
        // Read once, so a stop running at the same time cannot null it between the check and the
        // write; after stop, audio is dropped.
        PushAudioInputStream stream = pushStream;
        if (stream == null) {
            return;
        }
        // The push stream takes whole arrays, so only a partly filled buffer is copied down to its
        // length.
        if (length == data.length) {
            stream.write(data);
        } else {
            stream.write(Arrays.copyOf(data, length));
        }
    }

    /**
     * Each recognizer is closed even when stopping it throws. A failure is only logged, and the
     * fields are nulled afterwards either way.
     */
    @Override
    protected void stopEngine() {
        try {
            if (speechRecognizer != null) {
                try {
                    speechRecognizer.stopContinuousRecognitionAsync().get();
                } finally {
                    speechRecognizer.close();
                }
            }
            if (translationRecognizer != null) {
                try {
                    translationRecognizer.stopContinuousRecognitionAsync().get();
                } finally {
                    translationRecognizer.close();
                }
            }
        } catch (Exception e) {
            LogUtil.error(TAG, "Error stopping recognition: " + e.getMessage());
        }
        speechRecognizer = null;
        translationRecognizer = null;
        // The stream and configs are closed only after the recognizers that read them.
        if (pushStream != null) {
            pushStream.close();
            pushStream = null;
        }
        if (audioConfig != null) {
            audioConfig.close();
            audioConfig = null;
        }
        if (autoDetectConfig != null) {
            autoDetectConfig.close();
            autoDetectConfig = null;
        }
        if (speechConfig != null) {
            speechConfig.close();
            speechConfig = null;
        }
    }
}
