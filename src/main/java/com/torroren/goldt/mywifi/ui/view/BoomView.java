package com.torroren.goldt.mywifi.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The round clean button.
 */
public class BoomView extends TextView {

    public BoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewClickListener(OnViewClickListener listener) {
        setOnClickListener(v -> listener.onClick());
    }

    /**
     * Shrinks and fades the button while the clean runs; it takes no more taps.
     */
    public void startAnimation() {
        setClickable(false);
        animate().scaleX(0.8f).scaleY(0.8f).alpha(0.5f).setDuration(300);
    }

    public interface OnViewClickListener {
        void onClick();
    }
}
