// Stand-in for BubbleLayout (com.daasuu:BubbleLayout, not served): called members only.
package com.daasuu.bl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class BubblePopupHelper {
    /** A wrap-content popup showing the bubble, closed by a touch outside. */
    public static PopupWindow create(Context context, BubbleLayout bubbleLayout) {
        PopupWindow popup = new PopupWindow(context);
        popup.setContentView(bubbleLayout);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return popup;
    }
}
