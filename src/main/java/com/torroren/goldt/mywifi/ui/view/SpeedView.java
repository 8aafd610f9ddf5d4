/*
 * Draws a 240-degree speedometer dial for a transfer rate and animates its needle.
 * setCurrentSpeedKb turns a kilobyte count into a gauge angle and a label, then runs a short
 * animator that writes currentSpeedAngle and asks for redraws. onDraw reads that angle and label
 * to light ticks, fill the progress arc, rotate the needle and print the badge. One Paint is
 * shared by every drawing step, so each step sets its own colour, style and width first. The view
 * is measured square from its width.
 */
package com.torroren.goldt.mywifi.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.torroren.goldt.mywifi.util.PxUtil;

import java.text.DecimalFormat;

public class SpeedView extends View {

    private static final String TAG = "SpeedView";

    /*轮廓图色*/
    private int outLineColor = Color.parseColor("#FFE3E3E4");
    /*文字颜色*/
    private int wordColor = Color.parseColor("#FFFFFFFF");
    /*当前速度字体颜色*/
    private int speedTextColor = Color.parseColor("#FFFFFFFF");
    /*当前进度速度的图色*/
    private int pointColor = Color.parseColor("#FFFFFFFF");
    /*"当前速度背景灰色椭圆颜色"*/
    private int grayOvalColor = Color.parseColor("#36C6D3");
    /*"当前速度背景灰色椭圆-内部填充颜色"*/
    private int grayOvalInnerColor = Color.parseColor("#36C6D3");

    /**
     * Rectangles reused by onDraw on each frame; only their bounds are reset there.
     */
    private RectF outRectf = new RectF();
    private RectF pointRectf = new RectF();
    private RectF grayOvalRectf = new RectF();
    private RectF whiteOvalRectf = new RectF();
    private RectF speedTextOvalRectf = new RectF();
    private Paint mPaint = new Paint();
    /*轮廓图宽,外轮廓*/
    private int outLineWidth = PxUtil.dp2px(getContext(), 10);
    /*大刻度宽度*/
    private int bigSpecWidth = PxUtil.dp2px(getContext(), 4);
    /*大刻度高度*/
    private int bigSpecHeight = PxUtil.dp2px(getContext(), 7);
    /*小刻度宽度*/
    private int smallSpecWidth = PxUtil.dp2px(getContext(), 2);
    /*小刻度高度*/
    private int smallSpecHeight = PxUtil.dp2px(getContext(), 4);
    /*刻度对应数据值*/
    private String[] speedTexts = {"0", "100", "300", "600", "1MB", "10MB", "20MB", "30MB", "40MB"};
    /*刻度文字大小*/
    private int wordSize = PxUtil.sp2px(getContext(), 10);
    /*当前速度字体大小*/
    private int speedTextSize = PxUtil.sp2px(getContext(), 22);
    /*刻度文字基线到顶部的距离*/
    private int textMargin = PxUtil.dp2px(getContext(), 45);
    private int pointMaxWidth = PxUtil.dp2px(getContext(), 45);
    /*当前速度圆圈外轮廓宽度*/
    private int speedStrokeWidth = PxUtil.dp2px(getContext(), 3);
    /*当前速度显示角度*/
    private float currentSpeedAngle = 0;
    /*当前速度显示文字*/
    private String currentSpeedKb = "0K/s";

    private DecimalFormat df = new DecimalFormat("#.00");

    public SpeedView(Context context) {
        super(context);
        init();
    }

