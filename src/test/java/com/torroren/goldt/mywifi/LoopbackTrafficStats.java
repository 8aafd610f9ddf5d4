package com.torroren.goldt.mywifi;

import android.net.TrafficStats;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTrafficStats;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The phone's part of the speed test, for the tests and the start command: TrafficStats counting
 * the machine's real received bytes on its loopback interface, where the local download server's
 * bytes arrive. Robolectric's own shadow reports per-uid counts as unsupported.
 */
@Implements(TrafficStats.class)
public class LoopbackTrafficStats extends ShadowTrafficStats {

    @Implementation
    protected static long getTotalRxBytes() {
        try {
            return Long.parseLong(new String(Files.readAllBytes(Paths.get("/sys/class/net/lo/statistics/rx_bytes"))).trim());
        } catch (IOException e) {
            return TrafficStats.UNSUPPORTED;
        }
    }

    @Implementation
    protected static long getUidRxBytes(int uid) {
        return getTotalRxBytes();
    }
}
