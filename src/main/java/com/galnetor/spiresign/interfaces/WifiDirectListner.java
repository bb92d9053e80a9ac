/*
 * Callback contract delivering an SSID and password string pair to implementers along with an
 * Android Context.
 */
package com.galnetor.spiresign.interfaces;

import android.content.Context;

public interface WifiDirectListner {
    abstract void wifiDirectListner(Context context, String ssid, String password);
}
