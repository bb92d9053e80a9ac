/*
 * Callback contract receiving a list of scanned Wi-Fi network entries.
 */
package com.galnetor.spiresign.wifiScan;

import com.galnetor.spiresign.model.WiFiListElement;

import java.util.ArrayList;

public interface ScannedNetworkList {
    void networkList(ArrayList<WiFiListElement> list);
}
