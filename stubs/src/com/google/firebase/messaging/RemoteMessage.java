// Stand-in for Firebase Cloud Messaging's RemoteMessage (push service, not available here): a
// message made from its data map; the sender is the map's "from" entry.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public String getFrom() {
        return data.get("from");
    }

    public Map<String, String> getData() {
        return data;
    }
}
