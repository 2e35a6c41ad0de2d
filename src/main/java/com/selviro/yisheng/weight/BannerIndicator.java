package com.selviro.yisheng.weight;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import com.selviro.yisheng.R;

/**
 * Line indicator under an image banner: a track in pasted_color with a slider in current_color
 * that follows the pager. The track is count sliders wide (plus gaps), aligned by slider_align.
 * With change_speech the slider moves along while a page is dragged, otherwise it jumps on
 * selection.
 */
public class BannerIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int currentColor;
    private int pastedColor;
    private float sliderWidth;
    private float sliderHeight;
    private float gap;
    private boolean changeSpeech;
    private int align;
    private int count;
    private float progress;

    public BannerIndicator(Context context) {
        this(context, null);
    }

    public BannerIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BannerIndicator);
        currentColor = a.getColor(R.styleable.BannerIndicator_current_color, Color.DKGRAY);
        pastedColor = a.getColor(R.styleable.BannerIndicator_pasted_color, Color.LTGRAY);
        sliderWidth = a.getDimension(R.styleable.BannerIndicator_slider_width, 16 * density);
        sliderHeight = a.getDimension(R.styleable.BannerIndicator_slider_height, 3 * density);
        gap = a.getDimension(R.styleable.BannerIndicator_gap, 0);
        changeSpeech = a.getBoolean(R.styleable.BannerIndicator_change_speech, true);
        align = a.getInt(R.styleable.BannerIndicator_slider_align, 1);
        a.recycle();
    }

    /**
     * Follows the pager; count is the number of real pages (a looping banner adds one page at
     * each end, which is mapped back onto the real ones).
     */
    public void setUpWidthViewPager(ViewPager2 viewPager2, int count) {
        this.count = count;
        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (changeSpeech) {
                    setProgress(realPosition(viewPager2, position) + positionOffset);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (!changeSpeech) {
                    setProgress(realPosition(viewPager2, position));
                }
            }
        });
        requestLayout();
    }

    private int realPosition(ViewPager2 viewPager2, int position) {
        if (count <= 0) {
            return 0;
        }
        boolean looping = viewPager2.getAdapter() != null && viewPager2.getAdapter().getItemCount() > count;
        int real = looping ? position - 1 : position;
        return ((real % count) + count) % count;
    }

    private void setProgress(float progress) {
        // Dragging from the last page onto the loop's extra page wraps back to the start.
        this.progress = count > 0 && progress > count - 1 ? 0 : progress;
        invalidate();
    }

    /** Slider position in pages, 0 = first page. */
    public float getProgress() {
        return progress;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) Math.ceil(sliderHeight) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (count <= 0) {
            return;
        }
        float trackWidth = count * sliderWidth + (count - 1) * gap;
        float available = getWidth() - getPaddingLeft() - getPaddingRight();
        float left = getPaddingLeft() + (align == 0 ? 0 : align == 2 ? available - trackWidth : (available - trackWidth) / 2);
        float top = getPaddingTop();
        float radius = sliderHeight / 2;
        paint.setColor(pastedColor);
        rect.set(left, top, left + trackWidth, top + sliderHeight);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(currentColor);
        float x = left + progress * (sliderWidth + gap);
        rect.set(x, top, x + sliderWidth, top + sliderHeight);
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}
