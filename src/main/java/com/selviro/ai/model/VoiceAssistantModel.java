package com.selviro.ai.model;

import com.selviro.ai.data.VoiceAssistantTask;

/**
 * The voice assistant: an AI call whose sentences are first matched against the known voice commands.
 */
public interface VoiceAssistantModel extends AIChatCallModel {

    /** Lists a system message; returns its sid. */
    String addSystemMessage(String message);

    void setDelayTTSUntilNLPDone(boolean delay);

    void stopAutoTTS();

    void stopAutoTTSAudio();

    void setSuppressAutoTTS(boolean suppress);

    /** Told the sid of the message being spoken, or null when speaking ends. */
    void setTTSPlayStateListener(IDataCallback<String> listener);

    void setVoiceCommandCallback(VoiceCommandCallback callback);

    interface VoiceCommandCallback {
        void onVoiceCommand(VoiceAssistantTask task);
    }
}
