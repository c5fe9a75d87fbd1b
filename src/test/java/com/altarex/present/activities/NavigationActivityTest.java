/*
 * Tests NavigationActivity under Robolectric: the sport chooser on first load, the options menu,
 * logout, session expiry and the home screen's buttons. Two further tests cover the up arrow of
 * DialerActivity and the offline toast of RequestService. setUp signs in as the coach and keeps
 * both the server object and the default SharedPreferences; the tests seed these and then read
 * back what the activity saved. withoutSport clears the stored sport, so the activity must fetch
 * the user's sports. withMenu builds the activity and fills a RoboMenu by hand; the menu field is
 * set only after withMenu runs.
 */
package com.altarex.present.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.altarex.present.R;
import com.altarex.present.TestSupport;
import com.altarex.present.requests.RequestService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import webservice.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NavigationActivityTest {

    /**
     * The server whose sessions map and user records the tests edit to end a login or check what
     * logout removed.
     */
    private StandInServer server;
    private SharedPreferences prefs;
    /**
     * Filled by withMenu; tests that build the activity directly leave it unset and must not read
     * it.
     */
    private RoboMenu menu;

    @Before
    public void setUp() {
        server = TestSupport.signIn("coach");
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private NavigationActivity withoutSport() {
        // commit() writes synchronously, so the activity's onCreate already sees no sport and
        // takes the fetch path.
        prefs.edit().remove("sportID").remove("sportName").commit();
        return withMenu();
    }

    /** AppCompat builds the options menu later on; here it is built at once, as the app's own. */
    private NavigationActivity withMenu() {
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        // RoboMenu is Robolectric's in-memory menu; calling onCreateOptionsMenu on it directly
        // makes the choose_sport item's visibility available to assert at once.
        menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return activity;
    }

    private static ListView chooser(NavigationActivity activity) {
        // The chooser is a framework (android.app) fragment tagged "ChooseSportFragment". This
        // returns null until both the fragment and its view exist, so waitFor can poll it safely.
        android.app.Fragment fragment = activity.getFragmentManager().findFragmentByTag("ChooseSportFragment");
        return fragment == null || fragment.getView() == null ? null : fragment.getView().findViewById(android.R.id.list);
    }

    @Test
    public void severalSportsOpenTheChooserAndThePickIsSaved() {
        NavigationActivity activity = withoutSport();
        // The coach has two sports, so the test waits until the chooser lists both.
        TestSupport.waitFor(() -> chooser(activity) != null && chooser(activity).getCount() == 2);
        ListView list = chooser(activity);
        assertEquals("Choose Sport", ((TextView) ((View) list.getParent()).findViewById(R.id.header_label)).getText().toString());
        // performItemClick needs a row view, so the adapter builds the view for position 1 (the
        // second sport) and clicks that position.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        TestSupport.waitFor(() -> true);
        assertEquals("2", prefs.getString("sportID", ""));
        assertEquals("Baseball", prefs.getString("sportName", ""));
        // sportCount records how many sports the user has; a count of two or more keeps the menu's
        // choose_sport item visible.
        assertEquals(2, prefs.getInt("sportCount", 0));
        assertNull(activity.getFragmentManager().findFragmentByTag("ChooseSportFragment"));
        assertTrue(menu.findItem(R.id.choose_sport).isVisible());
    }

    @Test
    public void oneSportIsSavedAtOnce() {
        // Signs in again as a user with a single sport, which is saved without showing any
        // chooser, and the menu item stays hidden.
        TestSupport.signIn("assistant");
        NavigationActivity activity = withoutSport();
        TestSupport.waitFor(() -> prefs.getInt("sportCount", -1) == 1);
        assertEquals("1", prefs.getString("sportID", ""));
        assertEquals("Football", prefs.getString("sportName", ""));
        assertNull(chooser(activity));
        assertFalse(menu.findItem(R.id.choose_sport).isVisible());
    }

    @Test
    public void theMenuOffersTheSportsAgain() {
        // With the stored count at 2, the item is visible even though this test never opened the
        // chooser.
        prefs.edit().putInt("sportCount", 2).commit();
        NavigationActivity activity = withMenu();
        assertTrue(menu.findItem(R.id.choose_sport).isVisible());
        shadowOf(activity).clickMenuItem(R.id.choose_sport);
        TestSupport.waitFor(() -> chooser(activity) != null && chooser(activity).getCount() == 2);
    }

    @Test
    public void logOutEndsTheSessionAndOpensLogin() throws Exception {
        // The device token is stored both locally and on the server's user, so the test can check
        // that logout clears both.
        prefs.edit().putString("deviceToken", "device-1").commit();
        // The device's token, as its login left it on the user.
        JSONObject user = server.sessions.get("token-coach-7").put("deviceToken", "device-1");
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.logout);
        // peek leaves the intent queued, so the getNextStartedActivity call below still finds it.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(server.sessions.containsKey("token-coach-7"));
        assertFalse(user.has("deviceToken"));
        // A default of "" accepts either an emptied token or a removed one.
        assertEquals("", prefs.getString("token", ""));
    }

    @Test
    public void anExpiredSessionSignsOutAndOpensLogin() {
        // With no sessions, the coach's token is unknown, so the sports request comes back as
        // expired.
        server.sessions.clear();
        withoutSport();
        // The login screen is started from the application context, so the application's shadow is
        // polled, not the activity's.
        TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Unlike the logout test, this one requires the token key to be gone entirely.
        assertFalse(prefs.contains("token"));
    }

    @Test
    public void eachButtonOpensItsSection() {
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        // The first child of the content frame is the button container, whose children are the
        // buttons in display order.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Each row holds the label, the activity the button must start and the TYPE extra. All
        // four player lists share PlayersActivity, and the letter selects the list; rows with no
        // extra expect null.
        String[][] expected = {{"Duties", DutiesActivity.class.getName(), null}, {"Recruits", PlayersActivity.class.getName(), "R"},
                {"Roster", PlayersActivity.class.getName(), "O"}, {"Alumni", PlayersActivity.class.getName(), "A"},
                {"Contacts", PlayersActivity.class.getName(), "C"}, {"Text Messages", TextMessagesActivity.class.getName(), null}};
        assertEquals(expected.length, buttons.getChildCount());
        for (int i = 0; i < expected.length; i++) {
            Button button = (Button) buttons.getChildAt(i);
            assertEquals(expected[i][0], button.getText().toString());
            button.performClick();
            // getNextStartedActivity pops the intent, so each pass sees only the intent started by
            // its own button.
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(expected[i][1], next.getComponent().getClassName());
            assertEquals(expected[i][2], next.getStringExtra("TYPE"));
        }
    }

    @Test
    public void theUpArrowReturnsHome() {
        // The fromFragment extra is set as the caller would set it; the up arrow must still return
        // to NavigationActivity.
        Intent dialer = new Intent(RuntimeEnvironment.getApplication(), DialerActivity.class).putExtra("fromFragment", true);
        ActivityController<DialerActivity> controller = Robolectric.buildActivity(DialerActivity.class, dialer).setup();
        assertNotNull(controller.get().getSupportActionBar());
        // android.R.id.home is the id the action bar gives its up arrow.
        shadowOf(controller.get()).clickMenuItem(android.R.id.home);
        assertEquals(NavigationActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineARequestMadeWithoutAScreenSaysSo() {
        // A null active network is how Robolectric reports no connection.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // RequestService gets null for its first and third arguments, so no screen is attached;
        // the offline message must still appear as a toast through the application context.
        new RequestService(null, RuntimeEnvironment.getApplication(), null).new GetRequest()
                .execute("https://player.northwind.example/ncsa_api/ncsa_universal?playerid=101");
        assertEquals("It looks like your device is not connected to the internet. Please check your connection and try again.", ShadowToast.getTextOfLatestToast());
    }
}
