package com.altarex.present.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.altarex.present.R;
import com.altarex.present.TestSupport;
import com.altarex.present.models.Player;
import com.altarex.present.utils.AltaRexCaldroidFragment;
import com.roomorama.caldroid.DateGridFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import hirondelle.date4j.DateTime;
import webservice.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AddEditDutyActivityTest {

    /**
     * Matches the stored date text, e.g. "2026-12-21 10:00:00" for the edited duty. Saved dates
     * are compared by formatting the expected Calendar with it.
     */
    private static final SimpleDateFormat RAW = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    private StandInServer server;
    /**
     * Set by open and by the first screen-turn test; turn recreates whatever controller it holds.
     */
    private ActivityController<AddEditDutyActivity> form;

    @Before
    public void setUp() {
        // Every test starts signed in as "coach" with Football, sport 1, so saved duties carry
        // SportID "1".
        server = TestSupport.signIn("coach");
    }

    /** Opens the form and waits for the staff members, which fill it in. */
    private AddEditDutyActivity open(Intent intent) {
        // setup takes the activity through create, start, resume and visible, which sends the
        // staff request.
        form = Robolectric.buildActivity(AddEditDutyActivity.class, intent).setup();
        AddEditDutyActivity activity = form.get();
        TestSupport.waitFor(() -> text(activity, R.id.assign_to_text_view).length() > 0);
        return activity;
    }

    private static String text(AddEditDutyActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the form's row with this tag ("0" urgency ... "6" display in), which opens its picker. */
    private static void row(AddEditDutyActivity activity, String tag) {
        activity.findViewById(android.R.id.content).findViewWithTag(tag).performClick();
        // An always-true condition just idles the main looper once, so posted work such as
        // fragment transactions and dialogs has run before the next step.
        TestSupport.waitFor(() -> true);
    }

    /** Taps an entry of the open list picker. */
    private static void pick(AddEditDutyActivity activity, int position) {
        // The list pickers live in the platform fragment manager under this tag. performItemClick
        // needs a row view, so one is built from the adapter, with the position also used as the
        // item id.
        ListView list = activity.getFragmentManager().findFragmentByTag("DutyOptionsFragment").getView().findViewById(android.R.id.list);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        TestSupport.waitFor(() -> true);
    }

    private static View picker(AddEditDutyActivity activity, String tag) {
        return activity.getFragmentManager().findFragmentByTag(tag).getView();
    }

    /** In the open date picker: the day (moving the calendar to its month), then the time. */
    private static void pickDate(AddEditDutyActivity activity, Calendar date, int hour12, int minute, String meridiem) {
        View calendar = picker(activity, "CalendarFragment");
        // The calendar itself sits in the support fragment manager, found by its container id,
        // while the picker holding it is in the platform one.
        AltaRexCaldroidFragment caldroid = (AltaRexCaldroidFragment) activity.getSupportFragmentManager().findFragmentById(R.id.calendar_relative_view);
        // Caldroid counts months from 1 and Calendar from 0, hence the + 1. Only the right arrow
        // is pressed, so the date must be in the shown month or a later one.
        while (caldroid.getMonth() != date.get(Calendar.MONTH) + 1 || caldroid.getYear() != date.get(Calendar.YEAR)) {
            caldroid.getRightArrowButton().performClick();
            TestSupport.waitFor(() -> true);
        }
        DateGridFragment page = null;
        // Caldroid keeps pages for neighbouring months too. Entry 15 of a grid lands in week
        // three, at day 9 to 15 of the page's own month, so it tells which page shows the current
        // month. For a month starting on a Sunday, entry 15 is the 16th.
        for (DateGridFragment candidate : caldroid.getFragments()) {
            if (candidate.getGridAdapter().getDatetimeList().get(15).getMonth() == caldroid.getMonth()) {
                page = candidate;
            }
        }
        ArrayList<DateTime> days = page.getGridAdapter().getDatetimeList();
        DateTime wanted = new DateTime(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH), 0, 0, 0, 0);
        int position = 0;
        // Scans the grid for the wanted day. The day must be on this page, or the scan runs past
        // the list's end.
        while (!days.get(position).isSameDayAs(wanted)) {
            position++;
        }
        // After the day, the spinners take the hour 1 to 12 at index hour12 - 1, the minute at its
        // own index, and am at 0 or pm at 1. For 2:30 pm that selects indices 1, 30 and 1.
        page.getGridView().performItemClick(page.getGridAdapter().getView(position, null, page.getGridView()), position, position);
        ((Spinner) calendar.findViewById(R.id.hour_spinner)).setSelection(hour12 - 1);
        ((Spinner) calendar.findViewById(R.id.minute_spinner)).setSelection(minute);
        ((Spinner) calendar.findViewById(R.id.meridiem_spinner)).setSelection(meridiem.equals("am") ? 0 : 1);
        // Spinners report a new selection during a layout pass, so the picker is laid out here for
        // its selection listeners to see the choices.
        calendar.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        calendar.layout(0, 0, 1080, 1920);
        TestSupport.waitFor(() -> true);
    }

    private static void confirm(AddEditDutyActivity activity, String pickerTag) {
        // Both pickers use the same confirm button id, so the tag alone picks which one is
        // confirmed.
        picker(activity, pickerTag).findViewById(R.id.confirm_button).performClick();
        TestSupport.waitFor(() -> true);
    }

    /** The message of the alert on the screen. */
    private static String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails at once if the latest dialog has already been closed, rather than reading a stale
        // message.
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void save(AddEditDutyActivity activity) {
        // Calls the menu handler with a fake item, so no menu has to be inflated or opened.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.save_duty));
    }

    /**
     * Collects every stored duty with this subject, in the server's order. A repeating duty is
     * stored once per occurrence, which the first test relies on to index by week.
     */
    private static List<JSONObject> saved(StandInServer server, String subject) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        JSONArray duties = server.data.getJSONArray("duties");
        for (int i = 0; i < duties.length(); i++) {
            if (duties.getJSONObject(i).getString("Subject").equals(subject)) {
                found.add(duties.getJSONObject(i));
            }
        }
        return found;
    }

    /**
     * A copy of the day at that hour sharp. For example, at(today, 9) is today at 09:00:00.000,
     * the start a new duty gets.
     */
    private static Calendar at(Calendar day, int hour) {
        Calendar time = (Calendar) day.clone();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time;
    }

    @Test
    public void aNewDutyFromTheDutiesMenuIsSavedWithEveryChoice() throws JSONException {
        DutiesActivity duties = Robolectric.buildActivity(DutiesActivity.class).setup().get();
        // The duty list has to finish loading before its menu is used.
        DutiesActivityTest.awaitLoad(duties, null);
        duties.onOptionsItemSelected(new RoboMenuItem(R.id.new_duty));
        // Robolectric records the started intent without opening the activity, so the form is
        // opened from that intent by hand.
        Intent intent = shadowOf(duties).getNextStartedActivity();
        assertEquals(AddEditDutyActivity.class.getName(), intent.getComponent().getClassName());

        AddEditDutyActivity activity = open(intent);
        assertEquals("New Duty", activity.getTitle().toString());
        Calendar today = Calendar.getInstance();
        SimpleDateFormat shown = new SimpleDateFormat("EEE, MMM dd yyyy hh:mm a", Locale.US);
        // With no date given, a new duty starts today at 09:00 and ends an hour later.
        assertEquals(shown.format(at(today, 9).getTime()), text(activity, R.id.start_date_text_view));
        assertEquals(shown.format(at(today, 10).getTime()), text(activity, R.id.end_date_text_view));
        assertEquals("All", text(activity, R.id.assign_to_text_view));
        assertEquals("Does not repeat", text(activity, R.id.repeat_text_view));
        assertEquals("Both", text(activity, R.id.display_in_text_view));

        ((TextView) activity.findViewById(R.id.subject_edit_text)).setText("Scout the county final");
        ((TextView) activity.findViewById(R.id.message_edit_text)).setText("Bring the radar gun.");
        row(activity, "0");
        // Black, entry 2, is stored as urgency "L" (see the check below).
        pick(activity, 2); // black: low urgency
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DATE, 2);
        row(activity, "1");
        // Two days ahead at 2:30 pm. The end follows the start and keeps the one-hour length,
        // becoming 3:30 pm.
        pickDate(activity, start, 2, 30, "pm");
        confirm(activity, "CalendarFragment");
        Calendar startAt = at(start, 14);
        startAt.set(Calendar.MINUTE, 30);
        assertEquals(shown.format(startAt.getTime()), text(activity, R.id.start_date_text_view));
        Calendar endAt = (Calendar) startAt.clone();
        endAt.add(Calendar.HOUR_OF_DAY, 1);
        assertEquals(shown.format(endAt.getTime()), text(activity, R.id.end_date_text_view));
        row(activity, "4");
        // Weekly, entry 5, is stored as Repeat "4", and choosing it shows the repeat-until row.
        pick(activity, 5); // Weekly
        assertEquals("Weekly", text(activity, R.id.repeat_text_view));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.repeat_until_view).getVisibility());
        Calendar until = (Calendar) start.clone();
        // Until is the start day plus 14 days at 11 pm. Weekly steps of 0, 7 and 14 days give
        // three occurrences, because the last, at 2:30 pm, comes before 11 pm on that day.
        until.add(Calendar.DATE, 14);
        row(activity, "5");
        pickDate(activity, until, 11, 0, "pm");
        confirm(activity, "CalendarFragment");
        row(activity, "6");
        // Duties Page, entry 1, is stored as DutyType "0". The edit test stores Calendar Page as
        // "1", and the default Both is "-1".
        pick(activity, 1); // Duties Page
        assertEquals("Duties Page", text(activity, R.id.display_in_text_view));
        row(activity, "3");
        // Starting from all three staff, tapping entry 1 leaves two, stored as staff IDs 7 and 9.
        pick(activity, 1); // Sam Lee leaves the assignment
        // This multi-choice list stays open until confirmed, unlike the urgency, repeat and
        // display pickers, which close on a pick.
        confirm(activity, "DutyOptionsFragment");
        assertEquals("Pat Morgan, Jamie Ortiz", text(activity, R.id.assign_to_text_view));
        ((Switch) activity.findViewById(R.id.email_reminder_switch)).performClick();

        // The reminder switch was just turned on, which gives each occurrence a MessageID other
        // than "0". Without a reminder it stays "0", as in the profile test.
        save(activity);
        // The save request runs off the main thread, and the form finishes only once it has
        // succeeded.
        TestSupport.waitFor(activity::isFinishing);
        assertEquals("Nice Save!", ShadowToast.getTextOfLatestToast());
        // Closed, the form lets go of its two calendars.
        form.pause().stop().destroy();
        // Read straight from the server's data, so this checks what was sent, not what the form
        // shows.
        List<JSONObject> saved = saved(server, "Scout the county final");
        assertEquals(3, saved.size());
        for (int week = 0; week < 3; week++) {
            JSONObject duty = saved.get(week);
            Calendar on = (Calendar) startAt.clone();
            on.add(Calendar.DATE, 7 * week);
            assertEquals(RAW.format(on.getTime()), duty.getString("DutyStartDate"));
            on.add(Calendar.HOUR_OF_DAY, 1);
            assertEquals(RAW.format(on.getTime()), duty.getString("DutyEndDate"));
            assertEquals("Bring the radar gun.", duty.getString("Message"));
            assertEquals("L", duty.getString("Urgency"));
            assertEquals("4", duty.getString("Repeat"));
            // Every occurrence stores the same Until: the until day at 23:00, from the 11 pm
            // chosen.
            assertEquals(RAW.format(at(until, 23).getTime()), duty.getString("Until"));
            assertEquals("0", duty.getString("DutyType"));
            assertNotEquals("0", duty.getString("MessageID"));
            assertEquals("1", duty.getString("SportID"));
            assertEquals(2, duty.getJSONArray("Assignments").length());
            assertEquals("7", duty.getJSONArray("Assignments").getJSONObject(0).getString("CoachORStaffID"));
            assertEquals("9", duty.getJSONArray("Assignments").getJSONObject(1).getString("CoachORStaffID"));
            // A duty not started from a profile tags no players.
            assertEquals(0, duty.getJSONArray("Players").length());
        }
    }

    @Test
    public void aDutyWithoutSubjectIsRefused() throws JSONException {
        // Counted first, so the check at the end can show that nothing was stored.
        int before = server.data.getJSONArray("duties").length();
        // The date extra uses MM/dd/yyyy hh:mm a and sets the start. The "new" flag opens the form
        // as a new duty.
        AddEditDutyActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), AddEditDutyActivity.class).putExtra("new", true)
                .putExtra("date", "12/20/2026 09:00 AM"));
        save(activity);
        assertEquals("Please enter a subject", alert());
        // Idles the looper so that any request the save had sent would have landed before the
        // count is compared.
        TestSupport.waitFor(() -> true);
        assertFalse(activity.isFinishing());
        assertEquals(before, server.data.getJSONArray("duties").length());
    }

    @Test
    public void anEndBeforeTheStartIsRefused() throws JSONException {
        AddEditDutyActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), AddEditDutyActivity.class).putExtra("new", true)
                .putExtra("date", "12/20/2026 09:00 AM"));
        String end = text(activity, R.id.end_date_text_view);
        Calendar day = Calendar.getInstance();
        day.set(2026, Calendar.DECEMBER, 20);
        // Row "2" is the end date. Choosing 8:00 am on the start day puts it an hour before the
        // 9:00 start.
        row(activity, "2");
        pickDate(activity, day, 8, 0, "am");
        confirm(activity, "CalendarFragment");
        assertEquals("End date should be after the start date", alert());
        // The end goes back to what it was.
        assertEquals(end, text(activity, R.id.end_date_text_view));
    }

    @Test
    public void aNewDutyFromAProfileTagsThePlayer() throws JSONException {
        // A player passed as the "Players" extra, as a profile screen would pass it.
        Player player = new Player("555.020.0011", "2027", "Avery Brooks", "Lakeside High", "avery.brooks@school.example", "WR", "null", "2", "102", "R");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddEditDutyActivity.class).putExtra("Players", player).putExtra("new", true);
        AddEditDutyActivity activity = open(intent);
        ((TextView) activity.findViewById(R.id.subject_edit_text)).setText("Call Avery");
        save(activity);
        TestSupport.waitFor(activity::isFinishing);

        JSONObject duty = saved(server, "Call Avery").get(0);
        assertEquals("102", duty.getJSONArray("Players").getJSONObject(0).getString("PlayerID"));
        assertEquals("R", duty.getJSONArray("Players").getJSONObject(0).getString("PlayerType"));
        // Untouched choices take their defaults: no repeat "-1", Both "-1", urgency "V", no
        // reminder with MessageID "0", and all three staff assigned.
        assertEquals("-1", duty.getString("Repeat"));
        assertEquals("-1", duty.getString("DutyType"));
        assertEquals("V", duty.getString("Urgency"));
        assertEquals("0", duty.getString("MessageID"));
        assertEquals(3, duty.getJSONArray("Assignments").length());

        // The detail screen loads the saved duty by its id. Its profile link names the tagged
        // player.
        DutyDetailActivity detail = Robolectric.buildActivity(DutyDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DutyDetailActivity.class).putExtra("dutyID", duty.getString("DutyID"))).setup().get();
        TestSupport.waitFor(() -> ((TextView) detail.findViewById(R.id.subject_text_view)).length() > 0);
        assertEquals("Go to Avery Brooks's Profile", ((TextView) detail.findViewById(R.id.profile_link)).getText().toString());
    }

    @Test
    public void anEditedDutyKeepsItsRepeatAndTakesTheNewPlace() throws JSONException {
        // Seed duty "4" is the weekly staff meeting in the film room, repeating until 01/04/2027.
        Intent byId = new Intent(RuntimeEnvironment.getApplication(), DutyDetailActivity.class).putExtra("dutyID", "4");
        ActivityController<DutyDetailActivity> detailController = Robolectric.buildActivity(DutyDetailActivity.class, byId).setup();
        DutyDetailActivity detail = detailController.get();
        TestSupport.waitFor(() -> ((TextView) detail.findViewById(R.id.subject_text_view)).length() > 0);
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.edit_duty));
        // The edit menu only starts an intent; it is captured here and opened as the form.
        Intent intent = shadowOf(detail).getNextStartedActivity();

        AddEditDutyActivity activity = open(intent);
        assertEquals("Edit Duty", activity.getTitle().toString());
        assertEquals("Staff meeting", text(activity, R.id.subject_edit_text));
        assertEquals("Weekly", text(activity, R.id.repeat_text_view));
        assertEquals("Both", text(activity, R.id.display_in_text_view));
        assertEquals("All", text(activity, R.id.assign_to_text_view));
        assertEquals("Weekly staff meeting in the film room.", text(activity, R.id.message_edit_text));
        // The reminder row is hidden when editing; the other tests show it for new duties.
        assertEquals(View.GONE, activity.findViewById(R.id.email_reminder_view).getVisibility());

        ((TextView) activity.findViewById(R.id.subject_edit_text)).setText("Staff meeting (film room 2)");
        row(activity, "6");
        // Calendar Page, entry 2, is stored as DutyType "1".
        pick(activity, 2); // Calendar Page
        save(activity);
        TestSupport.waitFor(activity::isFinishing);

        JSONObject duty = DutyDetailActivityTest.duty(server, "4");
        assertEquals("Staff meeting (film room 2)", duty.getString("Subject"));
        assertEquals("4", duty.getString("Repeat"));
        assertEquals("1", duty.getString("DutyType"));
        // Only the subject and place were changed, so the start and the until keep their stored
        // values, and the weekly repeat keeps Repeat "4".
        assertEquals("2026-12-21 10:00:00", duty.getString("DutyStartDate"));
        assertEquals("2027-01-04 11:00:00", duty.getString("Until"));
        assertEquals(3, duty.getJSONArray("Assignments").length());

        // Back on the detail, it is read again.
        detailController.pause().resume();
        // The pause and resume make the detail request the duty again. Waiting for the new subject
        // proves the reload happened.
        TestSupport.waitFor(() -> ((TextView) detail.findViewById(R.id.subject_text_view)).getText().toString().equals("Staff meeting (film room 2)"));
        // The detail shows Until in MM/dd/yyyy form.
        assertEquals("Repeats weekly until 01/04/2027", ((TextView) detail.findViewById(R.id.repeat_text_view)).getText().toString());

        // Edited again, the form shows the saved place.
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.edit_duty));
        // A second form built from the new intent; form now points to it.
        AddEditDutyActivity again = open(shadowOf(detail).getNextStartedActivity());
        assertEquals("Calendar Page", text(again, R.id.display_in_text_view));
        assertEquals("Weekly", text(again, R.id.repeat_text_view));
    }

    private static Intent newDutyOn(String date) {
        // The date is written MM/dd/yyyy hh:mm a, as the first form expects it.
        return new Intent(RuntimeEnvironment.getApplication(), AddEditDutyActivity.class).putExtra("new", true).putExtra("date", date);
    }

    /** Turns the screen: the form is made again, and waits for the staff members anew. */
    private AddEditDutyActivity turn() {
        // recreate destroys the activity and builds a new one from its saved state. The new
        // instance asks for the staff again, so it has to be waited for.
        return awaitStaff(form.recreate().get());
    }

    private static AddEditDutyActivity awaitStaff(AddEditDutyActivity activity) {
        TestSupport.waitFor(() -> text(activity, R.id.assign_to_text_view).length() > 0);
        return activity;
    }

    @Test
    public void aFormStartedWithoutExtrasIsANewDuty() {
        // With neither "new" nor a date, the form still acts as a new duty with all staff
        // assigned.
        AddEditDutyActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), AddEditDutyActivity.class));
        assertEquals("New Duty", activity.getTitle().toString());
        assertEquals("All", text(activity, R.id.assign_to_text_view));
    }

    @Test
    public void turningTheScreenBeforeTheStaffHaveComeKeepsTheForm() {
        synchronized (server) { // the staff list can't come yet
            // Both setup and recreate run while the lock is held, so the first instance is
            // destroyed with its staff request still unanswered. The form rebuilt from saved state
            // must still come up as a new duty.
            form = Robolectric.buildActivity(AddEditDutyActivity.class, newDutyOn("12/20/2026 09:00 AM")).setup().recreate();
        }
        AddEditDutyActivity activity = awaitStaff(form.get());
        assertEquals("New Duty", activity.getTitle().toString());
        // December 20, 2026 falls on a Sunday, and the start keeps the date extra after the turn.
        assertEquals("Sun, Dec 20 2026 09:00 AM", text(activity, R.id.start_date_text_view));
    }

    @Test
    public void aTimeChosenAfterTurningTheScreenIsTheOneTaken() {
        AddEditDutyActivity activity = open(newDutyOn("12/20/2026 09:00 AM"));
        // The start picker is opened before the turn. After the turn, the picker restored into the
        // new activity is the one used.
        row(activity, "1");
        activity = turn();
        Calendar day = Calendar.getInstance();
        day.set(2026, Calendar.DECEMBER, 21);
        pickDate(activity, day, 3, 15, "pm");
        confirm(activity, "CalendarFragment");
        // The chosen 3:15 pm lands in the new activity's start field, not in the destroyed one's.
        assertEquals("Mon, Dec 21 2026 03:15 PM", text(activity, R.id.start_date_text_view));
    }

    @Test
    public void theUrgencyPickerOpenWhileTheScreenTurnsStillPicks() throws JSONException {
        AddEditDutyActivity activity = open(newDutyOn("12/20/2026 09:00 AM"));
        row(activity, "0");
        // The urgency picker was open during the turn. Its pick after the turn must reach the new
        // form.
        activity = turn();
        pick(activity, 2); // black: low urgency
        ((TextView) activity.findViewById(R.id.subject_edit_text)).setText("Order new cones");
        save(activity);
        TestSupport.waitFor(activity::isFinishing);
        assertEquals("L", saved(server, "Order new cones").get(0).getString("Urgency"));
    }

    @Test
    public void aNewDutyFromAProfileKeepsItsPlayerAndReminderWhenTheScreenTurns() throws JSONException {
        Player player = new Player("555.020.0011", "2027", "Avery Brooks", "Lakeside High", "avery.brooks@school.example", "WR", "null", "2", "102", "R");
        AddEditDutyActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), AddEditDutyActivity.class).putExtra("Players", player).putExtra("new", true));
        ((Switch) activity.findViewById(R.id.email_reminder_switch)).performClick();
        // The reminder switch was turned on before this turn.
        activity = turn();
        // The reminder row stays visible, and the player stays tagged, across the turn.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.email_reminder_view).getVisibility());
        ((TextView) activity.findViewById(R.id.subject_edit_text)).setText("Call Avery");
        save(activity);
        TestSupport.waitFor(activity::isFinishing);
        JSONObject duty = saved(server, "Call Avery").get(0);
        assertEquals("102", duty.getJSONArray("Players").getJSONObject(0).getString("PlayerID"));
        // The reminder chosen before the turn is still saved, so MessageID is not "0".
        assertNotEquals("0", duty.getString("MessageID"));
    }
}
