// Stand-in for BubbleLayout (com.daasuu:BubbleLayout, not served): called members only. A frame
// drawn as a rounded white bubble with an arrow on one side.
package com.daasuu.bl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BubbleLayout extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float arrowSize;
    private final float radius;
    private ArrowDirection arrowDirection = ArrowDirection.LEFT;
    private float arrowPosition;

    public BubbleLayout(Context context) {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float d = context.getResources().getDisplayMetrics().density;
        arrowSize = 8 * d;
        radius = 8 * d;
        arrowPosition = 12 * d;
        paint.setColor(Color.WHITE);
        setWillNotDraw(false);
        applyPadding();
    }

    public BubbleLayout setArrowDirection(ArrowDirection direction) {
        arrowDirection = direction;
        applyPadding();
        invalidate();
        return this;
    }

    public BubbleLayout setArrowPosition(float position) {
        arrowPosition = position;
        invalidate();
        return this;
    }

    private void applyPadding() {
        int a = (int) arrowSize;
        setPadding(arrowDirection == ArrowDirection.LEFT ? a : 0, arrowDirection == ArrowDirection.TOP ? a : 0,
                arrowDirection == ArrowDirection.RIGHT ? a : 0, arrowDirection == ArrowDirection.BOTTOM ? a : 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), a = arrowSize;
        RectF body = new RectF(arrowDirection == ArrowDirection.LEFT ? a : 0, arrowDirection == ArrowDirection.TOP ? a : 0,
                w - (arrowDirection == ArrowDirection.RIGHT ? a : 0), h - (arrowDirection == ArrowDirection.BOTTOM ? a : 0));
        Path path = new Path();
        path.addRoundRect(body, radius, radius, Path.Direction.CW);
        Path arrow = new Path();
        switch (arrowDirection) {
            case TOP:
                arrow.moveTo(arrowPosition, a); arrow.lineTo(arrowPosition + a, 0); arrow.lineTo(arrowPosition + 2 * a, a);
                break;
            case BOTTOM:
                arrow.moveTo(arrowPosition, h - a); arrow.lineTo(arrowPosition + a, h); arrow.lineTo(arrowPosition + 2 * a, h - a);
                break;
            case LEFT:
                arrow.moveTo(a, arrowPosition); arrow.lineTo(0, arrowPosition + a); arrow.lineTo(a, arrowPosition + 2 * a);
                break;
            case RIGHT:
                arrow.moveTo(w - a, arrowPosition); arrow.lineTo(w, arrowPosition + a); arrow.lineTo(w - a, arrowPosition + 2 * a);
                break;
        }
        arrow.close();
        path.addPath(arrow);
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }
}
