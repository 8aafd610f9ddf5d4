package com.torroren.goldt.mywifi.adapter;

/**
 * Asks MainActivity to show its home tab, where the connect button is.
 */
public class ToWifiConnectTabEvent {
}
