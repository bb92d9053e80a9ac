/*
 * Reacts to Firebase instance-ID token refreshes by logging the new token, subscribing this app
 * instance to the "global" messaging topic and passing the token on to a registration hook.
 */
package com.galnetor.spiresign.notification;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

public class FirebaseInstanceIdService  extends com.google.firebase.iid.FirebaseInstanceIdService {
    private static final String TAG = "FirebaseIdService";
    private static final String TOPIC_GLOBAL = "global";

    @Override
    public void onTokenRefresh() {

        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);

        // Subscribe to topic channel
        FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_GLOBAL);

        // Send the token to the server
        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token)
    {

    }
}
