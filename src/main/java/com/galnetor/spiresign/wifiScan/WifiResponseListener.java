/*
 * Callback delivering a boolean status together with an SSID and IP address.
 */
package com.galnetor.spiresign.wifiScan;

public interface WifiResponseListener {
    void onResult(boolean status, String SSID, String ipAddress);

}
