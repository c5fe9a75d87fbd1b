/*
 * Requests the Firebase messaging token in the background and stores it in default shared
 * preferences under "deviceToken". After storing it, the service subscribes to each topic in
 * TOPICS. The SENT_TOKEN_TO_SERVER flag and the REGISTRATION_COMPLETE local broadcast report
 * progress to the UI.
 */
package com.altarex.present.utils;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

public class RegistrationIntentService extends IntentService {
    private static final String TAG = RegistrationIntentService.class.getSimpleName();
    /**
     * These topics are subscribed only after a token has been received successfully.
     */
    private static final String[] TOPICS = {"global"};

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        try {
            // The flag is set to true before the token is fetched. Only an exception thrown
            // synchronously here resets it to false. A failed token task simply returns and leaves
            // it true.
            sharedPreferences.edit().putBoolean(AltaRexPreferences.SENT_TOKEN_TO_SERVER, true).apply();
            FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String > task) {
                        if (!task.isSuccessful()) {
                            return;
                        }
                        // The token is stored before the topic subscriptions are made.
                        sendRegistrationToServer(task.getResult());
                        subscribeTopics();
                    }
                });
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            sharedPreferences.edit().putBoolean(AltaRexPreferences.SENT_TOKEN_TO_SERVER, false).apply();
        }

        // Notify UI that registration has completed.
        Intent registrationComplete = new Intent(AltaRexPreferences.REGISTRATION_COMPLETE);
        // The broadcast is sent right after the listener is attached, without waiting for the
        // token task to finish.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    public void sendRegistrationToServer(String DEVICE_TOKEN) {
        // The token is only saved locally, in the default shared preferences under "deviceToken".
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .edit()
                .putString("deviceToken", DEVICE_TOKEN)
                .apply();
    }

    private void subscribeTopics() {
        for (String topic : TOPICS) {
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        }
    }
}
