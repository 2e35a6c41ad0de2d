// Stand-in for the BubbleLayout library (com.daasuu:BubbleLayout, not served): called members only.
package com.daasuu.bl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame drawn as a speech bubble; here a plain frame that keeps the arrow settings.
 */
public class BubbleLayout extends FrameLayout {
    private ArrowDirection arrowDirection = ArrowDirection.LEFT;
    private float arrowPosition;

    public BubbleLayout(Context context) {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BubbleLayout setArrowDirection(ArrowDirection arrowDirection) {
        this.arrowDirection = arrowDirection;
        invalidate();
        return this;
    }

    public BubbleLayout setArrowPosition(float arrowPosition) {
        this.arrowPosition = arrowPosition;
        invalidate();
        return this;
    }

    public ArrowDirection getArrowDirection() {
        return arrowDirection;
    }

    public float getArrowPosition() {
        return arrowPosition;
    }
}
