package com.torroren.goldt.mywifi.util;

import android.content.Context;

/**
 * Converts dp and sp sizes to pixels for the screen's density, rounded to the nearest pixel.
 */
public class PxUtil {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
