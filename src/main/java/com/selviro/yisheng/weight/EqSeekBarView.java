/*
 * Shows ten vertical sliders as an equalizer panel and converts between slider positions and
 * signed band values offset by Constant.EQ_BASE_VALUE. init inflates the layout, centres every bar
 * on the base value and routes all bar callbacks to this view. Each movement reports all ten
 * values through onChange, and releasing a bar reports them again through onStop while the panel
 * is enabled. showData places signed values back onto the bars, and setEnabled switches them
 * together.
 */
package com.selviro.yisheng.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.jaygoo.widget.VerticalRangeSeekBar;
import com.selviro.yisheng.R;
import com.selviro.yisheng.base.Constant;

import java.util.Arrays;
import java.util.List;

public class EqSeekBarView extends FrameLayout implements OnRangeChangedListener {
    /**
     * The only receiver of band values; while it is null, callbacks are dropped, and setOnListener
     * replaces any earlier one.
     */
    OnListener mOnListener;
    /**
     * Bars in band order; this order is the list index used by getValues and showData.
     */
    private VerticalRangeSeekBar seekbar_1, seekbar_2, seekbar_3, seekbar_4, seekbar_5, seekbar_6, seekbar_7, seekbar_8, seekbar_9, seekbar_10;

    public EqSeekBarView(Context context) {
        this(context, null);
    }

    public EqSeekBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EqSeekBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        View view = View.inflate(context, R.layout.view_eq_seekbar, null);
        seekbar_1 = view.findViewById(R.id.seekbar_1);
        seekbar_2 = view.findViewById(R.id.seekbar_2);
        seekbar_3 = view.findViewById(R.id.seekbar_3);
        seekbar_4 = view.findViewById(R.id.seekbar_4);
        seekbar_5 = view.findViewById(R.id.seekbar_5);
        seekbar_6 = view.findViewById(R.id.seekbar_6);
        seekbar_7 = view.findViewById(R.id.seekbar_7);
        seekbar_8 = view.findViewById(R.id.seekbar_8);
        seekbar_9 = view.findViewById(R.id.seekbar_9);
        seekbar_10 = view.findViewById(R.id.seekbar_10);

