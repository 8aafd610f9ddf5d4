package com.torroren.goldt.mywifi.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.torroren.goldt.mywifi.bean.AppProcessInfo;
import com.torroren.goldt.mywifi.bean.JunkGroup;
import com.torroren.goldt.mywifi.bean.JunkInfo;
import com.torroren.goldt.mywifi.preview.MimeTypes;
import com.torroren.goldt.mywifi.task.callback.IScanCallBack;
import com.torroren.goldt.mywifi.task.callback.ISysScanCallBack;

import java.io.File;
import java.util.ArrayList;

/**
 * Scans for junk on a worker thread: the running apps, then the files of external storage, then
 * the apps' external caches. The listener is called on the main thread.
 */
public class ScanManager {
    /**
     * Files over this size, in bytes, that are no APK, temp or log file are big files.
     */
    public static final long BIG_FILE_SIZE = 10 * 1024 * 1024;
    private static ScanManager sInstance;
    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IScanListener mListener;

    private ScanManager(Context context) {
        mContext = context;
    }

    public static void init(Context context) {
        sInstance = new ScanManager(context);
    }

    public static ScanManager getInstance() {
        return sInstance;
    }

    public void setScanListener(IScanListener listener) {
        mListener = listener;
    }

    /**
     * Starts a scan. Every callback is posted to the main looper, so a listener set right after
     * this call gets them all.
     */
    public void startScanTask() {
        mHandler.post(() -> mListener.startScan());
        new Thread(this::scan).start();
    }

    private void scan() {
        JunkGroup junkGroup = new JunkGroup(ProcessManager.getInstance().getRunningAppList());
        mHandler.post(() -> mListener.isProcessScanFinish(junkGroup.getProcessList()));
        scanFiles(junkGroup, new IScanCallBack() {
            @Override
            public void onBegin() {
            }

            @Override
            public void onFinish(ArrayList<JunkInfo> systemJunk, ArrayList<JunkInfo> cacheJunk,
                                 ArrayList<JunkInfo> apkJunk, ArrayList<JunkInfo> otherJunk) {
                // Logs come as system junk, temp files as cache junk and big files as other junk.
                mHandler.post(() -> mListener.isOverScanFinish(apkJunk, systemJunk, cacheJunk, otherJunk));
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onProgress(JunkInfo junkInfo) {
                mHandler.post(() -> mListener.currentOverScanJunk(junkInfo));
            }

            @Override
            public void onOverTime() {
            }
        });
        scanCaches(junkGroup.getJunkList(1), new ISysScanCallBack() {
            @Override
            public void onBegin() {
            }

            @Override
            public void onFinish(ArrayList<JunkInfo> junkList) {
                mHandler.post(() -> mListener.isSysCacheScanFinish(junkList));
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onProgress(JunkInfo junkInfo) {
                mHandler.post(() -> mListener.currentSysCacheScanJunk(junkInfo));
            }

            @Override
            public void onOverTime() {
            }
        });
        mHandler.post(() -> mListener.isAllScanFinish(junkGroup));
    }

    /**
     * Walks external storage and sorts its files into groups 2 to 5 of junkGroup.
     */
    private void scanFiles(JunkGroup junkGroup, IScanCallBack callBack) {
        callBack.onBegin();
        walk(Environment.getExternalStorageDirectory(), junkGroup, callBack);
        callBack.onFinish(junkGroup.getJunkList(4), junkGroup.getJunkList(3),
                junkGroup.getJunkList(2), junkGroup.getJunkList(5));
    }

    private void walk(File dir, JunkGroup junkGroup, IScanCallBack callBack) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                walk(file, junkGroup, callBack);
                continue;
            }
            JunkInfo info = new JunkInfo(file.getName(), file.getPath(), file.length());
            callBack.onProgress(info);
            int group = getGroup(file);
            if (group > 0) {
                junkGroup.getJunkList(group).add(info);
            }
        }
    }

    /**
     * The group of a file: 2 APK, 3 temp file, 4 log, 5 big file, or -1 for none.
     */
    static int getGroup(File file) {
        if (MimeTypes.isApk(file)) {
            return 2;
        }
        if (MimeTypes.isTempFile(file)) {
            return 3;
        }
        if (MimeTypes.isLog(file)) {
            return 4;
        }
        return file.length() > BIG_FILE_SIZE ? 5 : -1;
    }

    /**
     * Sizes each installed app's external cache folder (Android/data/package/cache) and adds the
     * ones holding anything to cacheList.
     */
    private void scanCaches(ArrayList<JunkInfo> cacheList, ISysScanCallBack callBack) {
        callBack.onBegin();
        PackageManager pm = mContext.getPackageManager();
        File data = new File(Environment.getExternalStorageDirectory(), "Android/data");
        for (ApplicationInfo app : pm.getInstalledApplications(0)) {
            File cache = new File(data, app.packageName + "/cache");
            JunkInfo info = new JunkInfo(app.loadLabel(pm).toString(), cache.getPath(), getSize(cache));
            info.setPackageName(app.packageName);
            callBack.onProgress(info);
            if (info.getSize() > 0) {
                cacheList.add(info);
            }
        }
        callBack.onFinish(cacheList);
    }

    private static long getSize(File file) {
        File[] files = file.listFiles();
        if (files == null) {
            return file.length();
        }
        long size = 0;
        for (File child : files) {
            size += getSize(child);
        }
        return size;
    }

    /**
     * Scan progress and results, called on the main thread.
     */
    public interface IScanListener {
        void startScan();

        void isOverScanFinish(ArrayList<JunkInfo> apkList, ArrayList<JunkInfo> logList,
                              ArrayList<JunkInfo> tempFileList, ArrayList<JunkInfo> bigFileList);

        void isSysCacheScanFinish(ArrayList<JunkInfo> sysCacheList);

        void isProcessScanFinish(ArrayList<AppProcessInfo> appProcessInfoList);

        void isAllScanFinish(JunkGroup junkGroup);

        void currentOverScanJunk(JunkInfo junkInfo);

        void currentSysCacheScanJunk(JunkInfo junkInfo);
    }
}
