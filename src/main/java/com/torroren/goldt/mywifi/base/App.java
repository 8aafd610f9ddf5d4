/*
 * Application subclass that, at process start, sets up crash reporting, MMKV key-value storage,
 * Umeng analytics and the app's managers, then stores itself and the screen size in static fields.
 * Code without a Context reads these fields.
 */
package com.torroren.goldt.mywifi.base;

import android.app.Application;
import android.content.Context;

import com.blankj.utilcode.utils.ScreenUtils;
import com.blankj.utilcode.utils.Utils;
import com.torroren.goldt.mywifi.manager.CleanManager;
import com.torroren.goldt.mywifi.manager.ProcessManager;
import com.torroren.goldt.mywifi.manager.ScanManager;
import com.torroren.goldt.mywifi.util.Settings;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mmkv.MMKV;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class App extends Application {
    private static final String TAG = "App";
    /**
     * Null until onCreate runs, and getAppContext returns it as is, so a caller that runs earlier
     * gets null.
     */
    public static App sContext;
    public static int sWidth;
    public static int sHeight;

    public static Context getAppContext() {
        return sContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
        MMKV.initialize(this);
        // Assigned before ProcessManager.init, which is handed this field rather than this.
        sContext = this;
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "cesu001",
                UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        UMConfigure.setLogEnabled(true);
        Utils.init(this);
        ProcessManager.init(sContext);
        ScanManager.init(this);
        CleanManager.init(this);
        Settings.updatePreferences(this);
        // Measured once here, after Utils.init, and kept in static fields.
        sWidth = ScreenUtils.getScreenWidth();
        sHeight = ScreenUtils.getScreenHeight();
    }
}
