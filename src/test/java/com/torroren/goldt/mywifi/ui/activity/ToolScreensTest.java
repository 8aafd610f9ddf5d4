/*
 * Robolectric tests of three tool screens started from MainActivity's tabs. launch stores the
 * isAgree flag and builds the main activity. open clicks a tab, clicks a view in that tab's
 * fragment, checks the started intent's target and builds the target activity with that intent, so
 * its extras arrive. The boost test also subscribes this test object to EventBus and waits on a
 * latch for the EnhanceEvent. Other tests seed ActivityManager and TrafficStats shadows before
 * launch, then compare screen text with FormatUtil output.
 */
package com.torroren.goldt.mywifi.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.tencent.mmkv.MMKV;
import com.torroren.goldt.mywifi.Device;
import com.torroren.goldt.mywifi.R;
import com.torroren.goldt.mywifi.event.EnhanceEvent;
import com.torroren.goldt.mywifi.ui.fragment.MainFragment;
import com.torroren.goldt.mywifi.ui.fragment.UsesFragment;
import com.torroren.goldt.mywifi.util.FormatUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The boost, optimise and data usage screens, each opened from its button on a tab. */
@RunWith(RobolectricTestRunner.class)
public class ToolScreensTest {
    /**
     * Released once by onEnhanceEvent; the boost test waits on it for up to 5 s.
     */
    private final CountDownLatch enhanced = new CountDownLatch(1);
    /**
     * Set by launch. Every test calls launch, as close() destroys it unconditionally.
     */
    private ActivityController<MainActivity> main;

    private void launch() {
        // The flag is written before setup so MainActivity reads it when it is created.
        MMKV.defaultMMKV().encode("isAgree", true);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void close() {
        main.destroy();
    }

    /** Clicks a view on a tab and builds the screen it starts. */
    private <T extends Activity> T open(int tabId, Class<?> tab, int viewId, Class<T> screen) {
        main.get().findViewById(tabId).performClick();
        // Lets the tab switch finish so the fragment's view exists before it is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                f.getView().findViewById(viewId).performClick();
            }
        }
        // Robolectric only records the intent; the screen is built by hand with the same intent so
        // extras such as hasEnhance reach it.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * BACKGROUND mode delivers off the main thread, so the test waits on the latch instead of
     * reading a field.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEnhanceEvent(EnhanceEvent event) {
        enhanced.countDown();
    }

    @Test
    public void boostPostsEnhanceEventAndHomePassesHasEnhance() throws Exception {
        Device.wifi("HomeNet", -45);
        launch();
        EventBus.getDefault().register(this);
        try {
            EnhanceActivity enhance = open(R.id.tab_uses, UsesFragment.class, R.id.btn_enhance, EnhanceActivity.class);
            assertEquals("HomeNet", text(enhance, R.id.tv_wifi_name));
            assertEquals("点击按钮提升信号", text(enhance, R.id.tv_state));
            // The state text changes within the click itself, so it is asserted without idling the
            // looper.
            enhance.findViewById(R.id.btn_enhance).performClick();
            assertEquals("信号提升完成", text(enhance, R.id.tv_state));
            // Registered after the fragments, so it runs after theirs on the background poster.
            assertTrue(enhanced.await(5, TimeUnit.SECONDS));
            // The second open goes through the home tab, whose intent must carry hasEnhance after
            // the boost, changing the state text.
            EnhanceActivity again = open(R.id.tab_main, MainFragment.class, R.id.btn_enhance, EnhanceActivity.class);
            assertTrue(again.getIntent().getBooleanExtra("hasEnhance", false));
            assertEquals("信号已提升，可再次提升", text(again, R.id.tv_state));
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void optimiseEndsBackgroundAppsAndShowsFigures() throws Exception {
        ActivityManager am = RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class);
        ActivityManager.RunningAppProcessInfo music = new ActivityManager.RunningAppProcessInfo(
                "com.example.music", 4321, new String[]{"com.example.music"});
        shadowOf(am).setProcesses(Collections.singletonList(music));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Used memory is total minus available: 4 GiB - 1 GiB = 3 GiB, matching the expected text.
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        shadowOf(am).setMemoryInfo(memory);
        launch();
        HardwareActivity hardware = open(R.id.tab_uses, UsesFragment.class, R.id.iv_youhua, HardwareActivity.class);
        assertEquals("内存：已用" + FormatUtil.formatFileSize(3L << 30) + " / 共" + FormatUtil.formatFileSize(4L << 30),
                text(hardware, R.id.tv_memory));
        hardware.findViewById(R.id.btn_youhua).performClick();
        // Up to 250 rounds of idling plus a 20 ms sleep, about 5 s, until the result text appears.
        for (int i = 0; i < 250 && text(hardware, R.id.tv_result).isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(text(hardware, R.id.tv_result).startsWith("已释放内存："));
        assertEquals("com.example.music", shadowOf(am).getBackgroundPackage());
    }

    @Test
    public void dataUsageShowsTrafficStatsTotals() {
        // Totals are 30 + 10 = 40 MiB and mobile 6 + 2 = 8 MiB, so Wi-Fi is expected as 40 - 8 =
        // 32 MiB.
        ShadowTrafficStats.setTotalRxBytes(30 << 20);
        ShadowTrafficStats.setTotalTxBytes(10 << 20);
        ShadowTrafficStats.setMobileRxBytes(6 << 20);
        ShadowTrafficStats.setMobileTxBytes(2 << 20);
        launch();
        LiuLiangActivity usage = open(R.id.tab_uses, UsesFragment.class, R.id.iv_liuliang, LiuLiangActivity.class);
        assertEquals("总流量：" + FormatUtil.formatFileSize(40L << 20), text(usage, R.id.tv_total));
        assertEquals("移动网络：" + FormatUtil.formatFileSize(8L << 20), text(usage, R.id.tv_mobile));
        assertEquals("wifi：" + FormatUtil.formatFileSize(32L << 20), text(usage, R.id.tv_wifi));
        // Unsupported mobile counters count as 0, so all the data is Wi-Fi's.
        ShadowTrafficStats.setMobileRxBytes(TrafficStats.UNSUPPORTED);
        ShadowTrafficStats.setMobileTxBytes(TrafficStats.UNSUPPORTED);
        // A fresh screen built from the same intent reads the changed counters.
        usage = Robolectric.buildActivity(LiuLiangActivity.class, usage.getIntent()).setup().get();
        assertEquals("移动网络：" + FormatUtil.formatFileSize(0), text(usage, R.id.tv_mobile));
        assertEquals("wifi：" + FormatUtil.formatFileSize(40L << 20), text(usage, R.id.tv_wifi));
    }
}