        // Each bar is tagged with its zero-based band position, the same as its index in the value
        // lists.
        seekbar_1.setTag(0);
        seekbar_2.setTag(1);
        seekbar_3.setTag(2);
        seekbar_4.setTag(3);
        seekbar_5.setTag(4);
        seekbar_6.setTag(5);
        seekbar_7.setTag(6);
        seekbar_8.setTag(7);
        seekbar_9.setTag(8);
        seekbar_10.setTag(9);
        // Progress equal to the base value is the neutral position, which getValues reports as 0.
        seekbar_1.setProgress(Constant.EQ_BASE_VALUE);
        seekbar_2.setProgress(Constant.EQ_BASE_VALUE);
        seekbar_3.setProgress(Constant.EQ_BASE_VALUE);
        seekbar_4.setProgress(Constant.EQ_BASE_VALUE);
        seekbar_5.setProgress(Constant.EQ_BASE_VALUE);
        seekbar_6.setProgress(Constant.EQ_BASE_VALUE);
        seekbar_7.setProgress(Constant.EQ_BASE_VALUE);
        seekbar_8.setProgress(Constant.EQ_BASE_VALUE);
        seekbar_9.setProgress(Constant.EQ_BASE_VALUE);
        seekbar_10.setProgress(Constant.EQ_BASE_VALUE);
        // All ten bars share this view as listener, so the callbacks below report every band
        // rather than only the bar that moved.
        seekbar_1.setOnRangeChangedListener(this);
        seekbar_2.setOnRangeChangedListener(this);
        seekbar_3.setOnRangeChangedListener(this);
        seekbar_4.setOnRangeChangedListener(this);
        seekbar_5.setOnRangeChangedListener(this);
        seekbar_6.setOnRangeChangedListener(this);
        seekbar_7.setOnRangeChangedListener(this);
        seekbar_8.setOnRangeChangedListener(this);
        seekbar_9.setOnRangeChangedListener(this);
        seekbar_10.setOnRangeChangedListener(this);
        addView(view);
    }

    /**
     * Ignores isFromUser and the right-hand value; any change on any bar forwards the full list of
     * ten band values.
     */
    @Override
    public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
        if (mOnListener != null) {
            mOnListener.onChange(getValues());
        }
    }

    // Bar progress is the band value shifted up by 20; shift back to get the signed value.
    private List<Float> getValues() {
        // Only the left thumb is read, and rounding snaps it to a whole step before the offset is
        // removed: a progress of 23.6 against a base of 20 becomes 24, then 4.
        float seekbar1 = Math.round(seekbar_1.getLeftSeekBar().getProgress()) - Constant.EQ_BASE_VALUE;
        float seekbar2 = Math.round(seekbar_2.getLeftSeekBar().getProgress()) - Constant.EQ_BASE_VALUE;
        float seekbar3 = Math.round(seekbar_3.getLeftSeekBar().getProgress()) - Constant.EQ_BASE_VALUE;
        float seekbar4 = Math.round(seekbar_4.getLeftSeekBar().getProgress()) - Constant.EQ_BASE_VALUE;
        float seekbar5 = Math.round(seekbar_5.getLeftSeekBar().getProgress()) - Constant.EQ_BASE_VALUE;
        float seekbar6 = Math.round(seekbar_6.getLeftSeekBar().getProgress()) - Constant.EQ_BASE_VALUE;
        float seekbar7 = Math.round(seekbar_7.getLeftSeekBar().getProgress()) - Constant.EQ_BASE_VALUE;
        float seekbar8 = Math.round(seekbar_8.getLeftSeekBar().getProgress()) - Constant.EQ_BASE_VALUE;
        float seekbar9 = Math.round(seekbar_9.getLeftSeekBar().getProgress()) - Constant.EQ_BASE_VALUE;
        float seekbar10 = Math.round(seekbar_10.getLeftSeekBar().getProgress()) - Constant.EQ_BASE_VALUE;

        // The returned list has a fixed size and runs from bar 1 to bar 10, the layout showData
        // expects.
        return Arrays.asList(seekbar1, seekbar2, seekbar3, seekbar4, seekbar5, seekbar6, seekbar7, seekbar8, seekbar9, seekbar10);
    }

    @Override
    public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

    }

    @Override
    public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
        // A release is reported only when a listener is set and the panel is enabled, so a
        // disabled panel sends no onStop.
        if (mOnListener != null&&isEnabled()) {
            mOnListener.onStop(getValues());
        }
    }


    public void setOnListener(OnListener mOnListener) {
        this.mOnListener = mOnListener;
    }

    public interface OnListener {
        void onChange(List<Float> floats);

        void onStop(List<Float> floats);
    }

    public void showData(List<Float> data) {
        // Requires at least ten values; null, empty or shorter lists leave the bars unchanged, and
        // entries after the tenth are ignored.
        if (data == null || data.isEmpty() || data.size() < 10) {
            return;
        }
        // Adding the base undoes the shift made in getValues, so showing 4 with a base of 20 sets
        // progress 24.
        seekbar_1.setProgress(data.get(0) + Constant.EQ_BASE_VALUE);
        seekbar_2.setProgress(data.get(1) + Constant.EQ_BASE_VALUE);
        seekbar_3.setProgress(data.get(2) + Constant.EQ_BASE_VALUE);
        seekbar_4.setProgress(data.get(3) + Constant.EQ_BASE_VALUE);
        seekbar_5.setProgress(data.get(4) + Constant.EQ_BASE_VALUE);
        seekbar_6.setProgress(data.get(5) + Constant.EQ_BASE_VALUE);
        seekbar_7.setProgress(data.get(6) + Constant.EQ_BASE_VALUE);
        seekbar_8.setProgress(data.get(7) + Constant.EQ_BASE_VALUE);
        seekbar_9.setProgress(data.get(8) + Constant.EQ_BASE_VALUE);
        seekbar_10.setProgress(data.get(9) + Constant.EQ_BASE_VALUE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The panel's own flag is set too, because onStopTrackingTouch checks isEnabled on this
        // view rather than on the bars.
        super.setEnabled(enabled);
        seekbar_1.setEnabled(enabled);
        seekbar_2.setEnabled(enabled);
        seekbar_3.setEnabled(enabled);
        seekbar_4.setEnabled(enabled);
        seekbar_5.setEnabled(enabled);
        seekbar_6.setEnabled(enabled);
        seekbar_7.setEnabled(enabled);
        seekbar_8.setEnabled(enabled);
        seekbar_9.setEnabled(enabled);
        seekbar_10.setEnabled(enabled);
    }
}
