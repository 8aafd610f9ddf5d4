/*
 * Robolectric tests of the Wi-Fi connect screen and of WiFiUtil's security check. Device.wifi sets
 * up a connected network and its scan results, and a saved configuration is added before setup so
 * the screen can mark it. The test then checks each list row, enters passwords through the dialog
 * and taps the saved and open rows. It then turns Wi-Fi off from the header switch and checks the
 * effect on WifiManager. The text and typePassword helpers read a row's text and drive the
 * password dialog.
 */
package com.torroren.goldt.mywifi.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torroren.goldt.mywifi.Device;
import com.torroren.goldt.mywifi.R;
import com.torroren.goldt.mywifi.util.WiFiUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConnectActivityTest {

    @Test
    public void listsNetworksAndConnects() {
        // Levels -60, -80 and -90 are expected to show as icons level 3, 2 and 1. Only "Open" has
        // no WPA2-PSK capability, so it is the only row without a lock.
        Device.wifi("Home", -50, Device.scan("Open", "[ESS]", -60),
                Device.scan("Saved", "[WPA2-PSK-CCMP][ESS]", -80),
                Device.scan("Secure", "[WPA2-PSK-CCMP][ESS]", -90));
        ActivityController<ConnectActivity> controller = Robolectric.buildActivity(ConnectActivity.class);
        WifiManager wifi = (WifiManager) controller.get().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The configuration must exist before setup() so the list sees it on creation. SSID is
        // quoted, as WifiConfiguration stores it.
        WifiConfiguration saved = new WifiConfiguration();
        saved.SSID = "\"Saved\"";
        // Kept so the later tap on "Saved" can be checked to enable this id rather than a new
        // network.
        int savedId = wifi.addNetwork(saved);
        ConnectActivity activity = controller.setup().get();
        // Runs work posted to the main looper so the RecyclerView lays out its rows.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView rv = activity.findViewById(R.id.recyclerView);
        // A header row at index 0 plus one row per scan result, so scan result i is child i + 1.
        assertEquals(4, rv.getChildCount());
        assertEquals("Home", text(rv.getChildAt(0), R.id.tv_connect_name));
        String[] names = {"Open", "Saved", "Secure"};
        int[] levels = {R.drawable.wifi_level_3, R.drawable.wifi_level_2, R.drawable.wifi_level_1};
        for (int i = 0; i < 3; i++) {
            View row = rv.getChildAt(i + 1);
            assertEquals(names[i], text(row, R.id.tv_name));
            ImageView level = row.findViewById(R.id.iv_level);
            assertEquals(levels[i], shadowOf(level.getDrawable()).getCreatedFromResId());
            // The lock shows for "Saved" and "Secure" (i = 1, 2) and not for the open network.
            assertEquals(i > 0, row.findViewById(R.id.iv_lock).getVisibility() == View.VISIBLE);
            assertEquals(i == 1, row.findViewById(R.id.tv_saved).getVisibility() == View.VISIBLE);
        }

        // An empty password only raises a toast; no configuration may be created for "Secure".
        typePassword(rv.getChildAt(3), "");
        assertEquals("WiFi密码不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(WiFiUtil.isExsits(activity, "Secure"));

        // A valid password is stored quoted as a WPA-PSK key, and the network is enabled. The
        // password must never reach the log.
        typePassword(rv.getChildAt(3), "secret88");
        WifiConfiguration secure = WiFiUtil.isExsits(activity, "Secure");
        assertEquals("\"secret88\"", secure.preSharedKey);
        assertTrue(secure.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
        assertTrue(shadowOf(wifi).isNetworkEnabled(secure.networkId));
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("secret88")));

        // Tapping a saved network reuses its existing id without a dialog.
        rv.getChildAt(2).performClick();
        assertEquals(savedId, (int) shadowOf(wifi).getLastEnabledNetwork().first);

        // Tapping an open network creates a configuration with key management NONE and enables
        // that one.
        rv.getChildAt(1).performClick();
        WifiConfiguration open = WiFiUtil.isExsits(activity, "Open");
        assertTrue(open.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        assertEquals(open.networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);

        ((CompoundButton) rv.getChildAt(0).findViewById(R.id.sw_wifi)).performClick();
        assertEquals(false, wifi.isWifiEnabled());
        controller.pause().stop().destroy();
    }

    @Test
    public void getSecurity() {
        // 0 open, 1 WEP, 2 PSK, 3 EAP. A string with both WPA and WPA2 PSK tokens still counts as
        // 2.
        assertEquals(0, WiFiUtil.getSecurity("[ESS]"));
        assertEquals(1, WiFiUtil.getSecurity("[WEP][ESS]"));
        assertEquals(2, WiFiUtil.getSecurity("[WPA-PSK-TKIP][WPA2-PSK-CCMP][ESS]"));
        assertEquals(3, WiFiUtil.getSecurity("[WPA2-EAP-CCMP][ESS]"));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The tap opens the password dialog, so the latest dialog is the one to fill. The final idle
     * lets the work posted by the positive button run before the caller asserts.
     */
    private static void typePassword(View row, String password) {
        row.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_password)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
