/*
 * Mutable holder for one network client's MAC address, IP address and device string, plus a public
 * is_ad flag.
 */
package com.torroren.goldt.mywifi.bean;

public class ClientsInfo {
    private String MAC;
    private String ip;
    private String Dev;
    /**
     * A boxed Boolean that starts as false; the constructor does not set it.
     */
    public Boolean is_ad = false;

    public ClientsInfo(String MAC, String ip, String dev) {
        this.MAC = MAC;
        this.ip = ip;
        this.Dev = dev;
    }

    public String getDev() {
        return Dev;
    }

    public String getIp() {
        return ip;
    }

    public String getMAC() {
        return MAC;
    }

    public void setDev(String dev) {
        Dev = dev;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setMAC(String MAC) {
        this.MAC = MAC;
    }
}
