/*
 * Draws a circular radar with a sweeping line. start posts the turn Runnable, which advances the
 * angle, redraws and reposts itself every 30 ms while running is true. stop clears the flag and
 * removes any queued turn.
 */
package com.torroren.goldt.mywifi.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A radar: a circle with a sweeping line that turns between start() and stop().
 */
public class RadarView extends View {

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /*扫描线角度*/
    private float angle = 0;
    private boolean running = false;

    /**
     * Turns the line 6 degrees each 30 ms while running.
     */
    private Runnable turn = new Runnable() {
        @Override
        public void run() {
            // At 6 degrees per 30 ms a full sweep takes 60 steps, about 1.8 seconds.
            angle = (angle + 6) % 360;
            invalidate();
            if (running) {
                postDelayed(this, 30);
            }
        }
    };

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4);
    }

    public void start() {
        // The guard keeps a second start from queuing a second Runnable, which would double the
        // speed.
        if (!running) {
            running = true;
            post(turn);
        }
    }

    public void stop() {
        running = false;
        removeCallbacks(turn);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // Inset by the 4 px stroke width so the circle is not clipped at the view's edge.
        float r = Math.min(cx, cy) - 4;
        mPaint.setColor(Color.parseColor("#2196F3"));
        canvas.drawCircle(cx, cy, r, mPaint);
        mPaint.setColor(Color.parseColor("#4CAF50"));
        double a = Math.toRadians(angle);
        canvas.drawLine(cx, cy, cx + r * (float) Math.cos(a), cy + r * (float) Math.sin(a), mPaint);
    }
}
