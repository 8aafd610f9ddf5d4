/*
 * Robolectric tests of the speed test tab and NetWorkSpeedUtils. Traffic readings come from the
 * LoopbackTrafficStats shadow. launch builds MainActivity and keeps the home (index 0) and test
 * (index 1) fragment views. runUntil advances the main looper in step with real time and reports
 * whether the countdown appeared. The tests cover the background run at launch, a full run from
 * the button, downloads ending on destroy, the averaging of speed readings and the empty layout
 * without Wi-Fi.
 */
package com.torroren.goldt.mywifi.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.TrafficStats;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.torroren.goldt.mywifi.Device;
import com.torroren.goldt.mywifi.LoopbackTrafficStats;
import com.torroren.goldt.mywifi.R;
import com.torroren.goldt.mywifi.ui.activity.MainActivity;
import com.torroren.goldt.mywifi.util.NetWorkSpeedUtils;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoopbackTrafficStats.class)
public class TestFragmentTest {
    /**
     * Either two decimals with M/s, such as "1.25M/s", or a whole number with K/s, such as
     * "830K/s".
     */
    private static final String SPEED = "\\d*\\.\\d\\dM/s|\\d+K/s";
    private ActivityController<MainActivity> controller;
    private View home, test;

    private void launch() {
        MMKV.defaultMMKV().encode("isAgree", true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        home = controller.get().getSupportFragmentManager().getFragments().get(0).getView();
        test = controller.get().getSupportFragmentManager().getFragments().get(1).getView();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Runs the main looper until done holds, for at most 40 s, with its clock kept in step, as
     * NetWorkSpeedUtils times the readings by it. Returns whether the countdown showed meanwhile.
     */
    private boolean runUntil(BooleanSupplier done) throws InterruptedException {
        boolean countdown = false;
        // The deadline is 40 s of real time from nanoTime; each round sleeps 20 ms and advances
        // the looper by the same amount.
        for (long end = System.nanoTime() + 40_000_000_000L; !done.getAsBoolean() && System.nanoTime() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Once the countdown has been seen, the flag stays true for the rest of the loop.
            countdown |= text(test, R.id.speed_test_time).startsWith("剩余时间：");
        }
        return countdown;
    }

    @After
    public void tearDown() {
        // controller can be null when a test fails before launch.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void homeTabGetsBackgroundFiguresThenTapRunsFullTest() throws Exception {
        Device.wifi("\"Home\"", -50);
        launch();
        // MainFragment's SpeedTestEvent runs the test in the background: the gauge and the
        // countdown stay still, and the home tab's three figures come from its WiFiSpeedEvent.
        assertEquals("取消", text(test, R.id.start_speedtest));
        // The background run must finish without ever showing the countdown.
        assertFalse(runUntil(() -> text(home, R.id.tv_yanchi).endsWith("ms")));
        assertTrue(text(home, R.id.tv_yanchi), text(home, R.id.tv_yanchi).matches("\\d+ms"));
        assertTrue(text(home, R.id.tv_speed_average).matches(SPEED));
        assertTrue(text(home, R.id.tv_speed_fastest).matches(SPEED));
        assertEquals("", text(test, R.id.speed_testresult));

        controller.get().findViewById(R.id.tab_test).performClick();
        // A tap starts the full test: the button turns to cancel and latency hides until the run
        // ends.
        test.findViewById(R.id.start_speedtest).performClick();
        assertEquals("取消", text(test, R.id.start_speedtest));
        assertEquals(View.GONE, test.findViewById(R.id.tv_yanchi).getVisibility());
        // Waits for the button to return and latency to show again; the countdown must have
        // appeared on the way.
        assertTrue(runUntil(() -> text(test, R.id.start_speedtest).equals("开始测速")
                && test.findViewById(R.id.tv_yanchi).getVisibility() == View.VISIBLE));
        assertEquals("开始测速", text(test, R.id.start_speedtest));
        assertTrue(text(test, R.id.tv_fast), text(test, R.id.tv_fast).matches(SPEED));
        assertTrue(text(test, R.id.speed_testresult).matches("网速很给力，相当于\\d*(\\.\\d\\dMB|KB)带宽"));
        assertTrue(text(test, R.id.tv_yanchi).matches("\\d+ms"));
        assertEquals("0%", text(test, R.id.tv_average));
    }

    @Test
    public void closingTheAppEndsTheDownloads() throws Exception {
        Device.wifi("\"Home\"", -50);
        launch();
        long start = TrafficStats.getTotalRxBytes();
        Thread.sleep(1000);
        // While the app runs, over 1 MB must arrive in one second.
        assertTrue(TrafficStats.getTotalRxBytes() - start > 1_000_000);
        controller.pause().stop().destroy();
        // After destroy, 1.5 s settles any reads in flight, then under 1 MB may arrive in the next
        // second.
        Thread.sleep(1500);
        start = TrafficStats.getTotalRxBytes();
        Thread.sleep(1000);
        assertTrue(TrafficStats.getTotalRxBytes() - start < 1_000_000);
    }

    /**
     * The result of a 3 s measurement is the mean of the readings at 2, 1 and 0 s left, and stays
     * so on the ticks after it. A download runs meanwhile, so every reading counts bytes.
     */
    @Test
    public void speedResultIsTheMeanOfOneReadingPerSecond() throws Exception {
        Device.wifi("\"Home\"", -50);
        // Reads up to 100 MB from the local server until interrupted or at end of stream. Errors
        // just end the thread.
        Thread download = new Thread(() -> {
            try (InputStream in = new URL("http://127.0.0.1:18080/download?size=100000000").openStream()) {
                byte[] buffer = new byte[65536];
                while (!Thread.interrupted() && in.read(buffer) > 0) {
                }
            } catch (Exception ignored) {
            }
        });
        download.start();
        // Thread-safe lists, as the listener is called from another thread while the test thread
        // reads them.
        List<Long> speeds = new CopyOnWriteArrayList<>(), results = new CopyOnWriteArrayList<>();
        NetWorkSpeedUtils utils = new NetWorkSpeedUtils(RuntimeEnvironment.getApplication());
        utils.setNetWorkSpeedChangeListener(new NetWorkSpeedUtils.NetWorkSpeedChangeListener() {
            @Override
            public void onNetWorkSpeedChange(long speed) {
                speeds.add(speed);
            }

            @Override
            public void onSpeedResult(long speed) {
                results.add(speed);
            }

            @Override
            public void onSecondChange(long count) {
            }
        });
        // A 300 ms head start so bytes are already flowing when measuring begins.
        Thread.sleep(300);
        utils.startShowNetSpeed();
        // Waits at most 200 × 50 ms = 10 s for five results.
        for (int i = 0; i < 200 && results.size() < 5; i++) {
            Thread.sleep(50);
        }
        utils.stopShowNetSpeed();
        download.interrupt();
        assertTrue(speeds.get(0) > 0 && speeds.get(16) > 0);
        // Readings 4, 8 and 12 are the ones at 2, 1 and 0 s left. Their mean uses long division,
        // e.g. (300 + 400 + 501) / 3 = 400.
        assertEquals((speeds.get(4) + speeds.get(8) + speeds.get(12)) / 3, (long) results.get(0));
        // The first result is repeated unchanged on the later ticks.
        assertEquals(results.get(0), results.get(4));
    }

    @Test
    public void noWifiShowsEmptyLayoutUntilWifiComes() {
        Device.noWifi();
        launch();
        assertEquals(View.VISIBLE, test.findViewById(R.id.empty_layout).getVisibility());
        assertEquals(View.GONE, test.findViewById(R.id.speed_wrap_layout).getVisibility());

        Device.wifi("\"Home\"", -50);
        controller.get().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        // Idling delivers the broadcast, so the tab swaps the empty layout for the speed layout.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, test.findViewById(R.id.empty_layout).getVisibility());
        assertEquals(View.VISIBLE, test.findViewById(R.id.speed_wrap_layout).getVisibility());
    }
}
