// Stand-in for Firebase Cloud Messaging's service base class (com.google.firebase.messaging), not
// the real library: a plain Service whose onMessageReceived is the hook subclasses override.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
