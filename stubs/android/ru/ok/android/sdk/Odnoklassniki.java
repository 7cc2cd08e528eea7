package ru.ok.android.sdk;

// Stand-in for the Odnoklassniki (ok.ru) Android SDK, which no registry serves. This build has no
// ok.ru sign-in: authorization is never granted and a result for its request reports an error.

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import ru.ok.android.sdk.util.OkAuthType;

public class Odnoklassniki {

    private static final String TAG = "Odnoklassniki";
    private static final int REQUEST_AUTH = 0x4f4b;

    private static Odnoklassniki sInstance;

    public static Odnoklassniki createInstance(Context context, String appId, String appKey) {
        sInstance = new Odnoklassniki();
        return sInstance;
    }

    public static boolean hasInstance() {
        return sInstance != null;
    }

    /**
     * Gives null before createInstance. The ok.ru SDK throws IllegalStateException then.
     */
    public static Odnoklassniki getInstance() {
        return sInstance;
    }

    public void clearTokens() {
        // No token is ever stored here.
    }

    public void requestAuthorization(Activity activity, String redirectUri, OkAuthType authType, String... scopes) {
        Log.w(TAG, "ok.ru sign-in is not available in this build; nothing granted");
    }

    public boolean isActivityRequestOAuth(int requestCode) {
        return requestCode == REQUEST_AUTH;
    }

    public void onAuthActivityResult(int requestCode, int resultCode, Intent data, OkListener listener) {
        listener.onError("ok.ru sign-in is not available in this build");
    }
}
