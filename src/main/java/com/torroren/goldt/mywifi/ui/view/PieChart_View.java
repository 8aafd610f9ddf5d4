/*
 * Draws a pie sized to the view's height with a legend to its right. setData swaps in the list and
 * asks for a redraw. onDraw sums the values, then for each entry sweeps its share of 360 degrees
 * clockwise from the top and writes a colour swatch, name and rounded percentage on its own legend
 * row.
 */
package com.torroren.goldt.mywifi.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.torroren.goldt.mywifi.bean.PieChartBean;

import java.util.ArrayList;

/**
 * A pie chart as high as the view: each value is drawn as its share of the circle in its colour,
 * with a legend of names and percentages to the right.
 */
public class PieChart_View extends View {
    private ArrayList<PieChartBean> datas = new ArrayList<>();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();

    public PieChart_View(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(14 * getResources().getDisplayMetrics().density);
    }

    public void setData(ArrayList<PieChartBean> datas) {
        this.datas = datas;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int total = 0;
        for (PieChartBean bean : datas) {
            total += bean.getValue();
        }
        float size = getHeight();
        float text = paint.getTextSize();
        oval.set(0, 0, size, size);
        // -90 degrees is twelve o'clock, as Canvas angles start at three o'clock.
        float start = -90;
        for (int i = 0; i < datas.size(); i++) {
            PieChartBean bean = datas.get(i);
            float share = (float) bean.getValue() / total;
            paint.setColor(bean.getColor());
            canvas.drawArc(oval, start, 360 * share, true, paint);
            start += 360 * share;
            // Rows sit two text heights apart: at 42 px text, entry 0's baseline is at 84 and
            // entry 1's at 168.
            float y = text * (2 * i + 2);
            canvas.drawRect(size + text, y - text, size + 2 * text, y, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(bean.getName() + " " + Math.round(100 * share) + "%", size + 3 * text, y, paint);
        }
    }
}
