/*
 * Stand-in for com.google.firebase.iid.FirebaseInstanceIdService, which no served version of
 * firebase-iid holds any more (token changes now reach FirebaseMessagingService.onNewToken). A
 * plain service, so that a subclass that still overrides onTokenRefresh builds and runs.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    /** Called when the instance id token changes; nothing to do here. */
    public void onTokenRefresh() { }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
