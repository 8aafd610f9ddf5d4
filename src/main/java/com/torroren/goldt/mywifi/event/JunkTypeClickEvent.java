package com.torroren.goldt.mywifi.event;

/**
 * A tap on a junk group, with the expanded state the group had before the tap.
 */
public class JunkTypeClickEvent {
    private final boolean mExpand;
    private final int mPosition;

    public JunkTypeClickEvent(boolean expand, int position) {
        mExpand = expand;
        mPosition = position;
    }

    public boolean isExpand() {
        return mExpand;
    }

    public int getPosition() {
        return mPosition;
    }
}
