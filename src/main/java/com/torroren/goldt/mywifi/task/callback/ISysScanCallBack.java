/*
 * Callback contract for a scan that reports progress per JunkInfo and finishes with one combined
 * list.
 */
package com.torroren.goldt.mywifi.task.callback;

import com.torroren.goldt.mywifi.bean.JunkInfo;

import java.util.ArrayList;

public interface ISysScanCallBack {

    void onBegin();
    void onFinish(ArrayList<JunkInfo> junkList);
    void onCancel();
    void onProgress(JunkInfo junkInfo);
    void onOverTime();
}
