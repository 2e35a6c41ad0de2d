// Stand-in for libpag (native code, not loadable here): called members only. A plain view that
// keeps the composition and the play state; it draws a pulsing circle while playing.
package org.libpag;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class PAGView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PAGFile composition;
    private int repeatCount = 1;
    private boolean playing;

    public PAGView(Context context) {
        this(context, null);
    }

    public PAGView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(90, 167, 239));
    }

    public void setComposition(PAGFile composition) {
        this.composition = composition;
        invalidate();
    }

    public PAGFile getComposition() {
        return composition;
    }

    /** 0 repeats forever. */
    public void setRepeatCount(int repeatCount) {
        // Nothing reads this value, so a playing view keeps pulsing until stop is called, unlike
        // libpag, which ends playback after that many repeats.
        this.repeatCount = repeatCount;
    }

    public void play() {
        playing = composition != null;
        invalidate();
    }

    public void stop() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Draws the current frame. */
    public boolean flush() {
        invalidate();
        return composition != null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (composition == null) return;
        float phase = playing ? (SystemClock.uptimeMillis() % 1500) / 1500f : 0f;
        float r = Math.min(getWidth(), getHeight()) / 2f * (0.5f + 0.5f * phase);
        paint.setAlpha((int) (255 * (1 - phase)));
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
        if (playing) postInvalidateOnAnimation();
    }
}
