/*
 * Runs the login screen and sends the user on to the main navigation screen or to a conversation.
 * onCreate sets up analytics and a receiver for the registration broadcast and starts
 * RegistrationIntentService. If a token is already saved, it skips the form. validateLoginInput
 * checks the two fields and calls authenticateUser, which saves the username and device token and
 * runs a UserList request. That request's ProcessData handler reads the JSON reply. A reply with a
 * coach list opens navigation and stores the user's details, and a reply with player details opens
 * a conversation with that player. onResume acts once on push-notification extras, and sharedPref
 * holds the saved state that these steps share.
 */
package com.altarex.present.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.altarex.present.R;
import com.altarex.present.models.PlayerDetail;
import com.altarex.present.models.TextMessageListingRecipient;
import com.altarex.present.models.User;
import com.altarex.present.requests.GetUserData;
import com.altarex.present.utils.RegistrationIntentService;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.heapanalytics.android.Heap;
import com.heapanalytics.android.internal.HeapInternal;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class MainActivity extends BaseActivity{

    private FirebaseAnalytics mFirebaseAnalytics;
    private Button loginButton;
    /**
     * Set by checkPlayServices; validateLoginInput only authenticates while this is true.
     */
    boolean googlePlayServicesAvailable;

    private BroadcastReceiver mRegistrationBroadcastReceiver;
    final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private String LOG_TAG = "MainActivity";
    /**
     * Default shared preferences, read by the registration receiver and written by
     * authenticateUser and saveUserToPreferences.
     */
    SharedPreferences sharedPref;

    private EditText usernameEditText = null;
    private EditText passwordEditText = null;
    /**
     * Filled from the form by validateLoginInput. authenticateUser saves its arguments only once
     * both are non-null, and mUsername goes into the login analytics event.
     */
    private String mUsername = null;
    private String mPassword = null;

    /**
     * Lifecycle Routines
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Heap.init(this.getApplicationContext(), "HEAP_APP_ID_PLACEHOLDER");
        sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Only logs the outcome. It is registered in onResume and unregistered in onPause, so it
        // hears broadcasts only while this screen is in the foreground.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // checking whether the token was sent to the server
                if (sharedPref.getBoolean("sentTokenToServer", false)) {
                    Log.d(LOG_TAG, "Send Message");
                } else {
                    Log.d(LOG_TAG, "Error Message");
                }
            }
        };

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());

        // get rid of the app title
        getSupportActionBar().hide();

        usernameEditText = (EditText)findViewById(R.id.username_text_field);
        passwordEditText = (EditText)findViewById(R.id.password_text_field);
        loginButton = (Button) findViewById(R.id.login_button);

        if (checkPlayServices()) {
            // Start the registration IntentService.
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);

            // if there's a saved token continue to main nav activity
            if (getSavedPreferenceData("token").length() > 0) {
                showNavigationActivity();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listens for the "registrationComplete" action; the matching unregister is in onPause.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));

        // if we got here via push notification then retrieve intent param and continue to appropriate view
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A "clearSport" extra resets the saved sport id and name and opens no screen.
            if(bundle.containsKey("clearSport")){
                setSavedPreferenceData("sportID", "");
                setSavedPreferenceData("sportName", "");
            } else {
                TextMessageListingRecipient r = null;
                // A whole recipient passed as a Parcelable is used before the separate player
                // fields are considered.
                if(bundle.containsKey("recipient")){
                    r = getIntent().getExtras().getParcelable("recipient");
                } else if(bundle.containsKey("player")){
                    // Builds the recipient from four separate extras: the name from "player", plus
                    // the receiver id, the receiver type and the picture URL.
                    String recipientName = bundle.get("player").toString();
                    String recipientID = bundle.get("receiverID").toString();
                    String recipientType = bundle.get("receiverType").toString();
                    String recipientProfilePicURL = bundle.get("profileImageURL").toString();
                    r = new TextMessageListingRecipient(recipientType, recipientID, recipientName,recipientProfilePicURL);
                }
                if(r != null){
                    showConversationActivity(r);
                }
            }
            // Handled once: a later resume, e.g. back from the conversation, opens nothing again.
            getIntent().replaceExtras((Bundle) null);
        }
    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause, mirroring the registration in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    /**
     * Left empty, so the back button does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Utilities
     */

    /**
     * Marks Play Services as available; both emulators and devices are treated as supported.
     *
     * @return always true.
     */
    private boolean checkPlayServices() {
        if (isEmulator()) {
            googlePlayServicesAvailable = true;
            return true;
        } else {
            googlePlayServicesAvailable = true;
            return true;
        }
    }

    /**
     * Interact Routines
     */

    public void validateLoginInput(View view) {
        HeapInternal.capture_android_view_View_xml_onClick(this, view, "validateLoginInput");
        loginButton.animate();
        mUsername = usernameEditText.getText().toString();
        mPassword = passwordEditText.getText().toString();
        // The checks run in order. With both fields filled and services available, the user is
        // authenticated. Otherwise a toast names what is missing: both fields empty gives "Enter
        // username and password", and username "a" with an empty password gives "Enter password".
        if( mUsername.length() > 0 && mPassword.length() > 0 && googlePlayServicesAvailable == true) {
            // The device token sent with the login is the one saved under "deviceToken".
            authenticateUser(mUsername, mPassword,  getSavedPreferenceData("deviceToken"), getApplicationContext(), this);
        } else if (  mUsername.length() == 0 && mPassword.length() == 0) {
            Toast.makeText(this, "Enter username and password", Toast.LENGTH_SHORT).show();
        } else if (  mUsername.length() == 0) {
            Toast.makeText(this, "Enter username", Toast.LENGTH_SHORT).show();
        } else if ( mPassword.length() == 0) {
            Toast.makeText(this, "Enter password", Toast.LENGTH_SHORT).show();
        } else if  (googlePlayServicesAvailable == false) {
            checkPlayServices();
        }
    }

    /**
     * Navigation Routines
     */

    public void authenticateUser(String username, String password, String token, Context applicationContext, Context callingContext) {

        // Saves only after validateLoginInput has set both fields. The values written are the
        // method's arguments, not the fields.
        if (this.mUsername != null && this.mPassword != null) {
            sharedPref.edit().putString("username", username).apply();
            sharedPref.edit().putString("deviceToken", token).apply();
        }

        // The credentials are set with AuthenticateUser before execute, because execute starts the
        // request.
        UserList userList = new UserList(applicationContext, callingContext, "https://api.example/MobileApi/MobileService.svc/AuthenticateUser");
        userList.AuthenticateUser(username, password, token);
        userList.execute();

    }

    @Override
    public void showNavigationActivity() {
        Intent intent = new Intent(this, NavigationActivity.class);
        startActivity(intent);
        int count = getSavedPreferenceDataInt("launchCount") + 1;
        if (count % 50 == 0) {
            setSavedPreferenceData("showNcsaReminder", true);
        }

        setSavedPreferenceData("launchCount", count);
    }

    public void showConversationActivity(TextMessageListingRecipient r) {
        Intent intent = new Intent(this, ConversationActivity.class);
        // ConversationActivity takes a list under "recipients", here holding a single entry.
        ArrayList<TextMessageListingRecipient> recipients = new ArrayList<>(Arrays.asList(r));
        intent.putExtra("recipients", recipients);
        startActivity(intent);
    }

    /**
     * User Account Setup
     */

    public class UserList extends GetUserData {

        public UserList(Context applicationContext, Context callingContext, String URL){
            super(applicationContext, callingContext, URL);
        }
        /**
         * Runs GetUserData's execute first and then starts a ProcessData task, whose onPostExecute
         * acts on the reply.
         */
        @Override
        public void execute() {
            super.execute();
            new ProcessData().execute();
        }

        public class ProcessData extends GetUserData.PostJsonData {
            @Override
            protected void onPostExecute(JSONObject o) {
                super.onPostExecute(o);
                // A null reply does nothing: the user stays on the login screen and sees no
                // message.
                if (o != null) {
                    if (o.has("CoachList") && getUsers().size() > 0 ) { //means coach list was return for coach/staff member
                        showNavigationActivity();
                        saveUserToPreferences();

                        // Log an app-defined event.
                        Bundle bundle = new Bundle();
                        // The "login" event carries the username in its "method" value, e.g.
                        // "Login: jdoe".
                        bundle.putString("method", "Login: " + mUsername);
                        mFirebaseAnalytics.logEvent("login", bundle);

                    } else if(o.has("PlayerDetails")) {
                        // Only the first player detail is used, and the conversation is addressed
                        // as "Last, First", e.g. "Smith, Ann".
                        PlayerDetail playerDetail = getPlayerDetails().get(0);
                        if(playerDetail != null){
                            String playerName = playerDetail.getLastName() + ", " + playerDetail.getFirstName();
                            TextMessageListingRecipient recipient = new TextMessageListingRecipient(null, null, null, null, null,null, null, playerName,playerDetail.getProfileImage(), null , playerDetail.getPlayerID(), "R", null, playerDetail.getGradYear());
                            showConversationActivity(recipient);
                        }
                    }
                }
            }
        }

        /**
         * User Account Setup
         */

        public void saveUserToPreferences() {

            // Takes the first user. onPostExecute calls this only after checking that getUsers is
            // not empty.
            User user = getUsers().get(0);
            // Each key gets its own edit and apply. The "token" written below is what lets
            // onCreate skip the login form next time.
            sharedPref.edit().putString("cellNumber", user.getCellNumber()).apply();
            sharedPref.edit().putString("coachName", user.getCoachName()).apply();
            sharedPref.edit().putString("coachID", user.getCoachOrStaffId()).apply();
            sharedPref.edit().putString("contactNumber", user.getContactNumber()).apply();
            sharedPref.edit().putString("emailAddress", user.getEmailAddress()).apply();
            sharedPref.edit().putString("token", user.getToken()).apply();
            sharedPref.edit().putString("universityID", user.getUniversityId()).apply();
            sharedPref.edit().putString("type", user.getType()).apply();

            boolean debuggable = false;
            // The crash-reporting user id and keys are set only when the app is not a debuggable
            // build.
            if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                debuggable = true;
            }
            if (!debuggable) {
                FirebaseCrashlytics.getInstance().setUserId(user.getCoachOrStaffId());
                FirebaseCrashlytics.getInstance().setCustomKey("Email", user.getEmailAddress());
                // The username comes from preferences, where authenticateUser saved it before the
                // request ran.
                FirebaseCrashlytics.getInstance().setCustomKey("Username", getSavedPreferenceData("username"));
            }

        }
    }
}
