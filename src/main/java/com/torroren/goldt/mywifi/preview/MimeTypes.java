/*
 * Sorts junk files into APK, temporary and log kinds by how the file name ends. Each check
 * lowercases the name in Locale.US first, so "Setup.APK" counts as an APK.
 */
package com.torroren.goldt.mywifi.preview;

import java.io.File;
import java.util.Locale;

/**
 * Classes junk files by their extension, in any letter case.
 */
public class MimeTypes {

    public static boolean isApk(File file) {
        return hasExtension(file, ".apk");
    }

    public static boolean isTempFile(File file) {
        return hasExtension(file, ".tmp") || hasExtension(file, ".temp");
    }

    public static boolean isLog(File file) {
        return hasExtension(file, ".log");
    }

    private static boolean hasExtension(File file, String extension) {
        return file.getName().toLowerCase(Locale.US).endsWith(extension);
    }
}
