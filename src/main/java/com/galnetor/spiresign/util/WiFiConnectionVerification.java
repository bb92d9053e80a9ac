/*
 * Passes Wi-Fi connection changes from broadcasts to a WifiResponseListener, and offers helpers
 * that ask ConnectivityManager about the active network. onReceive reads the network and Wi-Fi
 * info extras from the intent and passes the SSID when connected, or null when not.
 * getConnectivityStatusString turns the type from getConnectivityStatus into one of its own status
 * constants.
 */
package com.galnetor.spiresign.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.galnetor.spiresign.wifiScan.WifiResponseListener;

public class WiFiConnectionVerification extends BroadcastReceiver {
    public static boolean isNetwork = false;
    String TAG = "ConncetionReceiver";
    WifiResponseListener networkListener;

    //    Connectivity types
    public int TYPE_WIFI =1;
   public int TYPE_ETHERNET = 2;
   public int TYPE_NOT_CONNECTED = 0;


    public final int NETWORK_STATUS_NOT_CONNECTED = 0;
    public final int NETWORK_STAUS_WIFI = 1;
    public final int NETWORK_STATUS_ETHERNET = 2;


    public WiFiConnectionVerification(WifiResponseListener networkListener) {
        this.networkListener = networkListener;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String wifiName = "";
        final NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        // A missing network info extra counts as disconnected and takes the else branch.
        if (info != null && info.isConnected()) {
             wifiName = ((WifiInfo) intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO)).getSSID();


            networkListener.onResult(true, wifiName, "");

        } else {
            // wifi connection was lost
            networkListener.onResult(true, null, "");
        }

    }

    public boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // False both when there is no active network and when one exists but is not connected.
        return netInfo != null && netInfo.isConnected();
    }
    //Connectivity
    public int getConnectivityStatusString(Context context) {
        int conn = getConnectivityStatus(context);
        int status = NETWORK_STATUS_NOT_CONNECTED;
        // Both sets of constants use the same numbers, so the value is unchanged: Wi-Fi gives 1
        // and becomes 1, and Ethernet gives 2 and becomes 2. Any other value keeps the starting 0.
        if (conn == TYPE_WIFI) {
            status = NETWORK_STAUS_WIFI;
        } else if (conn == TYPE_ETHERNET) {
            status = NETWORK_STATUS_ETHERNET;
        } else if (conn == TYPE_NOT_CONNECTED) {
            status = NETWORK_STATUS_NOT_CONNECTED;
        }
        return status;
    }
    public int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (null != activeNetwork) {
            // Only Wi-Fi and Ethernet are recognised. An active mobile or other network falls
            // through to TYPE_NOT_CONNECTED, the same result as having no network at all.
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                return TYPE_WIFI;

            if (activeNetwork.getType() == ConnectivityManager.TYPE_ETHERNET)
                return TYPE_ETHERNET;
        }
        return TYPE_NOT_CONNECTED;
    }

}
