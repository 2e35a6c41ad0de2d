/*
 * Converts dp to pixels, e.g. 10 dp at density 1.5 gives 15.
 */
package com.selviro.ai.util;

import android.content.Context;

public class DisplayUtil {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
