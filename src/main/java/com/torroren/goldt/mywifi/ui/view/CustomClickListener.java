/*
 * Splits clicks into onSingleClick or onFastClick by the time since the last accepted click, with
 * a default gap of 1000 ms.
 */
package com.torroren.goldt.mywifi.ui.view;

import android.view.View;

public abstract class CustomClickListener implements View.OnClickListener {
    private long timeInterval = 1000;
    private long mLastClickTime;

    public CustomClickListener(long timeInterval) {
        this.timeInterval = timeInterval;
    }

    public CustomClickListener() {
    }

    @Override
    public void onClick(View v) {
        long nowTime = System.currentTimeMillis();
        // With a 1000 ms interval, taps at 0, 500 and 1200 ms after the first accepted one give
        // single, fast, single. Fast taps do not reset the timer.
        if (nowTime - mLastClickTime > timeInterval) {
            // 执行方法
            onSingleClick();
            mLastClickTime = nowTime;
        } else {
            onFastClick();
        }
    }

    protected abstract void onFastClick();

    protected abstract void onSingleClick();
}
