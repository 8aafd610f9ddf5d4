// Stand-in for the utilcode library's Utils (the com.blankj.utilcode.utils package is not served):
// it keeps the application context for the other helpers.
package com.blankj.utilcode.utils;

import android.content.Context;

public class Utils {
    private static Context context;

    public static void init(Context context) {
        Utils.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
