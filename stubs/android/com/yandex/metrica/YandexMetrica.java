package com.yandex.metrica;

// Stand-in for the AppMetrica (Yandex) analytics SDK (the served one rejects the app's key and its
// server is unreachable): it keeps the config and the statistics-sending switch and sends nothing.

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class YandexMetrica {

    private static final String TAG = "YandexMetrica";

    private static YandexMetricaConfig sConfig;
    private static boolean sStatisticsSending;

    public static void activate(Context context, YandexMetricaConfig config) {
        sConfig = config;
        setStatisticsSending(context, config.statisticsSending);
    }

    public static void enableActivityAutoTracking(Application application) {
        Log.d(TAG, "activity tracking on; nothing is sent");
    }

    public static void setStatisticsSending(Context context, boolean enabled) {
        sStatisticsSending = enabled;
        Log.d(TAG, "statistics sending " + (enabled ? "on" : "off") + "; nothing is sent");
    }
}
