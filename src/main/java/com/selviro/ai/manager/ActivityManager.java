package com.selviro.ai.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open screens of the AI module. A session starts when the first AI screen opens after
 * none was open; its id tells per-visit work (e.g. the service location) apart.
 */
public class ActivityManager implements Application.ActivityLifecycleCallbacks {
    private static final String AI_PACKAGE = "com.selviro.ai.";

    private static final class Holder {
        private static final ActivityManager INSTANCE = new ActivityManager();
    }

    public static ActivityManager getInstance() {
        return Holder.INSTANCE;
    }

    private final List<Activity> activities = new ArrayList<>();
    private long activeSessionId;
    private boolean isInit;

    public synchronized void init(Application application) {
        if (isInit) {
            return;
        }
        isInit = true;
        application.registerActivityLifecycleCallbacks(this);
    }

    /** Id of the current visit of the AI module, 0 before the first. */
    public synchronized long getActiveSessionId() {
        return activeSessionId;
    }

    /** Recreates every open AI screen (after a change of language or theme). */
    public void recreate() {
        List<Activity> copy;
        synchronized (this) {
            copy = new ArrayList<>(activities);
        }
        for (Activity activity : copy) {
            if (!activity.isFinishing()) {
                activity.recreate();
            }
        }
    }

    private static boolean isAiActivity(Activity activity) {
        return activity.getClass().getName().startsWith(AI_PACKAGE);
    }

    @Override
    public synchronized void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        if (!isAiActivity(activity)) {
            return;
        }
        if (activities.isEmpty() && (savedInstanceState == null || activeSessionId == 0)) {
            activeSessionId++;
        }
        activities.add(activity);
    }

    @Override
    public synchronized void onActivityDestroyed(@NonNull Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }
}
