// Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics), not the real library: the
// cloud service is out of reach here, so every call is only logged.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static FirebaseCrashlytics instance;

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public void log(String message) {
        Log.d(TAG, message);
    }

    public void recordException(Throwable throwable) {
        Log.d(TAG, "exception", throwable);
    }

    public void setUserId(String id) {
        Log.d(TAG, "user " + id);
    }

    public void setCustomKey(String key, String value) {
        Log.d(TAG, key + " = " + value);
    }
}
