/*
 * Broadcast receiver that records whether the device has a usable network in the static flag
 * isNetwork, which other code can read without holding a receiver instance. On each broadcast,
 * onReceive calls getConnectivityStatusString, which gets the active network type from
 * getConnectivityStatus through ConnectivityManager and maps it onto the NETWORK_STATUS codes.
 * Only the not-connected code clears the flag.
 */
package com.galnetor.spiresign.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class ConnectionReceiver extends BroadcastReceiver {
    String TAG = "ConncetionReceiver";
    public int TYPE_WIFI = 1;
    public int TYPE_ETHERNET = 2;
    public int TYPE_NOT_CONNECTED = 0;

    /**
     * Static and shared by every instance; it stays false until the first broadcast arrives and is
     * overwritten on each one.
     */
    public static boolean isNetwork = false;

    /**
     * These codes carry the same numbers as the TYPE_ constants above, so the mapping keeps each
     * value unchanged.
     */
    public final int NETWORK_STATUS_NOT_CONNECTED = 0, NETWORK_STAUS_WIFI = 1, NETWORK_STATUS_ETHERNET=2;

    @Override
    public void onReceive(Context context, Intent intent) {

        int status = getConnectivityStatusString(context);
        Log.e(TAG, intent.getAction());
        if (status == NETWORK_STATUS_NOT_CONNECTED)
        {
            isNetwork = false;
        }
        else
        {
            isNetwork = true;
        }
        Log.e(TAG, "Connection Status = " + isNetwork);

    }



    public int getConnectivityStatusString(Context context) {
        int conn = getConnectivityStatus(context);
        // Starts at 0, so any unmatched value also reads as not connected.
        int status = 0;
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
        // With no active network this is null and falls through to TYPE_NOT_CONNECTED; so does any
        // other network type, such as mobile data.
        if (null != activeNetwork) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                return TYPE_WIFI;

            if (activeNetwork.getType() == ConnectivityManager.TYPE_ETHERNET)
                return TYPE_ETHERNET;
        }
        return TYPE_NOT_CONNECTED;
    }


    private int pingInternet()
    {
        URL url = null;
        int status = 0;
        try {
            url = new URL("http://www.google.com");
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(3000); //<- 3Seconds Timeout
            try {
                con.getContent();
                System.out.println("Connection established.");
                status = 2;
            } catch (Exception exception) {
            }
        } catch (NullPointerException exception) {
        }
        catch (IOException exception) {
        }
        return status;
    }
}
