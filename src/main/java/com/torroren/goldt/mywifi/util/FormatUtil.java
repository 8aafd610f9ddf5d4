package com.torroren.goldt.mywifi.util;

import java.util.Locale;

public class FormatUtil {

    /**
     * A readable size: bytes below 1 KB, else KB, MB or GB with two decimals, e.g. 1536 gives
     * "1.50 KB".
     */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f %s", value, units[unit]);
    }
}
