package com.pelrivo.pelrivo.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelrivo.pelrivo.R;
import com.pelrivo.pelrivo.YourMusic;

/**
 * Receives FCM messages and registration tokens. A notification payload becomes a local
 * notification that opens YourMusic.
 */
public class  MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "error_test";
    
    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            // The data payload is only logged. handleDataPayload does nothing, and a message with
            // both parts still shows its notification below.
            handleDataPayload();
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            showNotification(remoteMessage.getNotification().getBody(),remoteMessage.getNotification().getTitle());
        }

    }

    /**
     * Called when the FCM registration token is updated, including when it is first generated.
     * The token is kept in the shared preferences.
     */
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);

        // CheackoutAdapter reads auth_token and UID from this same preferences file, so readers of
        // the token must use this exact file name and key.
        SharedPreferences sp = getSharedPreferences("com.sheklla.audioplayer.SToRAGE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("FCM_pushnotif_devicetoken", token);
        editor.apply();
    }

    /**
     * Data payloads are not processed.
     */
    private void handleDataPayload() {
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     * @param title FCM message title received.
     */
    private void showNotification(String messageBody, String title) {

        Intent intent = new Intent(this, YourMusic.class);
        // Any activities above an existing YourMusic in the task are cleared, rather than another
        // copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_ONE_SHOT lets this PendingIntent fire only once. The intent carries no extras, so
        // every notification opens YourMusic the same way.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // This id must match the channel created below. From Oreo on, a notification posted to an
        // unregistered channel is not shown.
        String notificationChannelId = "Pelrivo";
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, notificationChannelId)
                        .setSmallIcon(R.mipmap.ic_launcher5)
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.pelrivo_logo2))
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);


        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(notificationChannelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            // Creating a channel that already exists changes nothing, so calling this for every
            // message is harmless.
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 0 makes each new message replace the previous notification instead of
        // adding another.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
