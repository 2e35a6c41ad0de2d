package com.selviro.ai.util;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores clicks coming within the interval (default 500 ms) of the last
 * accepted one.
 */
public abstract class DebounceListener implements View.OnClickListener {
    private static final long DEFAULT_INTERVAL = 500;
    private final long interval;
    private long lastClickTime;

    public DebounceListener() {
        this(DEFAULT_INTERVAL);
    }

    public DebounceListener(long interval) {
        this.interval = interval;
    }

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < interval) {
            return;
        }
        lastClickTime = now;
        onClick();
    }

    protected abstract void onClick();
}
