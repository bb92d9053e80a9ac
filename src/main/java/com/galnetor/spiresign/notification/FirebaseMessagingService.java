/*
 * Relays each incoming Firebase Cloud Messaging message to listeners in this process: it logs the
 * sender, drops the message content and sends a local broadcast with action "notifications".
 */
package com.galnetor.spiresign.notification;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    private static final String TAG = "FirebaseMsgingService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        notificationMessage();
    }

    private void notificationMessage() {
        sendLocationBroadcast(new Intent("notifications"), "notifications");
    }


    private void sendLocationBroadcast(Intent intentBroadcast, String result) {
        // The extra uses the key "notifications" with the passed result as value, so receivers get
        // the same string as action, key and value.
        intentBroadcast.putExtra("notifications", result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intentBroadcast);
    }
}
