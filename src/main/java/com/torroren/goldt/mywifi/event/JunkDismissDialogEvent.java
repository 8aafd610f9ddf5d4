package com.torroren.goldt.mywifi.event;

/**
 * The group at this index has finished scanning.
 */
public class JunkDismissDialogEvent {
    private final int mIndex;

    public JunkDismissDialogEvent(int index) {
        mIndex = index;
    }

    public int getIndex() {
        return mIndex;
    }
}
