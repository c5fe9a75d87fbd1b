/*
 * Turns each incoming Firebase data message into a notification that opens MainActivity when
 * tapped. onMessageReceived passes the payload's string map to sendNotification, which reads the
 * sender, text, receiver fields and image URL. It then builds either a "clearSport" intent for
 * multi-sport messages or one carrying a TextMessageListingRecipient, and posts the notification
 * on channel "01" under a fresh id. noNotificationIfInTextMessages separately reports whether the
 * foreground task's top activity is TextMessagesActivity.
 */
package com.altarex.present.utils;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.altarex.present.R;
import com.altarex.present.activities.MainActivity;
import com.altarex.present.models.TextMessageListingRecipient;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Calendar;
import java.util.Map;

public class AltaRexFcmListenerService extends FirebaseMessagingService {

    private final String LOG_TAG = AltaRexFcmListenerService.class.getSimpleName();
    /**
     * This is an instance field starting at 234 and incremented before each notify, so the first
     * message uses 235 and the next 236, and notifications do not replace each other. The count
     * restarts whenever the service object is recreated.
     */
    int NOTIFICATION_ID = 234;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Map dataPayload = remoteMessage.getData();

        sendNotification(dataPayload);
    }

    //This method is only generating push notification
    private void sendNotification(Map dataPayload) {

        String senderName = null;
        String text = null;
        String receiverID = null;
        String receiverType = null;
        String profileImageURLString = null;
        boolean isMultiSport = false;
        String subText = null;

        if (dataPayload != null) {
            // The keys player, receiverID, receiverType, message and profileImageURL must all be
            // present. Map.get returns null for a missing key, and toString on null throws.
            senderName = dataPayload.get("player").toString();
            receiverID = dataPayload.get("receiverID").toString();
            receiverType = dataPayload.get("receiverType").toString();
            text = dataPayload.get("message").toString();
            if (dataPayload.containsKey("isMultiSport"))
            {
                String isMultiSportNumberString = dataPayload.get("isMultiSport").toString();
                // Only the exact string "1" turns on multi-sport; values such as "true" or "0"
                // leave it false.
                if (isMultiSportNumberString != null && isMultiSportNumberString.equals("1"))
                {
                    isMultiSport = true;
                }
            }

            if (isMultiSport)
            {
                // In multi-sport mode the subtext is the profileImageURL value. Otherwise it stays
                // null, so no subtext or summary is set.
                subText = dataPayload.get("profileImageURL").toString();
            }

            profileImageURLString = dataPayload.get("profileImageURL").toString();

            Intent intent;
            Notification.Builder notificationBuilder;
            PendingIntent pendingIntent;
            final String channelID = "01";

            // Casting the millisecond time to int keeps its low 32 bits. As the request code, it
            // gives each message its own PendingIntent; otherwise an earlier matching
            // PendingIntent with its old extras would be returned, since FLAG_UPDATE_CURRENT is
            // not used.
            int uniqueNumber = (int) Calendar.getInstance().getTimeInMillis();

            intent = new Intent(this, MainActivity.class);
            // If MainActivity is already in the task, the activities above it are finished and it
            // receives this intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            if (isMultiSport)
            {
                intent.putExtra("clearSport", true);
            }
            else
            {
                    // The recipient is built from the receiver type and ID, the sender name and
                    // the image URL, then carried as an intent extra for MainActivity.
                    TextMessageListingRecipient chosenRecipient = new TextMessageListingRecipient(receiverType, receiverID, senderName, profileImageURLString);
                    intent.putExtra("recipient", chosenRecipient);
            }

            pendingIntent = PendingIntent.getActivity(this, uniqueNumber, intent, PendingIntent.FLAG_MUTABLE);

            notificationBuilder = new Notification.Builder(this)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notificationBuilder.setColor(ContextCompat.getColor(this, R.color.blue));
            }

            notificationBuilder.setStyle(new Notification.BigTextStyle(notificationBuilder).bigText(text).setBigContentTitle(senderName)
                    .setSummaryText(subText));

            notificationBuilder.setContentIntent(pendingIntent)
                    .setContentTitle(senderName).setContentText(text).setSubText(subText)
                    .setAutoCancel(true)
                    .setLargeIcon(ImageUtils.getProfileImageAsBitmap(this, profileImageURLString.trim()))
                    .setSmallIcon(R.drawable.fr_notification_logo);

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            NOTIFICATION_ID ++;

            // Since android Oreo notification channel is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence channelName = getString(R.string.incoming_message);
                NotificationChannel chan1 = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_HIGH);

                notificationManager.createNotificationChannel(chan1);
            }

            // This compat builder carries the channel ID, title, text, tap intent and auto-cancel,
            // and is what notify posts.
            NotificationCompat.Builder notificationBuilder1 = new NotificationCompat.Builder(this, channelID)
                    .setSmallIcon(R.drawable.fr_notification_logo)
                    .setContentTitle(senderName)
                    .setContentText(text);
            notificationBuilder1.setContentIntent(pendingIntent);
            notificationBuilder1.setAutoCancel(true);

            notificationManager.notify(NOTIFICATION_ID, notificationBuilder1.build());
        }

    }

    public boolean noNotificationIfInTextMessages() {
        ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        // The first in the list of RunningTasks is always the foreground task.
        ActivityManager.RunningTaskInfo foregroundTaskInfo = am.getRunningTasks(1).get(0);

        String foregroundTaskPackageName = foregroundTaskInfo.topActivity.getClassName();

        // The top activity's fully qualified class name is compared case-insensitively against the
        // lowercase name.
        boolean inTextMessagesActivity = foregroundTaskPackageName.equalsIgnoreCase("com.altarex.present.activities.textmessagesactivity");
        return inTextMessagesActivity;
    }
}
