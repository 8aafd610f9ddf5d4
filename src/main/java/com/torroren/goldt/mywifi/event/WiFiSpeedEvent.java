package com.torroren.goldt.mywifi.event;

/**
 * The background speed test's result for the home tab: delay in ms and the two speeds as display
 * strings.
 */
public class WiFiSpeedEvent {
    private String yanchi;
    private String averageSpeed;
    private String maxSpeed;

    public WiFiSpeedEvent(String yanchi, String averageSpeed, String maxSpeed) {
        this.yanchi = yanchi;
        this.averageSpeed = averageSpeed;
        this.maxSpeed = maxSpeed;
    }

    public String getYanchi() {
        return yanchi;
    }

    public String getAverageSpeed() {
        return averageSpeed;
    }

    public String getMaxSpeed() {
        return maxSpeed;
    }
}
