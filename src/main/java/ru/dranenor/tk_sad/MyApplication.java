/*
 * Runs once when the app process starts, before any activity. It sets the "app_create" option to
 * "true" through Helper and activates the AppMetrica SDK with statistics sending off and activity
 * auto-tracking on. It also registers MyLifecycleHandler for the callbacks of every activity.
 */
package ru.dranenor.tk_sad;

import android.app.Application;

import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

public class MyApplication extends Application {

    /**
     * Being static, this flag lives only as long as the process and starts as false again after
     * every restart.
     */
    public static boolean showedWaitOrders;

    @Override
    public void onCreate() {
        super.onCreate();

        Helper.setOption(getApplicationContext(), "app_create", "true");

        // Создание расширенной конфигурации библиотеки.
        YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder("YOUR_APPMETRICA_API_KEY").withStatisticsSending(false).build();
        // Инициализация AppMetrica SDK.
        YandexMetrica.activate(getApplicationContext(), config);
        // Отслеживание активности пользователей.
        YandexMetrica.enableActivityAutoTracking(this);

        // Registered in Application.onCreate, so the handler also sees the first activity that is
        // created.
        registerActivityLifecycleCallbacks(new MyLifecycleHandler());
    }

}
