/*
 * Stand-in for Firebase's FirebaseInstanceIdService, which no served firebase-iid holds: a plain
 * service that calls onTokenRefresh when it is started, as for the INSTANCE_ID_EVENT it is
 * registered for.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
