package com.torroren.goldt.mywifi.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Debug;

import com.torroren.goldt.mywifi.bean.AppProcessInfo;
import com.torroren.goldt.mywifi.bean.ComparatorApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

import rx.Observable;

/**
 * Lists the running apps and ends them.
 */
public class ProcessManager {
    private static ProcessManager sInstance;
    private final Context mContext;
    private final ActivityManager mActivityManager;

    private ProcessManager(Context context) {
        mContext = context;
        mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    public static void init(Context context) {
        sInstance = new ProcessManager(context);
    }

    public static ProcessManager getInstance() {
        return sInstance;
    }

    /**
     * The running apps other than this one, sorted with ComparatorApp.
     */
    public ArrayList<AppProcessInfo> getRunningAppList() {
        PackageManager pm = mContext.getPackageManager();
        ArrayList<AppProcessInfo> list = new ArrayList<>();
        for (ActivityManager.RunningAppProcessInfo process : mActivityManager.getRunningAppProcesses()) {
            String packageName = getPackageName(process.processName);
            if (packageName.equals(mContext.getPackageName())) {
                continue;
            }
            // Null where the system keeps the figures from this app; it then counts 0 bytes.
            // Total PSS is in KB.
            Debug.MemoryInfo[] memoryInfo = mActivityManager.getProcessMemoryInfo(new int[]{process.pid});
            long memory = memoryInfo == null ? 0 : memoryInfo[0].getTotalPss() * 1024L;
            AppProcessInfo info = new AppProcessInfo(process.processName, process.uid, memory);
            try {
                ApplicationInfo app = pm.getApplicationInfo(packageName, 0);
                info.setAppName(app.loadLabel(pm).toString());
                info.setIcon(app.loadIcon(pm));
            } catch (PackageManager.NameNotFoundException e) {
                info.setAppName(process.processName);
            }
            list.add(info);
        }
        Collections.sort(list, new ComparatorApp());
        return list;
    }

    /**
     * Ends the apps of these running processes; emits the memory they used, in bytes.
     */
    public Observable<Long> killRunningAppUsingObservable(Set<String> processNames) {
        return Observable.fromCallable(() -> {
            long freed = 0;
            for (AppProcessInfo app : getRunningAppList()) {
                if (processNames.contains(app.getProcessName())) {
                    mActivityManager.killBackgroundProcesses(getPackageName(app.getProcessName()));
                    freed += app.getMemory();
                }
            }
            return freed;
        });
    }

    /**
     * The package of a process: its name up to any ":" suffix, e.g. "com.a:push" gives "com.a".
     */
    private static String getPackageName(String processName) {
        return processName.split(":")[0];
    }
}
