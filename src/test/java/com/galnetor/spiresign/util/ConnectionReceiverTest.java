/*
 * Checks that ConnectionReceiver sets its static isNetwork flag from the type of the active
 * network: true for Wi-Fi and Ethernet, false for mobile. broadcastActiveNetwork swaps the shadow
 * ConnectivityManager's active network, sends CONNECTIVITY_ACTION and idles the main looper, so
 * the receiver has run before each assertion.
 */
package com.galnetor.spiresign.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ConnectionReceiverTest {

    private void broadcastActiveNetwork(int type) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each call builds a fresh connected NetworkInfo of the given type and makes it the active
        // network before the broadcast goes out.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcasts are delivered on the main looper; without idling, the assertion would see the
        // previous value.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void wifiTurnsNetworkOnAndMobileTurnsItOff() {
        // isNetwork is static, so the assertions read the class field, not this instance.
        RuntimeEnvironment.getApplication().registerReceiver(new ConnectionReceiver(),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        broadcastActiveNetwork(ConnectivityManager.TYPE_WIFI);
        assertTrue(ConnectionReceiver.isNetwork);

        broadcastActiveNetwork(ConnectivityManager.TYPE_MOBILE);
        assertFalse(ConnectionReceiver.isNetwork);

        // After mobile, Ethernet must set the flag back to true.
        broadcastActiveNetwork(ConnectivityManager.TYPE_ETHERNET);
        assertTrue(ConnectionReceiver.isNetwork);
    }
}
