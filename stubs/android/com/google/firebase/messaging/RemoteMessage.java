package com.google.firebase.messaging;

// Stand-in for Firebase Cloud Messaging's message (firebase-messaging is not served here): it carries
// only the data map.

import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> mData;

    public RemoteMessage(Map<String, String> data) {
        mData = data;
    }

    public Map<String, String> getData() {
        return mData;
    }
}
