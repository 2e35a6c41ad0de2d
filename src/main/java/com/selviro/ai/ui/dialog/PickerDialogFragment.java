/*
 * Fills a wheel with the title and option strings set before showing. It tracks the position the
 * wheel reports as it moves. On OK it dismisses, then passes that position and its string to the
 * listener. In onStart the window is pinned to the bottom at full width.
 */
package com.selviro.ai.ui.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.selviro.ai.databinding.AiDialogPickerBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * A bottom wheel of options; OK reports the option on the wheel.
 */
public class PickerDialogFragment extends DialogFragment {

    public interface OnSelectedListener {
        void onSelected(int position, String data);
    }

    private String title = "";
    /**
     * The picker keeps its own copy of the options, and setData replaces its contents.
     */
    private final List<String> data = new ArrayList<>();
    private int defaultPosition;
    private int currentPosition;
    private OnSelectedListener selectedListener;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setData(List<String> data) {
        this.data.clear();
        this.data.addAll(data);
    }

    public void setDefaultPosition(int defaultPosition) {
        this.defaultPosition = defaultPosition;
    }

    public void setSelectedListener(OnSelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AiDialogPickerBinding binding = AiDialogPickerBinding.inflate(inflater, container, false);
        binding.tvPickerTitle.setText(title);
        binding.wheelOption.setData(data);
        // An out-of-range default falls back to 0. With 3 options, a default of 5 or -1 starts the
        // wheel on the first option.
        currentPosition = defaultPosition >= 0 && defaultPosition < data.size() ? defaultPosition : 0;
        binding.wheelOption.setDefaultPosition(currentPosition);
        // Only this callback moves currentPosition, so OK pressed without scrolling reports the
        // starting position.
        binding.wheelOption.setOnOptionSelectedListener((position, item) -> currentPosition = position);
        binding.tvOk.setOnClickListener(v -> {
            dismiss();
            // The size check skips the callback for an empty list, where position 0 has no option.
            if (selectedListener != null && currentPosition < data.size()) {
                selectedListener.onSelected(currentPosition, data.get(currentPosition));
            }
        });
        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() != null ? getDialog().getWindow() : null;
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // Full width with wrapped height, set once the dialog window exists, makes a bottom
            // panel sized to its content.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
