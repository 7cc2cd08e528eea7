/*
 * Drives the Firebase messaging service directly. The tests check that incoming data messages
 * become notifications keyed by their type, and that the app reports push statuses and new device
 * tokens to the server. Before each test an OkHttp interceptor is added to the shared API client,
 * and it is removed after. It records the URL of every successful call, and sent scans that list.
 * Status 2 is expected after delivery, 3 after the notification is opened and 4 after it is
 * dismissed.
 */
package ru.dranenor.tk_sad;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;

import com.google.firebase.messaging.RemoteMessage;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The server keeps push statuses and devices with no way to read them back, so the app's answered calls are recorded. */
public class PushTest extends AppTest {

    /**
     * Copy-on-write, so sent can iterate while the interceptor adds URLs from whatever thread runs
     * the call.
     */
    private final List<HttpUrl> answered = new CopyOnWriteArrayList<>();
    /**
     * Proceeds first and records only successful responses, so a failed request never counts as
     * sent.
     */
    private final Interceptor record = chain -> {
        Response response = chain.proceed(chain.request());
        if (response.isSuccessful()) answered.add(chain.request().httpUrl());
        return response;
    };

    @Before
    public void recordCalls() {
        ApiHttp.getInstance().getApi().client().interceptors().add(record);
    }

    @After
    public void stopRecording() {
        // The client comes from a shared instance; without removal, an earlier test's interceptor
        // would keep recording.
        ApiHttp.getInstance().getApi().client().interceptors().remove(record);
    }

    @Test
    public void messageShownAsNotificationAndNewTokenSent() throws Exception {
        login("client@shop.test");
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // Type 5 is also the id under which deliver looks up the posted notification.
        Notification notification = deliver(service, "g-41", 5);
        assertEquals("Новая коллекция", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Скидки до 30%", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        waitFor(() -> sent("push-status", "guid", "g-41", "status", "2"));

        // Calls onNewToken directly, as Firebase does when it issues a new token; an update-device
        // call carrying that token is then expected.
        service.onNewToken("fcm-token-2");
        waitFor(() -> sent("update-device", "token", "fcm-token-2"));
    }

    @Test
    public void notificationOpenedAndDismissed() throws Exception {
        login("client@shop.test");
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        Notification notification = deliver(service, "g-42", 5);
        // a message of another type beside it keeps the first one's intents
        Notification other = deliver(service, "g-43", 6);

        // Opening goes through the content intent, which leads to the home catalog; status 3 is
        // then expected for g-42.
        notification.contentIntent.send();
        follow(GlobalCatalogActivity.class);
        waitFor(() -> sent("push-status", "guid", "g-42", "status", "3"));

        notification.deleteIntent.send();
        waitFor(() -> sent("push-status", "guid", "g-42", "status", "4"));
        // Dismissing the second notification reports its own guid g-43, so the two notifications'
        // intents were not mixed.
        other.deleteIntent.send();
        waitFor(() -> sent("push-status", "guid", "g-43", "status", "4"));
    }

    /**
     * Builds a data-only message whose title carries HTML bold tags, which the first test expects
     * removed from the shown title. The notification is then fetched by the type value used as its
     * id.
     */
    private static Notification deliver(MyFirebaseMessagingService service, String guid, int type) {
        Map<String, String> data = new HashMap<>();
        data.put("guid", guid);
        data.put("type", Integer.toString(type));
        data.put("title", "<b>Новая коллекция</b>");
        data.put("message", "Скидки до 30%");
        service.onMessageReceived(new RemoteMessage(data));
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(type);
    }

    /** An answered call to the endpoint with the stored super key and the given query values. */
    private boolean sent(String endpoint, String... query) {
        // The key is read at check time, so a match needs the super key that login stored.
        String key = Helper.getSuperKey(RuntimeEnvironment.getApplication());
        for (HttpUrl url : answered) {
            // The path must be exactly /abpro/<endpoint>/ with the trailing slash, and the key
            // parameter must equal the stored super key.
            boolean match = url.encodedPath().equals("/abpro/" + endpoint + "/") && key.equals(url.queryParameter("key"));
            // query holds name/value pairs. For example, sent("push-status", "guid", "g-41",
            // "status", "2") requires guid=g-41 and status=2. An odd count would index past the
            // array.
            for (int i = 0; i < query.length; i += 2) match &= query[i + 1].equals(url.queryParameter(query[i]));
            if (match) return true;
        }
        return false;
    }
}
