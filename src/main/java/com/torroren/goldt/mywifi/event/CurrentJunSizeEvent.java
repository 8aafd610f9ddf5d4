package com.torroren.goldt.mywifi.event;

/**
 * The final junk total in bytes.
 */
public class CurrentJunSizeEvent {
    private final long mTotalSize;

    public CurrentJunSizeEvent(long totalSize) {
        mTotalSize = totalSize;
    }

    public long getTotalSize() {
        return mTotalSize;
    }
}
