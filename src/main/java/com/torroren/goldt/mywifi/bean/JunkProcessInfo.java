package com.torroren.goldt.mywifi.bean;

import com.torroren.goldt.mywifi.bean.entity.MultiItemEntity;

/**
 * One checkable row under a junk group: either a found junk item or a running app.
 */
public class JunkProcessInfo implements MultiItemEntity {
    private JunkInfo mJunkInfo;
    private AppProcessInfo mAppProcessInfo;
    private boolean mCheck;

    public JunkProcessInfo(JunkInfo junkInfo) {
        mJunkInfo = junkInfo;
    }

    public JunkProcessInfo(AppProcessInfo appProcessInfo) {
        mAppProcessInfo = appProcessInfo;
    }

    public JunkInfo getJunkInfo() {
        return mJunkInfo;
    }

    /**
     * Null for a junk item row.
     */
    public AppProcessInfo getAppProcessInfo() {
        return mAppProcessInfo;
    }

    public boolean isCheck() {
        return mCheck;
    }

    public void setCheck(boolean check) {
        mCheck = check;
    }

    @Override
    public int getItemType() {
        // 1 marks a sub-item; groups are 0.
        return 1;
    }
}