    public SpeedView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SpeedView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Maps the value piecewise onto 0 to 240 degrees. Each of the eight spans between speedTexts
     * labels gets 30 degrees, so the scale is nonlinear. For 450, the 300 to 600 span gives 60 +
     * 150 / 300 * 30 = 75 degrees. Above 40000 it clamps at 240, and zero or negative gives 0.
     */
    public void setCurrentSpeedKb(long byteKb) {
        float targetAngle;
        if (byteKb > 40000) {
            targetAngle = 240;
        } else if (byteKb > 30000) {
            targetAngle = 210 + (byteKb - 30000) / 10000f * 30;
        } else if (byteKb > 20000) {
            targetAngle = 180 + (byteKb - 20000) / 10000f * 30;
        } else if (byteKb > 10000) {
            targetAngle = 150 + (byteKb - 10000) / 10000f * 30;
        } else if (byteKb > 1000) {
            targetAngle = 120 + (byteKb - 1000) / 9000f * 30;
        } else if (byteKb > 600) {
            targetAngle = 90 + (byteKb - 600) / 400f * 30;
        } else if (byteKb > 300) {
            targetAngle = 60 + (byteKb - 300) / 300f * 30;
        } else if (byteKb > 100) {
            targetAngle = 30 + (byteKb - 100) / 200f * 30;
        } else if (byteKb > 0) {
            targetAngle = byteKb / 100f * 30;
        } else {
            targetAngle = 0;
        }
        // From 1000 up the label shows thousands with two decimals, so 1500 becomes 1.50M/s; below
        // that the raw count is shown, as in 512K/s.
        if (byteKb >= 1000) {
            currentSpeedKb = df.format(byteKb / 1000f) + "M/s";
        } else {
            currentSpeedKb = byteKb + "K/s";
        }
        Log.d(TAG, "currentSpeedAngle-->" + currentSpeedAngle + "," + "currentSpeedKb-->" + byteKb);

        // Starts from the angle currently on screen, so a new value sweeps on from where the
        // needle is over 250 ms.
        ValueAnimator animator = ValueAnimator.ofFloat(currentSpeedAngle, targetAngle);
        animator.setDuration(250);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                // Truncated to whole degrees; onDraw compares tick offsets against this value.
                currentSpeedAngle = value.intValue();
                invalidate();
            }
        });
        animator.start();
    }

    private void init() {
        mPaint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height is forced equal to the width, so the dial's bounding box stays square whatever
        // height the parent offers.
        setMeasuredDimension(width, width);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The canvas is in the view's own coordinates, as the ticks and labels below are, so the
        // ring starts at 0, 0 wherever the parent places the view.
        int width = getMeasuredWidth();
        // Inset by half the outline stroke so the thick arc, which is stroked on the rectangle's
        // edge, stays inside the view.
        outRectf.set(outLineWidth / 2, outLineWidth / 2, width - outLineWidth / 2, width - outLineWidth / 2);
        //绘制指针刻度底图
        mPaint.setColor(outLineColor);
        mPaint.setStrokeWidth(smallSpecWidth);       //设置线宽
        mPaint.setStyle(Paint.Style.STROKE);     //设置空心
        //小刻度每10度一个刻度
        for (int i = -30; i <= 210; i += 10) {
            // Each tick is drawn once at the 9 o'clock position and rotated about the centre.
            // Canvas rotation is clockwise on screen, so -30 puts the first tick at 8 o'clock and
            // 210 the last at 4 o'clock.
            canvas.save();
            canvas.rotate(i, outRectf.centerX(), outRectf.centerY());
            // Runs inward from the left edge for the tick length plus the outline width, so part
            // of it lies under the outline arc.
            canvas.drawLine(0, width / 2, smallSpecHeight + outLineWidth, width / 2, mPaint);
            canvas.restore();
        }
        //绘制指针刻度小比例刻度
        mPaint.setColor(pointColor);
        for (int i = -30; i <= 210; i += 10) {
            // Tick offset i + 30 equals its gauge angle, so with currentSpeedAngle at 75 the ticks
            // at -30 through 40 are lit.
            if (i + 30 <= currentSpeedAngle) {
                canvas.save();
                canvas.rotate(i, outRectf.centerX(), outRectf.centerY());
                canvas.drawLine(0, width / 2, smallSpecHeight + outLineWidth, width / 2, mPaint);
                canvas.restore();
            }
        }
        mPaint.setColor(outLineColor);
        mPaint.setStrokeWidth(bigSpecWidth);       //设置线宽
        mPaint.setStyle(Paint.Style.STROKE);     //设置空心
        //绘制指针刻度大比例刻度图
        for (int i = -30; i <= 210; i += 30) {
            canvas.save();
            canvas.rotate(i, outRectf.centerX(), outRectf.centerY());
            // Big ticks every 30 degrees fall on the nine label positions.
            canvas.drawLine(0, width / 2, bigSpecHeight + outLineWidth, width / 2, mPaint);
            canvas.restore();
        }
        mPaint.setColor(pointColor);
        //绘制指针刻度大刻度图点
        for (int i = -30; i <= 210; i += 30) {
            if (i + 30 <= currentSpeedAngle) {
                canvas.save();
                canvas.rotate(i, outRectf.centerX(), outRectf.centerY());
                canvas.drawLine(0, width / 2, bigSpecHeight + outLineWidth, width / 2, mPaint);
                canvas.restore();
            }
        }

        //绘制外轮廓
        mPaint.setColor(outLineColor);
        mPaint.setStrokeWidth(outLineWidth);       //设置线宽
        mPaint.setStyle(Paint.Style.STROKE);     //设置空心

        // Start angle -210 is the 8 o'clock point in drawArc's clockwise-from-3-o'clock system,
        // matching the first tick; the 240-degree sweep ends at 4 o'clock.
        canvas.drawArc(outRectf, -210, 240, false, mPaint);

        mPaint.setColor(pointColor);
        // Same start, swept only to the current angle, so the lit part of the ring tracks the
        // needle.
        canvas.drawArc(outRectf, -210, currentSpeedAngle, false, mPaint);

        // 绘制指针刻度文字
        mPaint.setColor(wordColor);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(wordSize);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Nine steps from -120 to 120 index all nine speedTexts entries. Text placed at the top
        // centre and rotated by i lands at the big tick positions, with -120 at 8 o'clock.
        for (int i = -120, j = 0; i <= 120; i += 30, j++) {
            canvas.save();
            canvas.rotate(i, outRectf.centerX(), outRectf.centerY());
            canvas.drawText(speedTexts[j], outRectf.centerX(), textMargin, mPaint);
            canvas.restore();
        }

        canvas.save();
        // Rotating by the angle minus 30 aligns the needle's 9 o'clock rest direction with the
        // gauge start at 8 o'clock. The hub ovals below are drawn inside this rotation too.
        canvas.rotate(currentSpeedAngle - 30, outRectf.centerX(), outRectf.centerY());
        //绘制进度朝向
        mPaint.setColor(pointColor);
        mPaint.setStyle(Paint.Style.FILL);
        // 以下尺寸按宽度减去半个外轮廓宽度计算
        int arcSize = width - outLineWidth / 2;
        double d = arcSize * 0.85;
        // The rectangle reaches d to the left of the centre and is 2d tall, so its oval's centre
        // sits d / 2 left of the dial centre.
        pointRectf.set(outRectf.centerX() - (int) d, outRectf.centerY() - (int) d, outRectf.centerX(), outRectf.centerY() + (int) d);
        // With useCenter, the 6-degree wedge runs from that oval centre to the oval edge near the
        // dial centre. This forms a tapered needle that points at 9 o'clock before rotation.
        canvas.drawArc(pointRectf, 3, -6, true, mPaint);

        //绘制方向前的圆
        mPaint.setColor(grayOvalColor);
        float ovalHeight = (float) (arcSize * 0.08);
        float ovalWidth = (float) (arcSize * 0.09);
        // Hub oval radii are 9% and 8% of arcSize; the white oval drawn next uses 80% of them,
        // leaving a coloured rim.
        grayOvalRectf.set(outRectf.centerX() - ovalWidth, outRectf.centerY() - ovalHeight, outRectf.centerX() + ovalWidth, outRectf.centerY() + ovalHeight);
        canvas.drawOval(grayOvalRectf, mPaint);
        mPaint.setColor(Color.WHITE);
        float h = (float) (ovalHeight * 0.8);
        float w = (float) (ovalWidth * 0.8);
        whiteOvalRectf.set(outRectf.centerX() - w, outRectf.centerY() - h, outRectf.centerX() + w, outRectf.centerY() + h);
        canvas.drawOval(whiteOvalRectf, mPaint);
        // Ends the needle rotation so the badge and speed text are drawn upright.
        canvas.restore();

        int centerX = (int) outRectf.centerX();
        // The badge bottom sits 40% of arcSize below the centre, and the badge is 45% wide and 13%
        // tall. For example, arcSize 585 gives a 263 by 76 box ending 234 px below the centre.
        int centerD = (int) (outRectf.centerY() + arcSize * 0.4);
        int badgeWidth = (int) (arcSize * 0.45);
        int badgeHeight = (int) (arcSize * 0.13);
        speedTextOvalRectf.set(centerX - badgeWidth / 2, centerD - badgeHeight, centerX + badgeWidth / 2, centerD);

        //绘制当前速度外圈图色
        mPaint.setColor(grayOvalColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(speedStrokeWidth);
        int height = (int) (speedTextOvalRectf.height() * 0.5);
        // A corner radius of half the box height rounds the ends into semicircles. The outline is
        // stroked first, then the fill is drawn over it in the same colour.
        canvas.drawRoundRect(speedTextOvalRectf, height, height, mPaint);

        //绘制当前速度内容图
        mPaint.setStyle(Paint.Style.FILL);
        //设置当前速度背景块圆色
        mPaint.setColor(grayOvalInnerColor);
        canvas.drawRoundRect(speedTextOvalRectf, height, height, mPaint);

        //绘制当前速度字体
        mPaint.setColor(pointColor);
        mPaint.setTextSize(speedTextSize);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStyle(Paint.Style.FILL);
        // The baseline is 96% of the badge bottom's absolute y, so its offset above the bottom
        // grows with the view's size.
        canvas.drawText(currentSpeedKb, centerX, (float) (centerD * 0.96), mPaint);
    }

}
