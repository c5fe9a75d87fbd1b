/*
 * Robolectric tests that drive the note editor from two entry points: a profile's "Note" option,
 * or an intent that carries a list of players. The helpers follow a fixed order. First the editor
 * is built and made visible. Then a tagged form row is tapped to add a picker fragment at the
 * content root. The main looper is idled so that fragment commits, and only then is the picker
 * acted on. Saving goes through the options-menu handler. Results are read back from the server
 * returned by the sign-in in setUp, and from other screens through helpers in
 * NoteDetailActivityTest and PhoneCallActivityTest.
 */
package com.altarex.present.activities;

import static com.altarex.present.activities.NoteDetailActivityTest.ids;
import static com.altarex.present.activities.NoteDetailActivityTest.openActivityTab;
import static com.altarex.present.activities.NoteDetailActivityTest.openProfile;
import static com.altarex.present.activities.NoteDetailActivityTest.text;
import static com.altarex.present.activities.PhoneCallActivityTest.lastNote;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import hirondelle.date4j.DateTime;
import webservice.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AddEditNoteActivityTest {

    /**
     * Server for the signed-in coach; each test reads the notes it stores through this field.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        // Runs before every test, so each one starts signed in with a fresh server.
        server = TestSupport.signIn("coach");
    }

    /** A new note for these recruits, as PlayersActivity.bulkNote opens it. */
    private static AddEditNoteActivity newNote(String... ids) {
        // Each id becomes a Player of type "R", so every recipient here is a recruit.
        ArrayList<Player> players = new ArrayList<>();
        for (String id : ids) {
            players.add(new Player(id, "R"));
        }
        // Sets the "new" flag to true and passes the players as a parcelable list under "Players".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddEditNoteActivity.class)
                .putExtra("new", true).putParcelableArrayListExtra("Players", players);
        // setup() runs create, start and resume. visible() attaches the window, so the clicks and
        // layout used below reach real views.
        return Robolectric.buildActivity(AddEditNoteActivity.class, intent).setup().visible().get();
    }

    /** Taps the row of the form tagged so (0 type, 1 start, 2 end, 3 number called, 4 called from). */
    private static Fragment openPicker(AddEditNoteActivity editor, String tag) {
        // The row is found by its view tag under the content root, and it is clicked like a user
        // tap.
        editor.findViewById(android.R.id.content).findViewWithTag(tag).performClick();
        // The picker's fragment transaction is only committed once the looper idles; looking it up
        // before this finds nothing.
        shadowOf(Looper.getMainLooper()).idle();
        // Pickers go on the framework fragment manager at the content root. The calendar widget
        // inside one of them lives on the support manager.
        Fragment picker = editor.getFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(picker.isAdded());
        return picker;
    }

    /** Picks a note type from the type list. */
    private static void pickType(AddEditNoteActivity editor, String type) {
        NoteTypeListFragment types = (NoteTypeListFragment) openPicker(editor, "0");
        ListView list = types.getView().findViewById(android.R.id.list);
        // The position comes from the fragment's fetched type names. A name that is not in that
        // list gives -1, and building its view fails.
        int position = types.mFetchedData.indexOf(type);
        // The row's view is built by the list's own adapter, and its position doubles as its id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void save(AddEditNoteActivity editor, String message) {
        ((EditText) editor.findViewById(R.id.message_edit_text)).setText(message);
        // Calls the menu handler directly with a RoboMenuItem, so no options menu has to be
        // inflated first.
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.save_note));
    }

    private static String alert() {
        // Reads the latest dialog as an androidx AlertDialog; its body text lives in the framework
        // message view.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void aNoteFromTheProfileWithItsTypeAndDayIsSavedAndShowsInTheActivityTab() throws JSONException {
        ProfileActivity profile = openProfile("101", "R");
        LinearLayout plusOptions = profile.findViewById(R.id.plus_options);
        // Clicks every TextView child of the plus menu whose text is exactly "Note".
        for (int i = 0; i < plusOptions.getChildCount(); i++) {
            View option = plusOptions.getChildAt(i);
            if (option instanceof TextView && ((TextView) option).getText().toString().equals("Note")) {
                option.performClick();
            }
        }
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(AddEditNoteActivity.class.getName(), next.getComponent().getClassName());
        AddEditNoteActivity editor = Robolectric.buildActivity(AddEditNoteActivity.class, next).setup().visible().get();
        assertEquals("New Note", editor.getTitle().toString());
        // A new note starts with the General type.
        assertEquals("General", text(editor, R.id.note_type_text_view));

        pickType(editor, "Evaluation");
        assertEquals("Evaluation", text(editor, R.id.note_type_text_view));
        // Once a type is picked, the type picker must be gone: either nothing sits at the content
        // root, or what sits there is no longer added.
        assertFalse(editor.getFragmentManager().findFragmentById(android.R.id.content) != null
                && editor.getFragmentManager().findFragmentById(android.R.id.content).isAdded());

        // The start moves to the 1st of this month, at the time it showed.
        Fragment calendar = openPicker(editor, "1");
        // The calendar is looked up on the support fragment manager inside the picker, not on the
        // framework manager that holds the picker.
        AltaRexCaldroidFragment caldroid = (AltaRexCaldroidFragment) editor.getSupportFragmentManager().findFragmentById(R.id.calendar_relative_view);
        DateGridFragment page = null;
        // A month page is recognised by its grid cell at index 15. The last page whose cell is in
        // the month the calendar shows is kept.
        for (DateGridFragment shown : caldroid.getFragments()) {
            if (shown.getGridAdapter().getDatetimeList().get(15).getMonth() == caldroid.getMonth()) {
                page = shown;
            }
        }
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // DateTime months count from 1 and Calendar months from 0, so January (Calendar.MONTH 0)
        // becomes month 1.
        DateTime wanted = new DateTime(first.get(Calendar.YEAR), first.get(Calendar.MONTH) + 1, 1, 0, 0, 0, 0);
        int position = 0;
        // Walks the page's cells until it reaches the 1st of the month, skipping any cells carried
        // in from the month before.
        while (!page.getGridAdapter().getDatetimeList().get(position).isSameDayAs(wanted)) {
            position++;
        }
        GridView grid = page.getGridView();
        grid.performItemClick(page.getGridAdapter().getView(position, null, grid), position, position);
        // The grid asks the screen for the picked day: its cell is the one marked.
        View cell = page.getGridAdapter().getView(position, null, grid);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.orange_circle).getVisibility());
        // Confirming closes the picker and writes the day into the start field; the idle lets that
        // commit.
        calendar.getView().findViewById(R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The start field is compared on its day prefix only, in US format, because the time the
        // field showed is kept.
        String day = new SimpleDateFormat("EEE, MMM dd yyyy", Locale.US).format(first.getTime());
        assertTrue(text(editor, R.id.start_date_text_view).startsWith(day));

        save(editor, "Footwork has improved a lot.");
        // Saving ends the activity once the server has answered.
        TestSupport.waitFor(editor::isFinishing);
        assertEquals("Nice Save!", ShadowToast.getTextOfLatestToast());
        JSONObject saved = lastNote(server);
        // The server stores the Evaluation type as the code "V".
        assertEquals("V", saved.getString("commentType"));
        // The server keeps the start date in MM/dd/yyyy form.
        assertTrue(saved.getString("startDate").startsWith(new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(first.getTime())));
        // Rows in the profile's activity tab are identified as type code, a dash, then the
        // CommentID.
        assertTrue(ids(openActivityTab(profile)).contains("V-" + saved.getString("CommentID")));
    }

    @Test
    public void aNoteForThePlayersSelectedInTheListGoesToEachOfThem() throws JSONException {
        // A note opened for two players.
        AddEditNoteActivity editor = newNote("101", "102");
        save(editor, "Both at the camp on Saturday.");
        TestSupport.waitFor(editor::isFinishing);
        // The note is stored once, with one Recipients entry per player, in the order the players
        // were passed.
        JSONArray recipients = lastNote(server).getJSONArray("Recipients");
        assertEquals(2, recipients.length());
        assertEquals(Arrays.asList("101", "102"), Arrays.asList(recipients.getJSONObject(0).getString("ReceiverID"), recipients.getJSONObject(1).getString("ReceiverID")));
        // The second player's profile shows the note under the code "Y".
        assertTrue(ids(openActivityTab(openProfile("102", "R"))).contains("Y-" + lastNote(server).getString("CommentID")));
    }

    @Test
    public void anOutgoingCallToARecruitTheRulesForbidShowsTheWarningAndIsSavedAsBreakingThem() throws JSONException {
        // Player "103" is the one the rules check flags.
        AddEditNoteActivity editor = newNote("103");
        // The warning stays hidden until a call type is chosen.
        assertEquals(View.GONE, editor.findViewById(R.id.warning_relative_layout).getVisibility());
        pickType(editor, "Outgoing Call");
        TestSupport.waitFor(() -> editor.findViewById(R.id.warning_relative_layout).getVisibility() == View.VISIBLE);
        // The warning text shown on screen is the one that is later stored on the recipient.
        assertEquals("Class of 2028 recruits may not be called until June 15 after their sophomore year.", text(editor, R.id.warning_text_view));

        save(editor, "Quick hello.");
        TestSupport.waitFor(editor::isFinishing);
        // The note is still saved; the recipient entry carries the rules message alongside it.
        assertEquals("Class of 2028 recruits may not be called until June 15 after their sophomore year.",
                lastNote(server).getJSONArray("Recipients").getJSONObject(0).getString("RulesMessage"));
    }

    @Test
    public void aCallIsCheckedForTheDayItTookPlace() {
        AddEditNoteActivity editor = newNote("101");
        pickType(editor, "Outgoing Call");
        // The check's "Please wait" is gone once its answer is in.
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, editor.findViewById(R.id.warning_relative_layout).getVisibility());

        // A day in the dead period, as the start picker shows it.
        ((TextView) editor.findViewById(R.id.start_date_text_view)).setText("Sun, Jul 15 2040 10:00 AM");
        pickType(editor, "Outgoing Call");
        TestSupport.waitFor(() -> editor.findViewById(R.id.warning_relative_layout).getVisibility() == View.VISIBLE);
        assertEquals("Dead period from 07/01/2040 to 07/31/2040: no recruiting calls.", text(editor, R.id.warning_text_view));
        // The warning goes with the call type.
        pickType(editor, "General");
        assertEquals(View.GONE, editor.findViewById(R.id.warning_relative_layout).getVisibility());
    }

    @Test
    public void aNoteNeedsTextAndAStartNotAfterItsEnd() {
        AddEditNoteActivity editor = newNote("101");
        // Counts the stored notes first, so the end of the test can show that neither rejected
        // save added one.
        int notes = server.data.optJSONArray("notes").length();
        // An empty message is refused with an alert, before any date check.
        save(editor, "");
        assertEquals("Please enter a note", alert());

        ((TextView) editor.findViewById(R.id.start_date_text_view)).setText("Sun, Jul 15 2040 10:00 AM");
        save(editor, "Too late.");
        assertEquals("End date should be after the start date", alert());
        // A refused save leaves the editor open.
        assertFalse(editor.isFinishing());
        assertEquals(notes, server.data.optJSONArray("notes").length());
    }

    @Test
    public void aTimeChangedInTheStartPickerAfterTheScreenTurnsReadsInFull() {
        // The same intent that newNote builds, kept in a controller so the activity can be
        // recreated.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddEditNoteActivity.class).putExtra("new", true)
                .putParcelableArrayListExtra("Players", new ArrayList<>(Arrays.asList(new Player("101", "R"))));
        org.robolectric.android.controller.ActivityController<AddEditNoteActivity> controller = Robolectric.buildActivity(AddEditNoteActivity.class, intent).setup().visible();
        // Opens the start picker, then recreates the activity as a screen turn would.
        openPicker(controller.get(), "1");
        // The recreated activity has its own picker, found by its "CalendarFragment" tag; the old
        // views are not reused.
        View picker = controller.recreate().get().getFragmentManager().findFragmentByTag("CalendarFragment").getView();
        TestSupport.waitFor(() -> true);
        ((android.widget.Spinner) picker.findViewById(R.id.hour_spinner)).setSelection(2);
        // Measuring and laying out the recreated picker gives the spinner the pass it needs to
        // report its new selection.
        picker.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        picker.layout(0, 0, 1080, 1920);
        TestSupport.waitFor(() -> true);
        // The time field joins hour, minute and meridiem with fixed spacing. The minute and
        // meridiem are read from their spinners, so only the hour is pinned.
        assertEquals("03  :  " + ((android.widget.Spinner) picker.findViewById(R.id.minute_spinner)).getSelectedItem() + "  "
                + ((android.widget.Spinner) picker.findViewById(R.id.meridiem_spinner)).getSelectedItem(),
                ((TextView) picker.findViewById(R.id.time_entry_text_view)).getText().toString());
    }
}
