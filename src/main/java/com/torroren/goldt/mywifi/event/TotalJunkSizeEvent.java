package com.torroren.goldt.mywifi.event;

/**
 * The running junk total, already formatted.
 */
public class TotalJunkSizeEvent {
    private final String mTotalSize;

    public TotalJunkSizeEvent(String totalSize) {
        mTotalSize = totalSize;
    }

    public String getTotalSize() {
        return mTotalSize;
    }
}
