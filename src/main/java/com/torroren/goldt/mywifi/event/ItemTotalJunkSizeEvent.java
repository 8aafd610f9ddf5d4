package com.torroren.goldt.mywifi.event;

/**
 * The formatted size of one junk group, by its index.
 */
public class ItemTotalJunkSizeEvent {
    private final int mIndex;
    private final String mTotalSize;

    public ItemTotalJunkSizeEvent(int index, String totalSize) {
        mIndex = index;
        mTotalSize = totalSize;
    }

    public int getIndex() {
        return mIndex;
    }

    public String getTotalSize() {
        return mTotalSize;
    }
}
