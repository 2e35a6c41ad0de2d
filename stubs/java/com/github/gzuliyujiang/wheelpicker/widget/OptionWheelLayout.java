// Stand-in for AndroidPicker WheelPicker (com.github.gzuliyujiang, not served): called members
// only. Nothing calls its members; a vertical layout holding whatever the layout puts in it.
package com.github.gzuliyujiang.wheelpicker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class OptionWheelLayout extends LinearLayout {
    public OptionWheelLayout(Context context) {
        this(context, null);
    }

    public OptionWheelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
