/*
 * Robolectric tests of CewangActivity's device scan. With Wi-Fi connected, a radar shows and the
 * check button stays disabled until the scan ends; the device list then shows. A disconnect during
 * the scan ends it, and with no Wi-Fi the scan never starts. The expected devices are read from
 * this machine's /proc/net/arp.
 */
package com.torroren.goldt.mywifi.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torroren.goldt.mywifi.Device;
import com.torroren.goldt.mywifi.R;
import com.torroren.goldt.mywifi.event.WiFiChangeEvent;

import org.greenrobot.eventbus.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CewangActivityTest {

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void scanShowsRadarThenArpDevices() throws Exception {
        List<String[]> arp = new ArrayList<>();
        // The first line is the header and is skipped. In the remaining lines, field 0 is the IP,
        // field 3 the MAC and field 5 the interface. Entries with an all-zero MAC are left out of
        // the expected list.
        List<String> lines = Files.readAllLines(Paths.get("/proc/net/arp"));
        for (String line : lines.subList(1, lines.size())) {
            String[] f = line.trim().split("\\s+");
            if (!f[3].equals("00:00:00:00:00:00")) arp.add(f);
        }
        Device.wifi("HomeNet", -55);
        CewangActivity a = Robolectric.buildActivity(CewangActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("HomeNet", text(a.getWindow().getDecorView(), R.id.wifi_name));
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_radar).getVisibility());
        // The check button stays disabled while the scan runs.
        assertFalse(a.findViewById(R.id.btn_check).isEnabled());

        // Advances the looper clock 8 s, past the end of the scan.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals(View.GONE, a.findViewById(R.id.layout_radar).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_list).getVisibility());
        assertTrue(a.findViewById(R.id.btn_check).isEnabled());
        assertEquals("发现" + arp.size() + "台设备连接此WIFI", text(a.getWindow().getDecorView(), R.id.text_num));
        RecyclerView list = a.findViewById(R.id.cwifilist);
        assertEquals(arp.size(), list.getAdapter().getItemCount());
        // Only the rows laid out on screen are checked. The adapter position maps each row back to
        // its ARP line, so the rows must follow the file's order.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String[] f = arp.get(list.getChildAdapterPosition(row));
            assertEquals("IP：" + f[0], text(row, R.id.tv_ip));
            assertEquals("MAC：" + f[3], text(row, R.id.tv_mac));
            assertEquals("网卡：" + f[5], text(row, R.id.tv_dev));
        }
        // An empty ARP table must give an empty list.
        assertEquals(arp.isEmpty(), list.getChildCount() == 0);
    }

    @Test
    public void disconnectDuringScanEndsIt() throws Exception {
        Device.wifi("HomeNet", -55);
        CewangActivity a = Robolectric.buildActivity(CewangActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Device.noWifi();
        // Posts the change event straight to EventBus. The sleep gives its handling time before
        // the looper runs the delayed work.
        EventBus.getDefault().post(new WiFiChangeEvent(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals("暂未连接到任何WiFi", text(a.getWindow().getDecorView(), R.id.wifi_name));
        assertFalse(a.findViewById(R.id.btn_check).isEnabled());
        assertEquals(View.GONE, a.findViewById(R.id.layout_list).getVisibility());
    }

    @Test
    public void noWifiDisablesScanAndOffersOpen() {
        // With no Wi-Fi at creation, no scan starts: the radar and the list stay hidden, and the
        // open option shows instead.
        Device.noWifi();
        CewangActivity a = Robolectric.buildActivity(CewangActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("暂未连接到任何WiFi", text(a.getWindow().getDecorView(), R.id.wifi_name));
        assertFalse(a.findViewById(R.id.btn_check).isEnabled());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_open).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.layout_radar).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.layout_list).getVisibility());
    }
}
