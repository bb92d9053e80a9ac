/*
 * Callback pair: a message when scanning starts, then the finished network list.
 */
package com.galnetor.spiresign.wifiScan;

import com.galnetor.spiresign.model.WiFiListElement;

import java.util.ArrayList;

public interface WifiScanListner {
    void onStartScan(String msg);
    void onFinishScan(ArrayList<WiFiListElement> list);
}
