package com.torroren.goldt.mywifi.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.torroren.goldt.mywifi.bean.ClientsInfo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's Wi-Fi connection and the devices it sees on its LAN.
 */
public class NetUtils {

    /**
     * True when the active network is Wi-Fi and connected.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected();
    }

    private static WifiInfo connection(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo();
    }

    /**
     * The connected network's SSID without its quotes.
     */
    public static String getWifiInfo(Context context) {
        return connection(context).getSSID().replace("\"", "");
    }

    /**
     * The connection's signal level from its RSSI: 0 (weak) to 3 (strong).
     */
    public static int checkWifiState(Context context) {
        return WifiManager.calculateSignalLevel(connection(context).getRssi(), 4);
    }

    /**
     * The devices in the kernel's neighbour table /proc/net/arp (columns IP address, HW type,
     * Flags, HW address, Mask, Device). The header line and incomplete entries, whose MAC is
     * 00:00:00:00:00:00, are skipped. An unreadable table gives an empty list.
     */
    public static List<ClientsInfo> getClientList() {
        List<ClientsInfo> clients = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/net/arp"))) {
            String line = reader.readLine();
            while ((line = reader.readLine()) != null) {
                String[] fields = line.trim().split("\\s+");
                if (fields.length >= 6 && !fields[3].equals("00:00:00:00:00:00")) {
                    clients.add(new ClientsInfo(fields[3], fields[0], fields[5]));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return clients;
    }
}
