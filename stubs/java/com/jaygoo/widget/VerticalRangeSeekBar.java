// Stand-in for jaygoo RangeSeekBar v3 (not served): called members only. The vertical bar: the
// bottom is the minimum, the top the maximum.
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class VerticalRangeSeekBar extends RangeSeekBar {
    public VerticalRangeSeekBar(Context context) {
        this(context, null);
    }

    public VerticalRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float fractionAt(MotionEvent event) {
        return getHeight() == 0 ? 0 : 1 - event.getY() / getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(getWidth() / 2f - 2, 0, getWidth() / 2f + 2, getHeight(), paint);
        paint.setColor(isEnabled() ? Color.rgb(90, 167, 239) : Color.GRAY);
        canvas.drawCircle(getWidth() / 2f, (1 - fraction()) * getHeight(), getWidth() / 4f, paint);
    }
}
