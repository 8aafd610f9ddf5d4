package com.torroren.goldt.mywifi.bean;

/**
 * A junk item found by a scan: a file, or an app's cache folder with its package name.
 */
public class JunkInfo {
    private String mName;
    private String mPath;
    private long mSize;
    private String mPackageName;

    public JunkInfo(String name, String path, long size) {
        mName = name;
        mPath = path;
        mSize = size;
    }

    public String getName() {
        return mName;
    }

    public String getPath() {
        return mPath;
    }

    /**
     * Size in bytes.
     */
    public long getSize() {
        return mSize;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }
}
