package com.torroren.goldt.mywifi.event;

import com.torroren.goldt.mywifi.bean.JunkGroup;

/**
 * Carries the results of a finished scan.
 */
public class JunkDataEvent {
    private final JunkGroup mJunkGroup;

    public JunkDataEvent(JunkGroup junkGroup) {
        mJunkGroup = junkGroup;
    }

    public JunkGroup getJunkGroup() {
        return mJunkGroup;
    }
}
