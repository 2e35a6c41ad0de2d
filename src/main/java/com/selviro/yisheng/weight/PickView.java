/*
 * A vertical wheel picker that draws a list of strings centred on the selected entry, with the
 * entries above and below shrinking as they move away from the middle. Drags accumulate into
 * mMoveLen. Once a drag passes half the row spacing, the selection steps by one and the offset is
 * rebased. On release, a Timer posts a tick every 10 ms to updateHandler, which eases mMoveLen
 * back to zero. setData must run before the view draws or is touched, because drawing and touch
 * handling index mDataList by mCurrentSelected. Selection changes reach onSelectListener only when
 * the index differs from the one last reported.
 */
package com.selviro.yisheng.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.selviro.yisheng.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PickView extends View {

    /**
     * text之间间距和minTextSize之比
     */
    public static final float MARGIN_ALPHA = 2.8f;
    /**
     * 自动回滚到中间的速度
     */
    public static final float SPEED = 2;
    public static final String TAG = "PickerView";

    private List<String> mDataList;
    /**
     * 选中的位置
     */
    private int mCurrentSelected;
    private Paint mPaint;

    private float mMaxTextSize = 18;
    private float mMinTextSize = 16;

    private float mMaxTextAlpha = 255;
    private float mMinTextAlpha = 120;

    /**
     * Applied only in init; drawData and drawOtherText set their own colours from resources on
     * every frame.
     */
    private int mColorText = 0x1E1E1E;

    private int mViewHeight;
    private int mViewWidth;

    private float mLastDownY;
    /**
     * 滑动的距离
     */
    private float mMoveLen = 0;
    private boolean isInit = false;
    private onSelectListener mSelectListener;
    private Timer timer;
    private MyTimerTask mTask;
    /**
     * -1 means nothing has been reported yet, so the next performSelect fires even if the index
     * has not changed.
     */
    private int mLastNotifiedSelected = -1;
    /**
     * first and last hold the end strings captured by setData; drawData compares the selected
     * string to them by value to skip drawing rows past either end.
     */
    private String last;
    private String first;

    public void setOnSelectListener(onSelectListener listener) {
        mSelectListener = listener;
    }

    /**
     * Reports the selected string only when a listener is set and the index differs from the last
     * one reported, so repeated calls during a drag do not fire duplicates.
     */
    private void performSelect() {
        if (mSelectListener != null) {
            if (mCurrentSelected != mLastNotifiedSelected) {
                mSelectListener.onSelect(mDataList.get(mCurrentSelected));
                mLastNotifiedSelected = mCurrentSelected;
            }
        }
    }

    /**
     * Keeps the given list itself and selects the middle entry: 5 items select index 2, and 4
     * items also select index 2. An empty list fails at get(0).
     */
    public void setData(List<String> datas) {
        mDataList = datas;
        mCurrentSelected = datas.size() / 2;
        first = datas.get(0);
        last = datas.get(datas.size() - 1);
        //reset
        mLastNotifiedSelected = -1;
        invalidate();
    }

    /**
     * The index is not range-checked here, and performSelect reads mDataList at it when a listener
     * is set, so it must lie within the list.
     */
    public void setSelected(int selected) {
        mCurrentSelected = selected;
        performSelect();
    }

    private void moveHeadToTail() {
        String head = mDataList.get(0);
        mDataList.remove(0);
        mDataList.add(head);
    }

    private void moveTailToHead() {
        String tail = mDataList.get(mDataList.size() - 1);
        mDataList.remove(mDataList.size() - 1);
        mDataList.add(0, tail);
    }

    /**
     * Text sizes follow the measured height: at 200 px, mMaxTextSize is 50 and mMinTextSize is 25.
     * isInit holds off drawing until these are known.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        mViewHeight = getMeasuredHeight();
        mViewWidth = getMeasuredWidth();
        mMaxTextSize = mViewHeight / 4.0f;
        mMinTextSize = mMaxTextSize / 2f;
        isInit = true;
        invalidate();
    }

    private void init() {
        timer = new Timer();
        mDataList = new ArrayList<>();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(mColorText);
    }

    public PickView(Context context) {
        super(context);
        init();
    }

    public PickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInit) {
            drawData(canvas);
        }
    }

    /**
     * The centre size scales by parabola over a quarter of the height. With height 200 and
     * mMoveLen 25, the scale is 1 - (25/50)^2 = 0.75, giving a size of 25 * 0.75 + 25 = 43.75.
     */
    private void drawData(Canvas canvas) {
        float scale = parabola(mViewHeight / 4.0f, mMoveLen);
        float size = (mMaxTextSize - mMinTextSize) * scale + mMinTextSize;
        mPaint.setTextSize(size);
        mPaint.setColor(getContext().getColor(R.color.color_333333));
        float x = (float) (mViewWidth / 2.0);
        float y = (float) (mViewHeight / 2.0 + mMoveLen);
        Paint.FontMetricsInt fmi = mPaint.getFontMetricsInt();
        // Subtracting the midpoint of the font's top and bottom puts the glyphs' vertical centre
        // on y rather than the baseline.
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
        canvas.drawText(mDataList.get(mCurrentSelected), x, baseline, mPaint);
        Log.e("---当前选中 ", mCurrentSelected + " " + first + " " + last);
        if (!mDataList.get(mCurrentSelected).equals(first)) {
            // 画上方data
            for (int i = 1; (mCurrentSelected - i) >= 0; i++) {
                drawOtherText(canvas, i, -1);
            }
        }
        if (!mDataList.get(mCurrentSelected).equals(last)) {
            // 画下方data
            for (int i = 1; (mCurrentSelected + i) < mDataList.size(); i++) {
                drawOtherText(canvas, i, +1);
            }
        }
    }

    /**
     * @param position 距离mCurrentSelected的差值
     * @param type     1表示向下绘制，-1表示向上绘制
     */
    private void drawOtherText(Canvas canvas, int position, int type) {
        // d is the distance from the centre. Above the selection with mMoveLen 10 and spacing 70,
        // position 1 gives d = 70 - 10 = 60, so y is 60 px above the middle; with zero at 50, the
        // scale clamps to 0 and the minimum size is used.
        int dataIndex = mCurrentSelected + type * position;
        if (dataIndex < 0 || dataIndex >= mDataList.size()) {
            return;
        }
        float d = (mMinTextSize * MARGIN_ALPHA) * position + type * mMoveLen;
        float scale = parabola(mViewHeight / 4.0f, d);
        float size = (mMaxTextSize - mMinTextSize) * scale + mMinTextSize;
        mPaint.setTextSize(size);
        mPaint.setColor(getContext().getColor(R.color.color_999999));
        float y = (float) (mViewHeight / 2.0 + type * d);
        Paint.FontMetricsInt fmi = mPaint.getFontMetricsInt();
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
        canvas.drawText(mDataList.get(dataIndex), (float) (mViewWidth / 2.0), baseline, mPaint);
    }

    /**
     * Returns 1 - (x/zero)^2 clamped at 0: 1 at the centre, falling to 0 once |x| reaches zero, so
     * text beyond a quarter of the height stays at the minimum size.
     */
    private float parabola(float zero, float x) {
        float f = (float) (1 - Math.pow(x / zero, 2));
        return f < 0 ? 0 : f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                doDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                float move = event.getY() - mLastDownY;
                // A drag toward the outside at either end is refused by returning false, so the
                // offset never moves past the first or last entry.
                if (mCurrentSelected == 0 && move > 0) {
                    return false;
                }
                if (mCurrentSelected == mDataList.size() - 1 && move < 0) {
                    return false;
                }
                doMove(event);
                break;
            case MotionEvent.ACTION_UP:
                doUp(event);
                break;
        }
        return true;
    }

    /**
     * Cancels any running ease-back so the finger takes over from the current offset.
     */
    private void doDown(MotionEvent event) {
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
        mLastDownY = event.getY();
    }

    private void doMove(MotionEvent event) {
        // Adds only the movement since the previous event, because mLastDownY is reset at the end
        // of each move.
        mMoveLen += (event.getY() - mLastDownY);
        if (mCurrentSelected == 0 && mMoveLen > 0) {
            mMoveLen = 0;
            performSelect();
            return;
        }
        if (mCurrentSelected == mDataList.size() - 1 && mMoveLen < 0) {
            mMoveLen = 0;
            performSelect();
            return;
        }
        // With spacing 70, an offset of 40 exceeds 35, so the previous entry becomes selected and
        // the offset becomes 40 - 70 = -30, which is exactly where that entry was already drawn,
        // so nothing jumps.
        if (mMoveLen > MARGIN_ALPHA * mMinTextSize / 2) {
            // 往下滑超过离开距离
            if (mCurrentSelected > 0) {
                mCurrentSelected--;
                mMoveLen = mMoveLen - MARGIN_ALPHA * mMinTextSize;
            } else {
                mMoveLen = 0;
            }
        } else if (mMoveLen < -MARGIN_ALPHA * mMinTextSize / 2) {
            // 往上滑超过离开距离
            if (mCurrentSelected < mDataList.size() - 1) {
                mCurrentSelected++;
                mMoveLen = MARGIN_ALPHA * mMinTextSize + mMoveLen;
            } else {
                mMoveLen = 0;
            }
        }
        if (mCurrentSelected < 0) {
            mCurrentSelected = 0;
        }
        if (mCurrentSelected > mDataList.size() - 1) {
            mCurrentSelected = mDataList.size() - 1;
        }
        // Rebases the reference point so the next move adds only the new movement.
        mLastDownY = event.getY();
        invalidate();
        performSelect();
    }

    /**
     * An offset of practically zero needs no animation. Otherwise any earlier task is replaced,
     * and a new one starts at once and repeats every 10 ms.
     */
    private void doUp(MotionEvent event) {
        // 抬起手后mCurrentSelected的位置由当前位置move到中间选中位置
        if (Math.abs(mMoveLen) < 0.0001) {
            mMoveLen = 0;
            performSelect();
            return;
        }
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
        mTask = new MyTimerTask(updateHandler);
        timer.schedule(mTask, 0, 10);
    }

    /**
     * Created without a Looper, it binds to the thread that constructs the view, so the offset and
     * redraw changes run there rather than on the Timer thread.
     */
    Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Once the offset is under SPEED, it snaps to 0, the task stops, and the final
            // selection is reported. For example, 7 goes to 5, 3, 1 and then snaps to 0.
            if (Math.abs(mMoveLen) < SPEED) {
                if (mMoveLen > MARGIN_ALPHA * mMinTextSize / 2 && mCurrentSelected > 0)
                    mCurrentSelected--;
                else if (mMoveLen < -MARGIN_ALPHA * mMinTextSize / 2 && mCurrentSelected < mDataList.size() - 1) {
                    mCurrentSelected++;
                }
                mMoveLen = 0;
                if (mTask != null) {
                    mTask.cancel();
                    mTask = null;
                }
                performSelect();
                invalidate();
            } else {
                // 以SPEED的速度自动恢复到中间位置
                mMoveLen = mMoveLen - mMoveLen / Math.abs(mMoveLen) * SPEED;
                performSelect();
                invalidate();
            }
        }
    };

    /**
     * Runs on the Timer's background thread and only posts an empty message, leaving all state
     * changes to updateHandler.
     */
    class MyTimerTask extends TimerTask {
        Handler handler;

        public MyTimerTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            handler.sendMessage(handler.obtainMessage());
        }
    }

    public interface onSelectListener {
        void onSelect(String text);
    }
}
