/*
 * Works out a Wi-Fi network's security type from a scan result's capabilities string, and connects
 * to networks through the system WifiManager. Every connect path ends in connectWifiWithConfig,
 * which enables the configuration's networkId. The open-network path first reuses a saved
 * configuration whose SSID matches, and otherwise adds a new one. The password path always adds a
 * new WPA-PSK configuration. SSIDs and passphrases are wrapped in double quotes, the form
 * WifiManager uses for text values.
 */
package com.torroren.goldt.mywifi.util;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * wifi加密方式判断和连接
 */
public class WiFiUtil {
    public static final int SECURITY_NONE = 0;
    public static final int SECURITY_WEP = 1;
    public static final int SECURITY_PSK = 2;
    public static final int SECURITY_EAP = 3;

    /**
     * 通过扫描结果的capabilities判断加密方式
     */
    public static int getSecurity(String capabilities) {
        // The checks run in the order WEP, PSK, EAP, and the first match wins:
        // "[WPA2-PSK-CCMP][ESS]" gives SECURITY_PSK, and "[ESS]" gives SECURITY_NONE.
        if (capabilities.contains("WEP")) {
            return SECURITY_WEP;
        } else if (capabilities.contains("PSK")) {
            return SECURITY_PSK;
        } else if (capabilities.contains("EAP")) {
            return SECURITY_EAP;
        }
        return SECURITY_NONE;
    }

    private static WifiManager getWifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * 查找已保存的wifi配置，没有则返回null
     */
    public static WifiConfiguration isExsits(Context context, String ssid) {
        // A null list is handled the same as an empty one, so the method returns null.
        List<WifiConfiguration> configs = getWifiManager(context).getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                // Saved SSIDs are stored in quotes, so the plain name is quoted before comparing:
                // Home matches a saved SSID of "Home" in quotes.
                if (("\"" + ssid + "\"").equals(config.SSID)) {
                    return config;
                }
            }
        }
        return null;
    }

    //连接没有密码的wifi
    public static void connectWifiWithOutPassword(Context context, String ssid) {
        WifiConfiguration config = isExsits(context, ssid);
        if (config == null) {
            config = new WifiConfiguration();
            config.SSID = "\"" + ssid + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            // The id returned by addNetwork is kept on the configuration, because
            // connectWifiWithConfig enables the network by this id.
            config.networkId = getWifiManager(context).addNetwork(config);
        }
        connectWifiWithConfig(context, config);
    }

    //用已保存的配置连接wifi
    public static void connectWifiWithConfig(Context context, WifiConfiguration config) {
        // Passing true disables the other configured networks, so the device joins this one.
        getWifiManager(context).enableNetwork(config.networkId, true);
    }

    //用密码连接WPA/WPA2加密的wifi
    public static void connectWifiWithPassword(Context context, String ssid, String password) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        config.preSharedKey = "\"" + password + "\"";
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        config.networkId = getWifiManager(context).addNetwork(config);
        connectWifiWithConfig(context, config);
    }
}
