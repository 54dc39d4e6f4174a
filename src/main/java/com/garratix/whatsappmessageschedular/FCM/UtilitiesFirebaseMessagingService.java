/*
 * Turns incoming Firebase messages into a system notification that opens the splash screen.
 * onMessageReceived logs the sender and payload. It then calls showNotification once for a data
 * payload with a message key and once more for a notification body, so a message carrying both
 * posts twice.
 */
package com.garratix.whatsappmessageschedular.FCM;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.garratix.whatsappmessageschedular.R;
import com.garratix.whatsappmessageschedular.SplashActivity;

public class UtilitiesFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d("UtilitiesFirebaseMsg", "From: " + remoteMessage.getFrom());

        if (remoteMessage.getData().size() > 0) {
            Log.d("UtilitiesFirebaseMsg", "Message data payload: " + remoteMessage.getData());
        }

        // Only the message key of the data payload is shown; other keys are only logged.
        if (remoteMessage.getData().get("message") != null) {
            Log.d("UtilitiesFirebaseMsg", "Message Notification Body: " + remoteMessage.getData().get("message"));
            showNotification(remoteMessage.getData().get("message"));
        }

        // Both posts use notification id 0, so the second replaces the first.
        if (remoteMessage.getNotification() != null) {
            Log.d("UtilitiesFirebaseMsg", "Message Notification Body: " + remoteMessage.getNotification().getBody());
            showNotification(remoteMessage.getNotification().getBody());
        }


    }

    private void showNotification(String message) {
        Intent i = new Intent(this, SplashActivity.class);
        // If the splash screen is already in the task, CLEAR_TOP closes the activities above it.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent be used only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_ONE_SHOT);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setSound(sound)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 means each new notification replaces the one before instead of stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }


}
