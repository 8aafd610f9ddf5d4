package com.torroren.goldt.mywifi.preview;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

/**
 * Icons for junk rows. Building one readies the look-up for the whole app.
 */
public class IconPreview {
    private static PackageManager sPackageManager;
    private static final Map<String, Drawable> sApkIcons = new HashMap<>();

    public IconPreview(Context context) {
        sPackageManager = context.getApplicationContext().getPackageManager();
    }

    /**
     * The icon of the APK file at path, or null when it cannot be read. Kept, so each file is
     * parsed once.
     */
    public static Drawable getApkIcon(String path) {
        if (!sApkIcons.containsKey(path)) {
            Drawable icon = null;
            PackageInfo info = sPackageManager.getPackageArchiveInfo(path, 0);
            if (info != null) {
                ApplicationInfo app = info.applicationInfo;
                // Resources of an uninstalled APK are found only through its own path.
                app.sourceDir = path;
                app.publicSourceDir = path;
                icon = app.loadIcon(sPackageManager);
            }
            sApkIcons.put(path, icon);
        }
        return sApkIcons.get(path);
    }
}
