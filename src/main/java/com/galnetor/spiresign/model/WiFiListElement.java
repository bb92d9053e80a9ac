package com.galnetor.spiresign.model;

import com.galnetor.spiresign.constantFiles.NetworkStatusEnum;

/**
 * One scanned network: its SSID, signal level (0 to 4) and saved/connected status.
 */
public class WiFiListElement {

    private String name;
    private int signalStrength;
    private NetworkStatusEnum status;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSignalStrength() {
        return signalStrength;
    }

    public void setSignalStrength(int signalStrength) {
        this.signalStrength = signalStrength;
    }

    public NetworkStatusEnum getStatus() {
        return status;
    }

    public void setStatus(NetworkStatusEnum status) {
        this.status = status;
    }
}
