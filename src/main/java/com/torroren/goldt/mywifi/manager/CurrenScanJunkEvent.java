package com.torroren.goldt.mywifi.manager;

import com.torroren.goldt.mywifi.bean.JunkInfo;

/**
 * The item being scanned now; type 1 from the file scan, 0 from the app cache scan.
 */
public class CurrenScanJunkEvent {
    private final int mType;
    private final JunkInfo mJunkInfo;

    public CurrenScanJunkEvent(int type, JunkInfo junkInfo) {
        mType = type;
        mJunkInfo = junkInfo;
    }

    public int getType() {
        return mType;
    }

    public JunkInfo getJunkInfo() {
        return mJunkInfo;
    }
}
