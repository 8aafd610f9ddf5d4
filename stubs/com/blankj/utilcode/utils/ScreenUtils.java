// Stand-in for the utilcode library's ScreenUtils (the package is not served): the screen's size in
// pixels from the display metrics.
package com.blankj.utilcode.utils;

public class ScreenUtils {
    public static int getScreenWidth() {
        return Utils.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Utils.getContext().getResources().getDisplayMetrics().heightPixels;
    }
}
