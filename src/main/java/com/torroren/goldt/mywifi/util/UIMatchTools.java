package com.torroren.goldt.mywifi.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fits screen titles to the window: keeps them clear of the status bar.
 */
public class UIMatchTools {
    private static UIMatchTools instance;
    private Context context;

    private UIMatchTools(Context context) {
        this.context = context;
    }

    public static UIMatchTools getInstance(Context context) {
        if (instance == null) {
            instance = new UIMatchTools(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Adds the status bar's height to the view's top margin. The view must sit in a parent whose
     * layout params have margins.
     */
    public void setNotachMargins(View view) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        params.topMargin += context.getResources().getDimensionPixelSize(id);
        view.setLayoutParams(params);
    }
}
