package com.torroren.goldt.mywifi.util;

import android.content.Context;
import android.net.TrafficStats;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时获取网速
 */

public class NetWorkSpeedUtils {
    private static final String TAG = "NetWorkSpeedUtils";

    private Context                 context;
    private Timer mTimer;
    private TimerTask mTimerTask;
    private static final long       delay                  = 250; // 250ms后启动任务，每250ms执行一次

    private NetWorkSpeedChangeListener mNetWorkSpeedChangeListener;

    /*上一次的接收总量(KB)*/
    private long lastTotalRxBytes = 0;
    /*上一次的系统准确时间*/
    private long lastTimeStamp =  0;

    /*已经过的时间，从0开始*/
    private long allUseTime = 0;
    private long maxUseTime = 3_000;
    /*每一秒速度的叠加*/
    private long allSecondSpeed = 0;

    public NetWorkSpeedUtils(Context context) {
        this.context = context;
    }

    public void setUseTime(long maxUseTime) {
        this.maxUseTime = maxUseTime;
    }

    public void startShowNetSpeed() {
        lastTotalRxBytes = getTotalRxBytes();
        lastTimeStamp = System.currentTimeMillis();

        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                showNetSpeed();
            }
        };
        mTimer = new Timer();
        // The first run comes 250 ms after start and then every 250 ms, on the Timer's own thread,
        // so all listener callbacks arrive off the main thread.
        mTimer.schedule( mTimerTask, delay, delay );
    }

    /**
     * This also drops the listener, so it must be set again before the next start.
     */
    public void stopShowNetSpeed() {
        if (mTimerTask != null){
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }
        if (mNetWorkSpeedChangeListener != null){
            mNetWorkSpeedChangeListener = null;
        }
        lastTotalRxBytes = 0;
        lastTimeStamp = 0;
        allUseTime = 0;
        allSecondSpeed = 0;
    }

    private long getTotalRxBytes() {
        // Returns kilobytes, or 0 when per-uid stats are unsupported; the count is device-wide,
        // not this uid's.
        return TrafficStats.getUidRxBytes( context.getApplicationInfo().uid ) == TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getTotalRxBytes() / 1024);//转为KB
    }


    /**
     * 注意的是以下方法千万不要放在主线程里面执行，否则容易出现ANR情况。
     */
    private void showNetSpeed() {
        // The speed below is in KB per second: 500 KB received over 250 ms gives 500 * 1000 / 250
        // = 2000.
        // Read once, as stopShowNetSpeed may clear the field from another thread meanwhile.
        NetWorkSpeedChangeListener listener = mNetWorkSpeedChangeListener;
        long nowTotalRxBytes = getTotalRxBytes();
        long nowTimeStamp = System.currentTimeMillis();

        /*计算每一秒的速度*/
        long newSpeed =  (nowTotalRxBytes - lastTotalRxBytes) * 1000 / (nowTimeStamp - lastTimeStamp);
        lastTimeStamp = nowTimeStamp;
        lastTotalRxBytes = nowTotalRxBytes;

        Log.d(TAG, "newSpeed-->" + this + "     " + newSpeed);
        if (listener != null){
            listener.onNetWorkSpeedChange(newSpeed);
        }

        /*剩余时间*/
        long surplusTime = 0;
        // allUseTime grows by 250 per tick, so this holds every fourth tick. With maxUseTime 3000,
        // onSecondChange gets 3, 2, 1, 0, and the readings at 2, 1 and 0, one for each second, make
        // the sum. From surplusTime 0 on, onSpeedResult fires on every tick until stopped, with the
        // same average.
        if ((surplusTime = maxUseTime - allUseTime)%1000 == 0){
            /*正好是每一秒Speed判断*/
            if (surplusTime >= 0 && surplusTime < maxUseTime)
                allSecondSpeed += newSpeed;
            Log.d(TAG,"allSecondSpeed-->" + allSecondSpeed);
            if (listener != null)
                listener.onSecondChange(surplusTime/1000);
        }

        /*恰好满足maxUseTime*/
        if (surplusTime <= 0){
            if (listener != null)
                listener.onSpeedResult(allSecondSpeed / (maxUseTime / 1000));
        }

        allUseTime += delay;
    }

    public void setNetWorkSpeedChangeListener(NetWorkSpeedChangeListener mNetWorkSpeedChangeListener){
        this.mNetWorkSpeedChangeListener = mNetWorkSpeedChangeListener;
    }

    public interface NetWorkSpeedChangeListener{
        void onNetWorkSpeedChange(long speed);
        /*最后结果*/
        void onSpeedResult(long speed);
        /*每一秒剩余*/
        void onSecondChange(long count);
    }
}
