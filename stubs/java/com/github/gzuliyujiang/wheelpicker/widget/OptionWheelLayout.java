/*
 * Stand-in for AndroidPicker WheelPicker's OptionWheelLayout (com.github.gzuliyujiang:wheelpicker,
 * not served): called members only, a platform NumberPicker showing the options.
 */
package com.github.gzuliyujiang.wheelpicker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import com.github.gzuliyujiang.wheelpicker.contract.OnOptionSelectedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the list in a platform NumberPicker whose value is the item index; setData rebuilds labels
 * from String.valueOf, an empty list shows one blank entry, and each value change calls the
 * listener.
 */
public class OptionWheelLayout extends FrameLayout {
    private final NumberPicker picker;
    private final List<Object> data = new ArrayList<>();
    private OnOptionSelectedListener listener;

    public OptionWheelLayout(Context context) {
        this(context, null);
    }

    public OptionWheelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        picker = new NumberPicker(context);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setWrapSelectorWheel(false);
        addView(picker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        picker.setOnValueChangedListener((p, oldVal, newVal) -> {
            if (listener != null && newVal < data.size()) {
                listener.onOptionSelected(newVal, data.get(newVal));
            }
        });
    }

    public void setData(List<?> list) {
        data.clear();
        data.addAll(list);
        String[] labels = new String[Math.max(1, data.size())];
        labels[0] = "";
        for (int i = 0; i < data.size(); i++) {
            labels[i] = String.valueOf(data.get(i));
        }
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(labels.length - 1);
        picker.setDisplayedValues(labels);
    }

    public void setDefaultPosition(int position) {
        if (position >= 0 && position < data.size()) {
            picker.setValue(position);
        }
    }

    public void setOnOptionSelectedListener(OnOptionSelectedListener listener) {
        this.listener = listener;
    }
}
