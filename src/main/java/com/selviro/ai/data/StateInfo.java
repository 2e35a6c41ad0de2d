package com.selviro.ai.data;

import androidx.annotation.NonNull;

import com.selviro.ai.constant.State;

/**
 * The running state of a session or device, as reported to listeners.
 */
public class StateInfo {
    private final State state;

    public StateInfo(State state) {
        this.state = state;
    }

    public State getState() {
        return state;
    }

    @NonNull
    @Override
    public String toString() {
        return "StateInfo{state=" + state + '}';
    }
}
