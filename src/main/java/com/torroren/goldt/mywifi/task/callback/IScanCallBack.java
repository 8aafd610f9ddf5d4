/*
 * Callback contract for a scan: begin, per-item progress, cancel, timeout, and a finish that hands
 * back junk split into four categories.
 */
package com.torroren.goldt.mywifi.task.callback;

import com.torroren.goldt.mywifi.bean.JunkInfo;

import java.util.ArrayList;

public interface IScanCallBack{

    void onBegin();
    /**
     * Results arrive as four separate lists of JunkInfo: system, cache, APK and other.
     */
    void onFinish(ArrayList<JunkInfo> systemJunk, ArrayList<JunkInfo> cacheJunk, ArrayList<JunkInfo> apkJunk, ArrayList<JunkInfo> otherJunk);

    void onCancel();
    void onProgress(JunkInfo junkInfo);

    void onOverTime();




}
