package com.google.firebase.iid;

// Stand-in for Firebase's instance id (goes with firebase-messaging, not served here): the token is
// a random UUID made once per install and kept in the app's preferences; no push service knows it.

import android.app.Application;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId sInstance;

    public static synchronized FirebaseInstanceId getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseInstanceId();
        }
        return sInstance;
    }

    public String getToken() {
        try {
            // Like the real library, it finds the application itself: the callers pass no context.
            Application app = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            SharedPreferences prefs = app.getSharedPreferences("firebase_iid", Application.MODE_PRIVATE);
            if (!prefs.contains("token")) prefs.edit().putString("token", UUID.randomUUID().toString()).apply();
            // Null only when reflection fails. Firebase's getToken returns null until a token
            // exists.
            return prefs.getString("token", null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
