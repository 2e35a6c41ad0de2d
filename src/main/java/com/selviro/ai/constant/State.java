package com.selviro.ai.constant;

/**
 * Run state of a device or an AI call session.
 */
public enum State {
    RUNNING, STOPPED, START_FAILED
}
