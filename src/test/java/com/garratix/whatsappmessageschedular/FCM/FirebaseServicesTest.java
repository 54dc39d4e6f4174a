package com.garratix.whatsappmessageschedular.FCM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.garratix.whatsappmessageschedular.SplashActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

/** Push messages and the token refresh. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseServicesTest {

    private static ShadowNotificationManager notifications() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
    }

    private static void receive(String dataMessage, String notificationBody) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "sender");
        if (dataMessage != null) bundle.putString("message", dataMessage);
        if (notificationBody != null) {
            bundle.putString("gcm.n.e", "1");
            bundle.putString("gcm.n.body", notificationBody);
        }
        Robolectric.setupService(UtilitiesFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(bundle));
    }

    private static String shownText() {
        return notifications().getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void dataMessagePostsANotificationThatOpensSplash() {
        receive("Your schedule is ready", null);
        Notification notification = notifications().getAllNotifications().get(0);
        assertEquals("Your schedule is ready", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void notificationBodyIsPostedTooAndAnEmptyMessagePostsNothing() {
        receive(null, null);
        assertTrue(notifications().getAllNotifications().isEmpty());
        receive(null, "From the console");
        assertEquals("From the console", shownText());
        receive("data", "body");
        assertEquals("body", shownText());
    }

    @Test
    public void tokenRefreshReadsTheTokenAndLogsIt() {
        // the system creates the manifest's FirebaseInitProvider when the process starts
        RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient("com.garratix.whatsappmessageschedular.firebaseinitprovider").close();
        ShadowLog.clear();
        Robolectric.buildService(UtilitiesFirebaseInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MyFirebaseIIDService");
        assertEquals(1, logs.size());
        assertTrue(logs.get(0).msg.startsWith("Refreshed token: "));
    }
}
