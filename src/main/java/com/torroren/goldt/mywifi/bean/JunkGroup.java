package com.torroren.goldt.mywifi.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The results of one scan, by the group indices of StorgeActivity: 0 running apps, 1 app caches,
 * 2 APKs, 3 temp files, 4 logs, 5 big files.
 */
public class JunkGroup {
    private final ArrayList<AppProcessInfo> mProcessList;
    private final List<ArrayList<JunkInfo>> mJunkLists = new ArrayList<>();

    public JunkGroup(ArrayList<AppProcessInfo> processList) {
        mProcessList = processList;
        for (int i = 0; i < 6; i++) {
            mJunkLists.add(new ArrayList<>());
        }
    }

    public ArrayList<AppProcessInfo> getProcessList() {
        return mProcessList;
    }

    /**
     * The items found for group 1 to 5.
     */
    public ArrayList<JunkInfo> getJunkList(int index) {
        return mJunkLists.get(index);
    }
}
