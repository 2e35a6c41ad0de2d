package com.selviro.ai.model.multimodalai;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Closes an idle session: after start(ms, onTimeout), onTimeout runs once the conversation has been
 * quiet for ms: the user not speaking, no reply being produced and no tool call waiting. Each of
 * those activities holds the timer off; when the last one ends the full wait starts again.
 */
public final class MultimodalSilenceTimeout {

    private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "multimodal-silence");
        t.setDaemon(true);
        return t;
    });

    private final Object lock = new Object();
    private long timeoutMs;
    private Runnable onTimeout;
    private ScheduledFuture<?> pending;
    private long generation;
    private boolean speaking;
    private boolean responding;
    private boolean toolRunning;

    /** Arms the timer (ms > 0); replaces an earlier start. */
    public void start(long ms, Runnable onTimeout) {
        synchronized (lock) {
            cancelLocked();
            this.timeoutMs = ms;
            this.onTimeout = ms > 0 ? onTimeout : null;
            speaking = false;
            responding = false;
            toolRunning = false;
            rearmLocked();
        }
    }

    public void stop() {
        synchronized (lock) {
            cancelLocked();
            onTimeout = null;
        }
    }

    public void onVadStarted() {
        synchronized (lock) {
            speaking = true;
            rearmLocked();
        }
    }

    public void onVadStopped() {
        synchronized (lock) {
            speaking = false;
            rearmLocked();
        }
    }

    public void onResponseStarted() {
        synchronized (lock) {
            responding = true;
            rearmLocked();
        }
    }

    public void onResponseFinished() {
        synchronized (lock) {
            responding = false;
            rearmLocked();
        }
    }

    public void onToolStarted() {
        synchronized (lock) {
            toolRunning = true;
            rearmLocked();
        }
    }

    /** The tool's results went back; the model's reply to them follows. */
    public void onToolResultsSubmitted() {
        synchronized (lock) {
            toolRunning = false;
            rearmLocked();
        }
    }

    public void onInputCleared() {
        synchronized (lock) {
            speaking = false;
            rearmLocked();
        }
    }

    /** Whether the timer is counting down now. */
    public boolean isCounting() {
        synchronized (lock) {
            return pending != null;
        }
    }

    private void rearmLocked() {
        cancelLocked();
        if (onTimeout == null || speaking || responding || toolRunning) {
            return;
        }
        final Runnable task = onTimeout;
        final long armed = generation;
        pending = SCHEDULER.schedule(() -> {
            synchronized (lock) {
                if (armed != generation || onTimeout != task) {
                    return;
                }
                pending = null;
                onTimeout = null;
            }
            task.run();
        }, timeoutMs, TimeUnit.MILLISECONDS);
    }

    private void cancelLocked() {
        generation++;
        if (pending != null) {
            pending.cancel(false);
            pending = null;
        }
    }
}
