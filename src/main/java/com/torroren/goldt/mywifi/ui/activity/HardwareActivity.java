/*
 * Shows the phone's model, Android release, CPU core count, screen size and memory in use, and
 * frees memory on request. onCreate binds the views and fills them through showInfo. The button
 * gathers the process names of the running apps ProcessManager reports and hands them to its kill
 * observable on the io scheduler. On the main thread it then prints the amount freed and calls
 * showInfo again so the memory line is current. The pending kill is kept in mSubscription and
 * dropped in onDestroy.
 */
package com.torroren.goldt.mywifi.ui.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.torroren.goldt.mywifi.R;
import com.torroren.goldt.mywifi.base.App;
import com.torroren.goldt.mywifi.bean.AppProcessInfo;
import com.torroren.goldt.mywifi.manager.ProcessManager;
import com.torroren.goldt.mywifi.util.FormatUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashSet;
import java.util.Set;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Phone optimise. Shows the phone's figures; the button ends the running background apps that
 * ProcessManager lists, then shows the memory freed and the figures again.
 */
public class HardwareActivity extends AppCompatActivity {
    Toolbar mToolbar;
    private TextView tvModel;
    private TextView tvVersion;
    private TextView tvCpu;
    private TextView tvScreen;
    private TextView tvMemory;
    private TextView tvResult;
    /**
     * The kill started by the last tap, or null before any tap; only the latest one is kept.
     */
    private Subscription mSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hardware);
        mToolbar = findViewById(R.id.toolbar);
        initToolbar();
        tvModel = findViewById(R.id.tv_model);
        tvVersion = findViewById(R.id.tv_version);
        tvCpu = findViewById(R.id.tv_cpu);
        tvScreen = findViewById(R.id.tv_screen);
        tvMemory = findViewById(R.id.tv_memory);
        tvResult = findViewById(R.id.tv_result);
        findViewById(R.id.btn_youhua).setOnClickListener(v -> youhua());
        showInfo();
    }

    /**
     * Reads every figure afresh on each call, so it serves both the first fill and the refresh
     * after a kill.
     */
    private void showInfo() {
        tvModel.setText("手机型号：" + Build.MODEL);
        tvVersion.setText("Android版本：" + Build.VERSION.RELEASE);
        tvCpu.setText("CPU核心数：" + Runtime.getRuntime().availableProcessors());
        tvScreen.setText("屏幕尺寸：" + App.sWidth + "x" + App.sHeight);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        // Used memory is total less available: with 4 GB total and 1.5 GB available this shows
        // 2.50 GB used of 4.00 GB.
        tvMemory.setText("内存：已用" + FormatUtil.formatFileSize(info.totalMem - info.availMem)
                + " / 共" + FormatUtil.formatFileSize(info.totalMem));
    }

    /**
     * Ends every running app ProcessManager lists, as the junk-clean screen does for its first
     * group. The kill runs on io and the result is shown on the main thread.
     */
    private void youhua() {
        // A set, so two running entries that share a process name are handed over once.
        Set<String> processNames = new HashSet<>();
        for (AppProcessInfo app : ProcessManager.getInstance().getRunningAppList()) {
            processNames.add(app.getProcessName());
        }
        mSubscription = ProcessManager.getInstance().killRunningAppUsingObservable(processNames)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(freed -> {
                    tvResult.setText("已释放内存：" + FormatUtil.formatFileSize(freed));
                    showInfo();
                }, Throwable::printStackTrace);
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops a kill that ends after the screen closes from writing into its
        // views.
        super.onDestroy();
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    protected void initToolbar() {
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The title is set even when the layout has no toolbar.
        setTitle("手机优化");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
