/*
 * Handles Firebase Cloud Messaging traffic for the app. A message with a data payload makes sure
 * the notification channel exists and reports status 2 for its "guid" through Helper.pushStatus.
 * It then posts the notification built by getNotify, under an id parsed from "type". A new
 * registration token is passed to Helper.updateDevice. Tapping the notification opens
 * GlobalCatalogActivity with the guid and a notify flag. Dismissing it sends the "notify_cancel"
 * broadcast with the guid to NotifyReceiver.
 */
package ru.dranenor.tk_sad;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.text.Html;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsg";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A message that has only a notification payload and no data entries is ignored here.
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> data = remoteMessage.getData();

            NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Channels exist only from API 26. Creating a channel that already exists again on
            // every message does not reset the settings it already has.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel fcmChannel = new NotificationChannel(getString(R.string.notification_channel_id), getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
                mNotifyMgr.createNotificationChannel(fcmChannel);
            }

            Log.d(TAG, "receive message");
            Helper.pushStatus(this, data.get("guid"), 2);

            // "type" must be a decimal integer. Otherwise parseInt throws after the status has
            // already been pushed. Messages with the same type share one id, so two messages with
            // type "3" leave one notification, the newer one.
            mNotifyMgr.notify(Integer.parseInt(data.get("type")), getNotify(data));
        }
    }

    /**
     * Called when a new registration token is issued for this device.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d(TAG, "new token");
        Helper.updateDevice(this, token);
    }

    /**
     * Decodes the drawable resource into a Bitmap. decodeResource returns null when the resource
     * cannot be decoded as an image.
     */
    public static Bitmap getBitmapFromResource(Context context, int drawableId) {
        return BitmapFactory.decodeResource(context.getResources(), drawableId);
    }

    /**
     * Builds the notification from the "guid", "type", "title" and "message" entries. Title,
     * ticker and text are rendered from HTML markup.
     */
    protected Notification getNotify(Map<String, String> data)
    {
        Intent nfIntent = new Intent(this, GlobalCatalogActivity.class);
        nfIntent.putExtra("guid", data.get("guid"));
        nfIntent.putExtra("notify", true);
        // The request code is the notification id ("type"), so a new message replaces only the
        // PendingIntents of the notification it replaces.
        PendingIntent pi = PendingIntent.getActivity(this, Integer.parseInt(data.get("type")), nfIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // The dismiss action is an explicit broadcast to NotifyReceiver, with its own action so
        // the receiver can tell it apart. It uses the same request code as the tap intent, but as
        // a broadcast rather than an activity, so the two do not collide.
        Intent cancelIntent = new Intent(this, NotifyReceiver.class);
        cancelIntent.setAction("notify_cancel");
        cancelIntent.putExtra("guid", data.get("guid"));
        // FLAG_CANCEL_CURRENT drops any earlier broadcast with the same request code, so the
        // extras carry the guid of the newest message.
        PendingIntent pci = PendingIntent.getBroadcast(this, Integer.parseInt(data.get("type")), cancelIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getString(R.string.notification_channel_id))
                .setSmallIcon(R.drawable.ic_notify)
                .setLargeIcon(getBitmapFromResource(this, R.drawable.ic_notify_large))
                .setContentTitle(Html.fromHtml(data.get("title")))
                .setContentText(Html.fromHtml(data.get("message")))
                .setContentIntent(pi)
                .setDeleteIntent(pci)
                .setTicker(Html.fromHtml(data.get("title")))
                .setAutoCancel(true);

        // Green light, 3000 ms on and 3000 ms off, plus the default notification sound. From API
        // 26 the channel's own settings decide lights and sound instead.
        builder.setLights(0xFF00FF00, 3000, 3000);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        return builder.build();
    }
}
