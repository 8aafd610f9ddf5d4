package com.torroren.goldt.mywifi.event;

import android.content.Intent;

/**
 * Carries the Wi-Fi broadcast that MainActivity received.
 */
public class WiFiChangeEvent {
    private Intent intent;

    public WiFiChangeEvent(Intent intent) {
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
