/*
 * Orders AppProcessInfo entries by ascending uid, and within one uid by descending memory.
 */
package com.torroren.goldt.mywifi.bean;

import java.util.Comparator;

public class ComparatorApp implements Comparator<AppProcessInfo> {
    public int compare(AppProcessInfo info1, AppProcessInfo info2) {
        if (info1.getUid() == info2.getUid()) {
            // Larger memory sorts first: returning 1 when info1 uses less memory places it after
            // info2.
            if (info1.getMemory() < info2.getMemory()) {
                return 1;
            }
            if (info1.getMemory() == info2.getMemory()) {
                return 0;
            }
            return -1;
        }

        return info1.getUid() - info2.getUid();
    }
}
