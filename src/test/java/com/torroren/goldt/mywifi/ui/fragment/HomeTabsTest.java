/*
 * Robolectric tests of MainActivity's home and tools tabs. launchTab stores the isAgree flag,
 * grants fine location and builds the activity, then returns the chosen tab fragment's view. The
 * home tests check network name, connect and boost button visibility, and the signal strength
 * text. They also check that destroying the activity before the strength appears is survivable.
 * The tools test taps each tool and reads the next started intent. It also checks that quick
 * repeat taps and taps with Wi-Fi off are refused with a toast.
 */
package com.torroren.goldt.mywifi.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tencent.mmkv.MMKV;
import com.torroren.goldt.mywifi.Device;
import com.torroren.goldt.mywifi.R;
import com.torroren.goldt.mywifi.ui.activity.CewangActivity;
import com.torroren.goldt.mywifi.ui.activity.ConnectActivity;
import com.torroren.goldt.mywifi.ui.activity.HardwareActivity;
import com.torroren.goldt.mywifi.ui.activity.LiuLiangActivity;
import com.torroren.goldt.mywifi.ui.activity.MainActivity;
import com.torroren.goldt.mywifi.ui.activity.StorgeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The launcher's home and tools tabs, as a user sees them. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {
    /**
     * Set by launchTab; close() skips destroy for tests that already destroyed it.
     */
    private ActivityController<MainActivity> controller;

    /** The view of the launcher's tab: 0 home, 2 tools. */
    private View launchTab(int tab) {
        MMKV.defaultMMKV().encode("isAgree", true);
        // Location permission is granted before setup so the activity has it on creation.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get().getSupportFragmentManager().getFragments().get(tab).getView();
    }

    private static String text(View tab, int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    @After
    public void close() {
        if (!controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void homeTabShowsNetworkAndStrength() {
        Device.wifi("HomeNet", -50);
        View home = launchTab(0);
        assertEquals("HomeNet", text(home, R.id.tv_wifi_name));
        assertEquals(View.GONE, home.findViewById(R.id.btn_connect).getVisibility());
        // The strength text appears only after delayed work, so 5 s of looper time is run first;
        // -50 is expected to read "较强".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("较强", text(home, R.id.tv_strength));
    }

    @Test
    public void leavingBeforeTheStrengthShowsIsSafe() {
        Device.wifi("HomeNet", -50);
        launchTab(0);
        controller.pause().stop().destroy();
        // Passes if the delayed strength update, run after destroy, throws nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void homeTabWithoutWifiOffersConnect() {
        Device.noWifi();
        View home = launchTab(0);
        assertEquals("未连接到wifi网络", text(home, R.id.tv_wifi_name));
        assertEquals(View.VISIBLE, home.findViewById(R.id.btn_connect).getVisibility());
        // With no Wi-Fi, the connect button replaces the boost button.
        assertEquals(View.GONE, home.findViewById(R.id.btn_enhance).getVisibility());
    }

    @Test
    public void toolsTabOpensEachToolAndRefusesQuickTaps() throws Exception {
        Device.wifi("HomeNet", -50);
        View uses = launchTab(2);
        // The tab click makes the tools fragment the shown one before its views are tapped.
        controller.get().findViewById(R.id.tab_uses).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int[] tools = {R.id.iv_wifi, R.id.iv_cengwang, R.id.iv_youhua, R.id.iv_clear, R.id.iv_liuliang};
        Class<?>[] screens = {ConnectActivity.class, CewangActivity.class, HardwareActivity.class,
                StorgeActivity.class, LiuLiangActivity.class};
        for (int i = 0; i < tools.length; i++) {
            if (i > 0) {
                // A real gap over one second between taps, as a quicker second tap is refused, as
                // checked below.
                Thread.sleep(1001);
            }
            uses.findViewById(tools[i]).performClick();
            assertEquals(screens[i].getName(),
                    shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        }
        // Tapped right after the last tool, so no activity starts and the "too fast" toast shows.
        uses.findViewById(R.id.iv_wifi).performClick();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        assertEquals("点击太快", ShadowToast.getTextOfLatestToast());
        Thread.sleep(1001);
        ((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        uses.findViewById(R.id.iv_wifi).performClick();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        assertEquals("请先打开WIFI", ShadowToast.getTextOfLatestToast());
    }
}
