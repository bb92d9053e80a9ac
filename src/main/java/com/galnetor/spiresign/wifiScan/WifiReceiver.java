/*
 * Turns a Wi-Fi scan-results broadcast into a list of WiFiListElement entries and passes it to a
 * WifiScanListner. For each result it keeps only named networks and fills in signal level, name
 * and a status. The status comes from looking the SSID up in the local database and comparing it
 * with the SSID that NetworkManager reports as current.
 */
package com.galnetor.spiresign.wifiScan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.galnetor.spiresign.constantFiles.NetworkStatusEnum;
import com.galnetor.spiresign.model.WiFiListElement;

import java.util.ArrayList;
import java.util.List;

class WifiReceiver extends BroadcastReceiver {
    StringBuilder sb;
    WifiManager wifiManager;
    WifiScanListner wifiScanListner;

    public WifiReceiver(WifiManager wifiManager, WifiScanListner wifiScanListner) {
        this.wifiManager = wifiManager;
        this.wifiScanListner = wifiScanListner;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Other broadcast actions are ignored, so no callback fires for them.
        if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
            sb = new StringBuilder();
            List<ScanResult> scanResultList = wifiManager.getScanResults();
            ArrayList<WiFiListElement> list= new ArrayList<>();
            for (ScanResult scanResult : scanResultList) {
                WiFiListElement element=new WiFiListElement();
                sb.append("\n").append(scanResult.SSID).append(" - ").append(scanResult.capabilities);
                if(!scanResult.SSID.equals("")){
                    // Five levels means the RSSI is mapped to a value from 0 to 4.
                    element.setSignalStrength(WifiManager.calculateSignalLevel(scanResult.level,5));
                    element.setName(scanResult.SSID);
                    element.setStatus(wifiStatus(context,scanResult.SSID));
                    list.add(element);
                    // Fires once for every kept network, not once per scan.
                    wifiScanListner.onStartScan("started scanning");
                }

            }
                // Called even when no named networks were found, with an empty list.
                wifiScanListner.onFinishScan(list);
            }

        }

    /**
     * A network missing from the database is unknown; a stored one is connected only when it
     * matches the current SSID, otherwise saved.
     */
    private NetworkStatusEnum wifiStatus(Context context, String SSID) {
        DatabaseHandler db = new DatabaseHandler(context);
        WifiElement wifiElement = db.getNetworkByName(SSID);
        if (wifiElement == null) {
            return NetworkStatusEnum.STATUS_UNKNOWN;
        } else {
            String currentSsid = NetworkManager.getSharedInstance().getCurrentSsid(context);
            if (currentSsid != null) {
                // The stored name gets wrapped in quotes, so a current SSID reported as "Home"
                // matches a saved name Home.
                if (("\"" + wifiElement.getName() + "\"").equals(currentSsid)) {
                    return NetworkStatusEnum.STATUS_CONNECTED;
                } else {
                    return NetworkStatusEnum.STATUS_SAVED;
                }
            } else {
                return NetworkStatusEnum.STATUS_SAVED;
            }
        }
    }
}
