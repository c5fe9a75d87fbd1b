/*
 * Robolectric tests of DutyDetailActivity, run against the server that TestSupport.signIn returns
 * for a coach. Each test opens the screen in one of three ways: from a DutiesActivity row, from a
 * duty row in a profile's activity tab, or directly with a dutyID extra. It then reads the filled
 * views, or taps the screen's links and buttons. Helpers read view text, search the view tree for
 * a button by its label, tap a ClickableSpan in the profile line by its text, and find a duty in
 * the server's stored JSON. Tests use that last helper to change a duty before opening it or to
 * check it after saving. Some tests hold the server's monitor so that lifecycle steps or clicks
 * happen before the duty has arrived.
 */
package com.altarex.present.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.altarex.present.R;
import com.altarex.present.TestSupport;
import com.altarex.present.fragment.InteractionFragment;
import com.altarex.present.models.Interaction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import webservice.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DutyDetailActivityTest {

    /**
     * Set anew by setUp for each test; its data JSON is what the screen loads and what saves and
     * deletes change, so tests edit and read it directly.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        // deleteRemovesTheDutyAndGoesBack removes duty 3, which other tests open, so these tests
        // rely on this call giving each of them a server with its own data.
        server = TestSupport.signIn("coach");
    }

    /** As InteractionFragment opens it from a duty row of a player's activity tab. */
    private static DutyDetailActivity openById(String dutyId) {
        // The activity gets the duty's ID from the dutyID extra; setup() runs create, start and
        // resume before returning.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DutyDetailActivity.class).putExtra("dutyID", dutyId);
        DutyDetailActivity activity = Robolectric.buildActivity(DutyDetailActivity.class, intent).setup().get();
        // The wait ends once the subject is filled or any toast has appeared, so a duty the server
        // no longer has, which shows a toast and leaves the subject empty, does not keep the wait
        // going.
        TestSupport.waitFor(() -> text(activity, R.id.subject_text_view).length() > 0 || ShadowToast.getLatestToast() != null);
        return activity;
    }

    /**
     * Returns the view's current text; a view whose text was never set gives an empty string.
     */
    private static String text(DutyDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search from view for the first Button whose text equals the label exactly;
     * returns null when none matches, so a caller that clicks the result fails with a
     * NullPointerException.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            return (Button) view;
        }
        // Children are tried in index order, so when two buttons share a label the one found first
        // in that order wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the link of the profile line that shows this text. */
    private static void tapLink(DutyDetailActivity activity, String linkText) {
        // profile_link holds its links as ClickableSpans over its text; the cast requires that
        // text to be a Spanned.
        TextView links = activity.findViewById(R.id.profile_link);
        Spanned text = (Spanned) links.getText();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            // A span matches only when the exact text it covers equals linkText, e.g. just the
            // '... and N more' part rather than the whole line; onClick is called directly, with
            // no touch dispatch.
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(linkText)) {
                span.onClick(links);
                return;
            }
        }
        // The failure message carries the whole line, so a missing or reworded link shows what was
        // there instead.
        throw new AssertionError("no link " + linkText + " in " + text);
    }

    /** The service's stored duty with this ID. */
    static JSONObject duty(StandInServer server, String id) throws JSONException {
        // Linear scan of the stored duties by DutyID; it returns the stored object itself, so puts
        // on it change what the server later sends, and it returns null once the duty is deleted.
        JSONArray duties = server.data.getJSONArray("duties");
        for (int i = 0; i < duties.length(); i++) {
            if (duties.getJSONObject(i).getString("DutyID").equals(id)) {
                return duties.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void aRowOfTheListOpensItsDuty() throws JSONException {
        // Emptying the duties leaves only the two put below, so the list has two rows and row 1 is
        // the second one.
        server.data.put("duties", new JSONArray());
        DutiesActivityTest.putDuty(server, "Morning lift", DutiesActivityTest.day(0, 9), 1, "7");
        // This duty gets two trailing IDs and one tagged player, which the detail below shows as
        // two assignees and a single profile link.
        DutiesActivityTest.putDuty(server, "Recruit call", DutiesActivityTest.day(0, 14), 2, "7", "8")
                .put("Players", new JSONArray().put(new JSONObject().put("PlayerID", "101").put("PlayerType", "R")));
        DutiesActivity list = Robolectric.buildActivity(DutiesActivity.class).setup().get();
        DutiesActivityTest.awaitLoad(list, null);
        DutiesActivityTest.rows(list).get(1).performClick();
        // The row click only records the intent; the detail is built from that same intent, so it
        // carries exactly the extras DutiesActivity put there.
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(DutyDetailActivity.class.getName(), intent.getComponent().getClassName());

        // Unlike openById, nothing is awaited here, so the fields must already be filled when
        // setup() returns for a duty opened from the list.
        DutyDetailActivity activity = Robolectric.buildActivity(DutyDetailActivity.class, intent).setup().get();
        assertEquals("Recruit call", text(activity, R.id.subject_text_view));
        // Only the date part is formatted from today, so the expectation holds on whatever day the
        // test runs; note that the start hour is zero-padded (02:00) and the end hour is not
        // (4:00).
        String day = new java.text.SimpleDateFormat("MM/dd/yyyy", java.util.Locale.US).format(DutiesActivityTest.day(0, 0).getTime());
        assertEquals(day + ", 02:00 pm - 4:00 pm", text(activity, R.id.date_time_text_view));
        assertEquals("Assigned To Pat Morgan, Sam Lee", text(activity, R.id.assigned_to_text_view));
        assertEquals("About Recruit call", text(activity, R.id.message_text_view));
        assertEquals("Go to Jordan Reyes's Profile", text(activity, R.id.profile_link));
        // A duty with no repeat, reminder or urgency hides those three views entirely with GONE,
        // rather than leaving them blank.
        assertEquals(View.GONE, activity.findViewById(R.id.repeat_text_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.reminder_text_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.urgency_stroke).getVisibility());
    }

    @Test
    public void anActivityRowOpensItsDutyById() {
        // Duty 3 is the seeded duty that later tests also mark complete, delete, or open from a
        // profile's activity tab.
        DutyDetailActivity activity = openById("3");
        assertEquals("Home visit: Avery Brooks", text(activity, R.id.subject_text_view));
        assertEquals("12/18/2026, 06:00 pm - 8:00 pm", text(activity, R.id.date_time_text_view));
        assertEquals("Bring the visit packet.\nParents will both be there.", text(activity, R.id.message_text_view));
        assertEquals("Assigned To Sam Lee", text(activity, R.id.assigned_to_text_view));
        assertEquals("Go to Avery Brooks's Profile", text(activity, R.id.profile_link));
        // An e-mail reminder is set; urgency S has the stroke round its white box.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.reminder_text_view).getVisibility());
        assertEquals("Email reminder set", text(activity, R.id.reminder_text_view));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.urgency_stroke).getVisibility());
    }

    @Test
    public void aRepeatingDutySaysHowAndUntilWhen() {
        // Duty 4 in the seeded data repeats; its line joins the repeat period and the end date in
        // MM/dd/yyyy.
        DutyDetailActivity activity = openById("4");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.repeat_text_view).getVisibility());
        assertEquals("Repeats weekly until 01/04/2027", text(activity, R.id.repeat_text_view));
    }

    @Test
    public void aPlayerLinkOpensHisProfile() {
        DutyDetailActivity activity = openById("1");
        tapLink(activity, "Go to Jordan Reyes's Profile");
        // The link opens ProfileActivity with the player's ID and TYPE extras, the same pair these
        // tests use to open ProfileActivity directly.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("101", next.getStringExtra("ID"));
        assertEquals("R", next.getStringExtra("TYPE"));
    }

    @Test
    public void manyPlayersShowSevenUntilMoreIsTapped() throws JSONException {
        // Every seeded player is tagged onto duty 7, copying only PlayerID and PlayerType, so
        // there are more names than the seven shown before expanding.
        JSONArray players = server.data.getJSONArray("players");
        JSONArray tagged = new JSONArray();
        for (int i = 0; i < players.length(); i++) {
            tagged.put(new JSONObject().put("PlayerID", players.getJSONObject(i).getString("PlayerID"))
                    .put("PlayerType", players.getJSONObject(i).getString("PlayerType")));
        }
        duty(server, "7").put("Players", tagged);
        DutyDetailActivity activity = openById("7");
        String shown = text(activity, R.id.profile_link);
        // With more than seven players the line lists the first seven after 'Roster members
        // included', then one '... and N more' link; e.g. with 10 players, N is 10 - 7 = 3.
        assertTrue(shown, shown.startsWith("Roster members included Jordan Reyes, Avery Brooks, Casey Nguyen"));
        assertTrue(shown, shown.endsWith(", ... and " + (players.length() - 7) + " more"));

        // Tapping the more link expands the line in place: afterwards no 'more' text remains and
        // there is one ClickableSpan per player.
        tapLink(activity, "... and " + (players.length() - 7) + " more");
        shown = text(activity, R.id.profile_link);
        assertFalse(shown, shown.contains("more"));
        assertEquals(players.length(), ((Spanned) ((TextView) activity.findViewById(R.id.profile_link)).getText())
                .getSpans(0, shown.length(), ClickableSpan.class).length);
        // Expanding must not start any other screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void markAsCompletedIsSavedAndGoesBack() throws JSONException {
        DutyDetailActivity activity = openById("3");
        // Found by its label anywhere under the window's decor view, not by ID.
        button(activity.getWindow().getDecorView(), "Mark as Completed").performClick();
        // Finishing marks the end of the save; only after that is the server's data checked.
        TestSupport.waitFor(activity::isFinishing);
        assertEquals("C", duty(server, "3").getString("dutyStatus"));
        // Completion is written both on the duty and on its first assignment entry.
        assertEquals("C", duty(server, "3").getJSONArray("Assignments").getJSONObject(0).getString("dutyStatus"));
    }

    @Test
    public void deleteRemovesTheDutyAndGoesBack() throws JSONException {
        DutyDetailActivity activity = openById("3");
        button(activity.getWindow().getDecorView(), "Delete").performClick();
        TestSupport.waitFor(activity::isFinishing);
        assertNull(duty(server, "3"));

        // Opened again (an old row of the activity tab), the service says it is gone.
        ShadowToast.reset();
        DutyDetailActivity again = openById("3");
        assertEquals("This duty no longer exists", ShadowToast.getTextOfLatestToast());
        // When the duty is gone, the subject stays empty.
        assertEquals("", text(again, R.id.subject_text_view));
    }

    @Test
    public void aDutyRowOfAPlayersActivityTabOpensTheDuty() {
        // Player 102 of type R is the one duty 3 is about, so that player's activity tab lists the
        // duty.
        Intent profile = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("ID", "102").putExtra("TYPE", "R");
        ProfileActivity player = Robolectric.buildActivity(ProfileActivity.class, profile).setup().get();
        TestSupport.waitFor(() -> player.getTitle().toString().equals("Avery Brooks"));
        player.findViewById(R.id.activityButtonTextNav).performClick();
        // The wait holds until the profile shows an InteractionFragment and that fragment has
        // loaded its rows.
        TestSupport.waitFor(() -> tab(player) != null && tab(player).getInteractions().size() > 0);
        List<Interaction> rows = tab(player).getInteractions();
        int row = 0;
        // Advances to the row with comment type D and ID 3; if no such row exists, get throws
        // IndexOutOfBoundsException and the test fails.
        while (!rows.get(row).getCommentType().equals("D") || !rows.get(row).getID().equals("3")) {
            row++;
        }
        assertEquals("Home visit: Avery Brooks", rows.get(row).getComment());
        assertEquals("Sam Lee", rows.get(row).getCoachName());
        // A duty row's create date holds the duty's start, in MM/dd/yyyy with a 24-hour HH:mm:ss
        // time.
        assertEquals("12/18/2026 18:00:00", rows.get(row).getCreateDate());

        RecyclerView list = tab(player).getView().findViewById(R.id.recycler);
        // Measuring and laying out the list at 480 by 8000 pixels gives the rows room, so a holder
        // exists for the chosen position and its cell has real bounds.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        View cell = list.findViewHolderForAdapterPosition(row).itemView;
        long now = SystemClock.uptimeMillis();
        // A down/up pair 10 px inside the cell and 50 ms apart goes through the list's own touch
        // handling as a tap, instead of calling performClick on the cell.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, cell.getLeft() + 10, cell.getTop() + 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, cell.getLeft() + 10, cell.getTop() + 10, 0));
        Intent intent = shadowOf(player).getNextStartedActivity();
        assertEquals(DutyDetailActivity.class.getName(), intent.getComponent().getClassName());

        DutyDetailActivity activity = Robolectric.buildActivity(DutyDetailActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> text(activity, R.id.subject_text_view).length() > 0);
        assertEquals("Home visit: Avery Brooks", text(activity, R.id.subject_text_view));
    }

    /** Opened by ID as an activity row does, without waiting for the duty. */
    private static org.robolectric.android.controller.ActivityController<DutyDetailActivity> startById(String dutyId) {
        // Builds the same intent as openById but returns the controller without waiting, so a test
        // can pause, resume or click before the duty loads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DutyDetailActivity.class).putExtra("dutyID", dutyId);
        return Robolectric.buildActivity(DutyDetailActivity.class, intent).setup();
    }

    @Test
    public void leavingAndComingBackBeforeTheDutyHasComeShowsIt() {
        org.robolectric.android.controller.ActivityController<DutyDetailActivity> controller;
        synchronized (server) { // the duty can't come yet
            controller = startById("3").pause().resume();
        }
        DutyDetailActivity activity = controller.get();
        // Once the lock is released the duty can arrive, and the subject must still fill in even
        // though the activity was paused and resumed while the duty was pending.
        TestSupport.waitFor(() -> text(activity, R.id.subject_text_view).length() > 0);
        assertEquals("Home visit: Avery Brooks", text(activity, R.id.subject_text_view));
    }

    @Test
    public void markAsCompletedBeforeTheDutyHasComeCompletesIt() throws JSONException {
        DutyDetailActivity activity;
        synchronized (server) {
            activity = startById("3").get();
            // The click comes before any duty has been delivered; the check below requires the
            // completion to reach the server all the same.
            button(activity.getWindow().getDecorView(), "Mark as Completed").performClick();
        }
        TestSupport.waitFor(activity::isFinishing);
        assertEquals("C", duty(server, "3").getString("dutyStatus"));
    }

    @Test
    public void rowsHiddenForADutyShowAgainWhenItIsReadAgainWithThem() throws JSONException {
        org.robolectric.android.controller.ActivityController<DutyDetailActivity> controller = startById("2");
        DutyDetailActivity activity = controller.get();
        TestSupport.waitFor(() -> text(activity, R.id.subject_text_view).length() > 0);
        // Duty 2 starts with no repeat, no reminder and no players, so all three rows are hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.repeat_text_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.reminder_text_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.profile_link).getVisibility());
        synchronized (server) { // changed on another device
            // Repeat '0' with this Until value is expected below to read 'Repeats daily until'
            // that day; a MessageID turns the reminder row on, and one tagged player gives the
            // profile link.
            duty(server, "2").put("Repeat", "0").put("Until", "2026-12-19 15:30:00").put("MessageID", "2")
                    .put("Players", new JSONArray().put(new JSONObject().put("PlayerID", "101").put("PlayerType", "R")));
        }
        // Pausing and resuming must bring the changed duty in again, and the rows hidden on the
        // first read must become visible with the new data.
        controller.pause().resume();
        TestSupport.waitFor(() -> text(activity, R.id.repeat_text_view).equals("Repeats daily until 12/19/2026"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.repeat_text_view).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.reminder_text_view).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.profile_link).getVisibility());
        assertEquals("Go to Jordan Reyes's Profile", text(activity, R.id.profile_link));
    }

    private static InteractionFragment tab(ProfileActivity activity) {
        // Returns the profile container's fragment only when it is an InteractionFragment,
        // otherwise null, so waits can poll before the activity tab is shown.
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return shown instanceof InteractionFragment ? (InteractionFragment) shown : null;
    }
}
