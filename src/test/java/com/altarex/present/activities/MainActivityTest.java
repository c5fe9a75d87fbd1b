package com.altarex.present.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.altarex.present.R;
import com.altarex.present.TestSupport;
import com.altarex.present.models.TextMessageListingRecipient;
import com.altarex.present.utils.AltaRexFcmListenerService;
import com.altarex.present.utils.RegistrationIntentService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import webservice.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private StandInServer server;
    /**
     * Default shared preferences, where the login stores the token, the coach's details and the
     * sport.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        server = TestSupport.server();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds a fresh activity for each call and taps Login. It returns without waiting, because
     * the server reply is asynchronous.
     */
    private MainActivity logIn(String username, String password) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.username_text_field)).setText(username);
        ((EditText) activity.findViewById(R.id.password_text_field)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
        return activity;
    }

    @Test
    public void opensOnTheLoginForm() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.username_text_field));
        assertNotNull(activity.findViewById(R.id.password_text_field));
        assertNotNull(activity.findViewById(R.id.login_button));
        // With no saved token, nothing is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void goodCredentialsOpenNavigationAndStoreTheCoach() {
        MainActivity activity = logIn("coach", "secret");
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(NavigationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A successful coach login stores the token, coach id, coach name and username.
        assertEquals("token-coach-7", prefs.getString("token", ""));
        assertEquals("7", prefs.getString("coachID", ""));
        assertEquals("Pat Morgan", prefs.getString("coachName", ""));
        assertEquals("coach", prefs.getString("username", ""));
    }

    @Test
    public void wrongCredentialsShowTheServiceMessage() {
        MainActivity activity = logIn("coach", "wrong");
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Invalid username or password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A failed login stores no token.
        assertEquals("", prefs.getString("token", ""));
    }

    @Test
    public void emptyFieldsAreAskedFor() {
        // Empty fields are checked on the device before any request, so each toast is read at once
        // with no wait.
        logIn("", "");
        assertEquals("Enter username and password", ShadowToast.getTextOfLatestToast());
        logIn("coach", "");
        assertEquals("Enter password", ShadowToast.getTextOfLatestToast());
        logIn("", "secret");
        assertEquals("Enter username", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSavedTokenGoesStraightToNavigation() {
        // `commit` writes synchronously, so the token is already stored when the activity is
        // created.
        prefs.edit().putString("token", "token-coach-7").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(NavigationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A start that finds a saved token counts one launch.
        assertEquals(1, prefs.getInt("launchCount", 0));
    }

    @Test
    public void aPlayerLoginOpensHisConversationAndHeAnswers() throws Exception {
        MainActivity activity = logIn("player", "secret");
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), next.getComponent().getClassName());
        // The recipients list travels as a Serializable extra; the cast is unchecked.
        List<TextMessageListingRecipient> recipients = (List<TextMessageListingRecipient>) next.getSerializableExtra("recipients");
        assertEquals("101", recipients.get(0).getReceiverID());
        // The extra holds the name as "Last, First", while the conversation title shows "First
        // Last".
        assertEquals("Reyes, Jordan", recipients.get(0).getName());

        // His login saves no token: the service knows him by the player his calls name.
        ConversationActivity conversation = Robolectric.buildActivity(ConversationActivity.class, next).setup().get();
        assertEquals("Jordan Reyes", conversation.getTitle().toString());
        RecyclerView list = conversation.findViewById(R.id.conversation_recycler_view);
        // Every coach's texts with him
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 6);
        // Sending appends one row, and the server stores the reply with the incoming SMS it
        // answers and the coach id.
        ConversationActivityTest.send(conversation, "See you Saturday");
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 7);
        JSONArray sms = server.data.getJSONArray("sms");
        JSONObject reply = sms.getJSONObject(sms.length() - 1);
        assertEquals("See you Saturday", reply.getString("ReplyMessage"));
        assertFalse(reply.isNull("IncomingSMSID"));
        assertEquals("7", reply.getString("CoachID"));
        assertFalse(conversation.isFinishing());
    }

    @Test
    public void theDeviceTokenGoesWithTheLogin() throws Exception {
        // Runs the registration service's handler directly. The device token reaches preferences
        // asynchronously, hence the wait.
        Robolectric.buildIntentService(RegistrationIntentService.class).create().handleIntent();
        TestSupport.waitFor(() -> prefs.getString("deviceToken", "").length() > 0);
        String deviceToken = prefs.getString("deviceToken", "");
        MainActivity activity = logIn("coach", "secret");
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The first stored user carries the same device token, which shows the login sent it.
        assertEquals(deviceToken, server.data.getJSONArray("users").getJSONObject(0).getString("deviceToken"));
    }

    @Test
    public void aPushShowsANotificationWhoseTapOpensTheConversation() throws Exception {
        // The push payload keys are the ones the listener service reads.
        Map<String, String> data = new HashMap<>();
        data.put("player", "Avery Brooks");
        data.put("receiverID", "102");
        data.put("receiverType", "R");
        data.put("message", "See you Saturday");
        data.put("profileImageURL", "https://api.example/images/102.png");
        AltaRexFcmListenerService service = Robolectric.buildService(AltaRexFcmListenerService.class).create().get();
        // The service downloads the sender's picture, which Picasso refuses on the main thread.
        Thread push = new Thread(() -> service.onMessageReceived(new RemoteMessage(data)));
        push.start();
        // Joining the thread ensures the notification has been posted before it is counted.
        push.join();

        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        // The shadow exposes the intent the notification's PendingIntent would fire when tapped.
        // It opens MainActivity, which forwards the tap to the conversation for the pushed player.
        Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), next.getComponent().getClassName());
        ArrayList<TextMessageListingRecipient> recipients = (ArrayList<TextMessageListingRecipient>) next.getSerializableExtra("recipients");
        assertEquals("102", recipients.get(0).getReceiverID());
        assertEquals("R", recipients.get(0).getReceiverType());
    }

    @Test
    public void backFromThePushedConversationStaysOnTheLogin() {
        // Builds the same extras a notification tap carries, without going through the service.
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("player", "Avery Brooks")
                .putExtra("receiverID", "102").putExtra("receiverType", "R").putExtra("profileImageURL", "https://api.example/images/102.png");
        org.robolectric.android.controller.ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, tap).setup();
        assertEquals(ConversationActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        // Stopping and restarting the activity must not start the conversation again. Otherwise,
        // going back from it would immediately reopen it.
        controller.pause().stop().restart().start().resume();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void aMultiSportPushClearsTheSportAndOpensNothing() {
        // A sport is preset so the test can show that it gets cleared.
        prefs.edit().putString("sportID", "1").putString("sportName", "Football").commit();
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("clearSport", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        // The sport id is set to an empty string rather than removed; a removed key would return
        // the null default.
        assertEquals("", prefs.getString("sportID", null));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(prefs.getString("sportName", "x").length() > 0);
        // The sport name is emptied as well, but its key stays in preferences.
        assertTrue(prefs.contains("sportName"));
    }
}
