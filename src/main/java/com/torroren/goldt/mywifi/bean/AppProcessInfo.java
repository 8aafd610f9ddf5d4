package com.torroren.goldt.mywifi.bean;

import android.graphics.drawable.Drawable;

/**
 * A running app process with the memory it uses.
 */
public class AppProcessInfo {
    private String mProcessName;
    private int mUid;
    private long mMemory;
    private String mAppName;
    private Drawable mIcon;

    public AppProcessInfo(String processName, int uid, long memory) {
        mProcessName = processName;
        mUid = uid;
        mMemory = memory;
    }

    public String getProcessName() {
        return mProcessName;
    }

    public int getUid() {
        return mUid;
    }

    /**
     * Memory in bytes.
     */
    public long getMemory() {
        return mMemory;
    }

    public String getAppName() {
        return mAppName;
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    /**
     * The app's icon, or null when it is not installed as a package.
     */
    public Drawable getIcon() {
        return mIcon;
    }

    public void setIcon(Drawable icon) {
        mIcon = icon;
    }
}
