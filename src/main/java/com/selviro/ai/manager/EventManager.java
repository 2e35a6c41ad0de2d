package com.selviro.ai.manager;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Event bus from the AI module to the host app. Types in use: 200 call-translation device state
 * (StateInfo), 201 call-translation result (RTASRData), and the transcription distribution events
 * of TransResultDistHelper (300 start, 301 stop, 302 result; event code = feature id).
 * Listeners are called on the pushing thread.
 */
public class EventManager {
    public static final int TYPE_CALL_TRANS_STATE = 200;
    public static final int TYPE_CALL_TRANS_RESULT = 201;
    public static final int TYPE_TRANS_START = 300;
    public static final int TYPE_TRANS_STOP = 301;
    public static final int TYPE_TRANS_RESULT = 302;

    private static final EventManager INSTANCE = new EventManager();

    private final CopyOnWriteArrayList<IEventListener> listeners = new CopyOnWriteArrayList<>();

    public static EventManager getInstance() {
        return INSTANCE;
    }

    public void addEventListener(IEventListener listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    public void removeEventListener(IEventListener listener) {
        listeners.remove(listener);
    }

    public <T> void pushEvent(Event<T> event) {
        if (event == null) {
            return;
        }
        for (IEventListener listener : listeners) {
            listener.onEvent(event);
        }
    }

    public interface Event<T> {
        T getMsg();

        int getEventCode();

        int getType();
    }

    public interface IEventListener {
        void onEvent(Event<?> event);
    }
}
