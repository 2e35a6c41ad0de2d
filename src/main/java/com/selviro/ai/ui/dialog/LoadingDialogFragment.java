/*
 * Inflates a loading layout. When dismissTime is positive, it posts a main-thread task that closes
 * the dialog after that many milliseconds. Zero or a negative value leaves it open until the
 * caller dismisses it. The timer is cancelled when the view is destroyed.
 */
package com.selviro.ai.ui.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.selviro.ai.R;

/**
 * A spinner. With a dismiss time set, it closes itself after that many milliseconds.
 */
public class LoadingDialogFragment extends DialogFragment {
    private long dismissTime;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * isAdded keeps the task from acting once the fragment has left its manager. The state-loss
     * variant lets it close even after the host saved its state.
     */
    private final Runnable dismissTask = () -> {
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    };

    public void setDismissTime(long dismissTime) {
        this.dismissTime = dismissTime;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ai_dialog_loading, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clearing the pending task first means each onStart restarts the full countdown instead
        // of stacking a second timer.
        handler.removeCallbacks(dismissTask);
        if (dismissTime > 0) {
            handler.postDelayed(dismissTask, dismissTime);
        }
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacks(dismissTask);
        super.onDestroyView();
    }
}
