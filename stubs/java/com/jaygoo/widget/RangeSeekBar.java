// Stand-in for jaygoo RangeSeekBar v3 (not served): called members only. A single-thumb
// horizontal bar over 0..40 (the range the EQ layout uses), dragged by touch.
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar extends View {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final SeekBar leftSeekBar = new SeekBar();
    protected float min = 0;
    protected float max = 40;
    private OnRangeChangedListener listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    /**
     * Only the plain View attributes reach the super constructor. The rsb_ attributes that the
     * library reads from XML, such as its range and mode, are ignored, so min and max stay 0..40
     * until setRange is called.
     */
    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeekBar getLeftSeekBar() {
        return leftSeekBar;
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    public void setRange(float min, float max) {
        this.min = min;
        this.max = max;
        setProgress(leftSeekBar.progress);
    }

    public void setProgress(float value) {
        leftSeekBar.progress = Math.max(min, Math.min(max, value));
        if (listener != null) listener.onRangeChanged(this, leftSeekBar.progress, leftSeekBar.progress, false);
        invalidate();
    }

    /** Fraction 0..1 of the bar's length at the touch point. */
    protected float fractionAt(MotionEvent event) {
        return getWidth() == 0 ? 0 : event.getX() / getWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float f = Math.max(0, Math.min(1, fractionAt(event)));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) listener.onStartTrackingTouch(this, true);
                // fall through
            case MotionEvent.ACTION_MOVE:
                leftSeekBar.progress = min + f * (max - min);
                if (listener != null) listener.onRangeChanged(this, leftSeekBar.progress, leftSeekBar.progress, true);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onStopTrackingTouch(this, true);
                return true;
        }
        return super.onTouchEvent(event);
    }

    protected float fraction() {
        return max == min ? 0 : (leftSeekBar.progress - min) / (max - min);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(0, getHeight() / 2f - 2, getWidth(), getHeight() / 2f + 2, paint);
        paint.setColor(isEnabled() ? Color.rgb(90, 167, 239) : Color.GRAY);
        canvas.drawCircle(fraction() * getWidth(), getHeight() / 2f, getHeight() / 4f, paint);
    }
}
