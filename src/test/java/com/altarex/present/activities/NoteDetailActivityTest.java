/*
 * Robolectric tests of the note detail screen, following the path a user takes to reach it.
 * ProfileActivity's activity tab lists interaction rows, and tapping one starts
 * NoteDetailActivity; from there, Delete returns to the tab and the edit action leads on to
 * AddEditNoteActivity. setUp signs in and keeps the server whose data JSON answers the screens'
 * requests. Tests edit that JSON to shape what a screen loads, and read it back to check what a
 * save or delete sent. Loading is asynchronous, so each step that needs an answer goes through
 * TestSupport.waitFor. PhoneCallActivityTest also imports openProfile and text.
 */
package com.altarex.present.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.altarex.present.R;
import com.altarex.present.TestSupport;
import com.altarex.present.fragment.InteractionFragment;
import com.altarex.present.models.Interaction;
import com.altarex.present.models.Note;
import com.altarex.present.models.Player;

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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import webservice.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NoteDetailActivityTest {

    /**
     * Kept from setUp so tests can read and change server.data, and lock it to hold answers back.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        // Runs before every test; the returned server is what that test's screens talk to, and
        // what note() and the synchronized blocks use.
        server = TestSupport.signIn("coach");
    }

    /** A player's profile, once its priority tab is shown. */
    static ProfileActivity openProfile(String id, String type) {
        // The ID and TYPE extras pick the player; the tests pass type R.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("ID", id).putExtra("TYPE", type);
        // setup() drives create, start and resume, and visible() attaches the window so views can
        // be clicked and measured.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().visible().get();
        // Waits until a fragment fills fragment_container; the nav buttons are used only after
        // that.
        TestSupport.waitFor(() -> profile.getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null);
        return profile;
    }

    /** Opens the profile's activity tab and returns its rows. */
    static List<Interaction> openActivityTab(ProfileActivity profile) {
        // Remembered so the wait below can tell the new tab from the fragment already shown.
        Fragment before = profile.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        profile.findViewById(R.id.activityButtonTextNav).performClick();
        // The tab counts as open only when a different fragment is an InteractionFragment whose
        // view exists. The identity check keeps the wait from passing on the old fragment.
        TestSupport.waitFor(() -> {
            Fragment shown = profile.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            return shown != before && shown instanceof InteractionFragment && shown.getView() != null;
        });
        // Returns the fragment's interaction list, the same list tapRow indexes into.
        return ((InteractionFragment) profile.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).getInteractions();
    }

    /** The rows as "<CommentType>-<ID>": the ids of notes, texts, emails and duties may be alike. */
    static List<String> ids(List<Interaction> rows) {
        List<String> ids = new ArrayList<>();
        for (Interaction row : rows) {
            // Example: a row of type C with ID 8001 becomes C-8001.
            ids.add(row.getCommentType() + "-" + row.getID());
        }
        return ids;
    }

    /** Taps a row ("<CommentType>-<ID>") of the activity tab shown and returns the screen it starts. */
    static Intent tapRow(ProfileActivity profile, String id) {
        InteractionFragment tab = (InteractionFragment) profile.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        RecyclerView recycler = tab.getView().findViewById(R.id.recycler);
        // RecyclerView creates and places its row views only during layout. An exact 1080 by 8000
        // pixel pass gives it room for every test row at once, so a child's index matches the
        // row's position in the list.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 8000);
        // indexOf gives -1 for an id that is not listed, and getChildAt(-1) returns null, so
        // row.getLeft() below then throws.
        View row = recycler.getChildAt(ids(tab.getInteractions()).indexOf(id));
        // The touch point is 20 px in from the row's left edge and halfway down. For example, a
        // row at top 300 with height 120 is tapped at y = 360.
        float x = row.getLeft() + 20;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A DOWN then an UP at the same point 50 ms apart form a tap, which the recycler passes to
        // the row under it.
        recycler.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        recycler.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The shadow records started activities instead of launching them; this takes the next
        // one, or null if the tap started nothing.
        return shadowOf(profile).getNextStartedActivity();
    }

    /** The view showing this text (a button with no id). */
    static View viewWithText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the given text, ignoring case, so
        // the first of several matches is returned.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Throws IndexOutOfBoundsException when no view shows the text.
        return found.get(0);
    }

    static String text(Activity activity, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if no
        // view has the id.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The detail as InteractionFragment opens it, once the note has come. */
    private ActivityController<NoteDetailActivity> openNote(String playerId, String noteId, String type) {
        // These are the extras the activity tab sends: the player, the note's CommentID and its
        // comment type, such as C or Y.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoteDetailActivity.class)
                .putExtra("player", new Player(playerId, "R")).putExtra("noteID", noteId).putExtra("noteType", type);
        ActivityController<NoteDetailActivity> controller = Robolectric.buildActivity(NoteDetailActivity.class, intent).setup().visible();
        // The type label stays empty until a note is shown. A note that is gone keeps it empty, so
        // this wait is only for notes that exist.
        TestSupport.waitFor(() -> text(controller.get(), R.id.note_type_text_view).length() > 0);
        return controller;
    }

    /**
     * Finds the server's note by CommentID and returns that same JSONObject, so put() on it
     * changes what the next request sees; returns null when no note has the id.
     */
    private JSONObject note(String id) throws JSONException {
        JSONArray notes = server.data.getJSONArray("notes");
        for (int i = 0; i < notes.length(); i++) {
            if (notes.getJSONObject(i).getString("CommentID").equals(id)) {
                return notes.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void aNoteOpenedFromTheActivityTabShowsAndDeleteTakesItOffTheTab() {
        // Player 101 has note 8001 on its activity tab.
        ProfileActivity profile = openProfile("101", "R");
        assertTrue(ids(openActivityTab(profile)).contains("C-8001"));
        Intent next = tapRow(profile, "C-8001");
        // The tap must start the detail screen. The started intent is then used as it is, so the
        // extras are exactly those the tab sent.
        assertEquals(NoteDetailActivity.class.getName(), next.getComponent().getClassName());

        NoteDetailActivity detail = Robolectric.buildActivity(NoteDetailActivity.class, next).setup().visible().get();
        TestSupport.waitFor(() -> text(detail, R.id.note_type_text_view).length() > 0);
        assertEquals("Outgoing Call", text(detail, R.id.note_type_text_view));
        assertEquals("Created by Pat Morgan", text(detail, R.id.created_by_text_view));
        assertEquals("12/01/26 at 06:30 pm", text(detail, R.id.start_date_text_view));
        assertEquals("Number Called 555.020.0001", text(detail, R.id.number_called_text_view));
        assertEquals("Called From 555.010.2000", text(detail, R.id.called_from_text_view));
        assertEquals("Talked about the official visit weekend. Parents will come along.", text(detail, R.id.message_text_view));
        // A note that broke no rule keeps the violation section hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.violation_layout).getVisibility());

        viewWithText(detail, "Delete").performClick();
        // The delete is asynchronous, so the test waits for the detail to finish before reopening
        // the tab, which fetches the rows again.
        TestSupport.waitFor(detail::isFinishing);
        assertFalse(ids(openActivityTab(profile)).contains("C-8001"));
    }

    @Test
    public void theRuleANoteBrokeIsShownAsItsViolation() {
        // Note 8003 on player 103 is the one that breaks a calling rule.
        NoteDetailActivity detail = openNote("103", "8003", "C").get();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.violation_layout).getVisibility());
        assertEquals("Class of 2028 recruits may not be called until June 15 after their sophomore year.", text(detail, R.id.violation_text_view));
    }

    @Test
    public void aNoteWithoutNumbersHidesThem() {
        // Note 8002 is of type Y and carries no phone numbers, so both number lines are hidden.
        NoteDetailActivity detail = openNote("101", "8002", "Y").get();
        assertEquals("General", text(detail, R.id.note_type_text_view));
        assertEquals("Created by Sam Lee", text(detail, R.id.created_by_text_view));
        assertEquals(View.GONE, detail.findViewById(R.id.number_called_text_view).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.called_from_text_view).getVisibility());
    }

    @Test
    public void theStartDateIsReformattedInEitherFormatAndOtherwiseShownAsSent() throws JSONException {
        // Worked example: 2026-12-02T09:05:00 is shown as 12/02/26 at 09:05 am, the same form as
        // the seeded 12/01/26 at 06:30 pm.
        note("8001").put("startDate", "2026-12-02T09:05:00");
        assertEquals("12/02/26 at 09:05 am", text(openNote("101", "8001", "C").get(), R.id.start_date_text_view));
        // A date in no known format is shown as sent but lower-cased: Early December becomes early
        // december. Each openNote builds a new activity, so each fetch sees the edit.
        note("8001").put("startDate", "Early December");
        assertEquals("early december", text(openNote("101", "8001", "C").get(), R.id.start_date_text_view));
    }

    @Test
    public void deletingANoteOfSeveralPlayersTakesItOffThisPlayerOnly() throws JSONException {
        // Note 8002 has two recipients, players 101 and 102, and is opened here from 101.
        NoteDetailActivity detail = openNote("101", "8002", "Y").get();
        viewWithText(detail, "Delete").performClick();
        TestSupport.waitFor(detail::isFinishing);
        // Only 101 leaves the note's Recipients; the note itself stays on the server with 102.
        JSONArray recipients = note("8002").getJSONArray("Recipients");
        assertEquals(1, recipients.length());
        assertEquals("102", recipients.getJSONObject(0).getString("ReceiverID"));
        // The two profiles' tabs confirm it: the note is gone for 101 and still listed for 102.
        assertFalse(ids(openActivityTab(openProfile("101", "R"))).contains("Y-8002"));
        assertTrue(ids(openActivityTab(openProfile("102", "R"))).contains("Y-8002"));
    }

    @Test
    public void aNoteThatIsGoneShowsTheServiceMessage() {
        // 8999 matches no note on the server.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoteDetailActivity.class)
                .putExtra("player", new Player("101", "R")).putExtra("noteID", "8999").putExtra("noteType", "C");
        NoteDetailActivity detail = Robolectric.buildActivity(NoteDetailActivity.class, intent).setup().visible().get();
        // The service's message arrives as a toast, and the fields stay empty.
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("This note no longer exists", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(detail, R.id.note_type_text_view));
    }

    @Test
    public void theEditActionSavesThroughTheEditorAndTheDetailShowsTheChange() throws JSONException {
        ActivityController<NoteDetailActivity> controller = openNote("101", "8001", "C");
        NoteDetailActivity detail = controller.get();
        // The edit action is chosen directly with a RoboMenuItem carrying the edit_note id.
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.edit_note));
        Intent edit = shadowOf(detail).getNextStartedActivity();
        assertEquals(AddEditNoteActivity.class.getName(), edit.getComponent().getClassName());
        // The default of true makes this fail if the extra is missing; edit must send new=false.
        assertFalse(edit.getBooleanExtra("new", true));
        // The editor receives the loaded note as a Serializable extra.
        assertEquals("8001", ((Note) edit.getSerializableExtra("Note")).getNoteID());

        AddEditNoteActivity editor = Robolectric.buildActivity(AddEditNoteActivity.class, edit).setup().visible().get();
        // With new=false the editor is titled Edit Note and starts from the note's message.
        assertEquals("Edit Note", editor.getTitle().toString());
        EditText message = editor.findViewById(R.id.message_edit_text);
        assertEquals("Talked about the official visit weekend. Parents will come along.", message.getText().toString());
        message.setText("Visit moved to the 12th.");
        // Saving is asynchronous and ends with the editor finishing and a toast.
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.save_note));
        TestSupport.waitFor(editor::isFinishing);
        assertEquals("Nice Save!", ShadowToast.getTextOfLatestToast());
        // The edited note still has its single recipient after the save.
        assertEquals(1, note("8001").getJSONArray("Recipients").length());

        // Pausing and resuming the same detail makes it load the note again. The new message then
        // shows, while the other fields keep their values.
        controller.pause().resume();
        TestSupport.waitFor(() -> text(detail, R.id.message_text_view).equals("Visit moved to the 12th."));
        assertEquals("Outgoing Call", text(detail, R.id.note_type_text_view));
        assertEquals("12/01/26 at 06:30 pm", text(detail, R.id.start_date_text_view));
        assertEquals("Number Called 555.020.0001", text(detail, R.id.number_called_text_view));
    }

    @Test
    public void aNoteWithRecipientsReachesTheEditorWhole() throws JSONException {
        NoteDetailActivity detail = openNote("101", "8001", "C").get();
        // mNote is set directly to give the note a JSON recipient list before it goes to the
        // editor.
        detail.mNote.setRecipients(new JSONArray("[{\"ReceiverID\":\"101\",\"ReceiverType\":\"R\"}]"));
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.edit_note));
        Intent edit = shadowOf(detail).getNextStartedActivity();
        // The extras are parcelled on their way to the next screen.
        Parcel parcel = Parcel.obtain();
        // A round trip through a Parcel makes the Note really serialize, as it would between
        // activities, instead of handing over the same object.
        edit.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        // Without the app's class loader, the unparcelled extras cannot resolve the Note class.
        received.setExtrasClassLoader(Note.class.getClassLoader());
        Note note = (Note) received.getSerializableExtra("Note");
        assertEquals("8001", note.getNoteID());
        // The recipients must come through serialization unchanged, compared as JSON text.
        assertEquals("[{\"ReceiverID\":\"101\",\"ReceiverType\":\"R\"}]", note.getRecipients().toString());
    }

    /** The detail as InteractionFragment opens it, before the note has come. */
    private static NoteDetailActivity startNote(String playerId, String noteId, String type) {
        // Uses the same extras as openNote, but returns at once without waiting for the note.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoteDetailActivity.class)
                .putExtra("player", new Player(playerId, "R")).putExtra("noteID", noteId).putExtra("noteType", type);
        return Robolectric.buildActivity(NoteDetailActivity.class, intent).setup().visible().get();
    }

    @Test
    public void editTappedBeforeTheNoteHasComeWaitsForIt() {
        NoteDetailActivity detail;
        synchronized (server) { // the note can't come yet
            detail = startNote("101", "8001", "C");
            // Both the start and the edit tap happen while the lock is held, so the tap comes
            // before the note.
            detail.onOptionsItemSelected(new RoboMenuItem(R.id.edit_note));
        }
        // An edit tapped too early starts nothing; it has to be tapped again once the note is
        // shown.
        assertNull(shadowOf(detail).getNextStartedActivity());
        TestSupport.waitFor(() -> text(detail, R.id.note_type_text_view).length() > 0);
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.edit_note));
        assertEquals("8001", ((Note) shadowOf(detail).getNextStartedActivity().getSerializableExtra("Note")).getNoteID());
    }

    @Test
    public void deleteTappedBeforeTheNoteHasComeDeletesIt() throws JSONException {
        NoteDetailActivity detail;
        // Delete is tapped while the note cannot yet arrive.
        synchronized (server) {
            detail = startNote("101", "8002", "Y");
            viewWithText(detail, "Delete").performClick();
        }
        // Unlike edit, an early delete is not dropped. The detail still finishes, and player 101
        // is removed from note 8002, leaving 102 first.
        TestSupport.waitFor(detail::isFinishing);
        assertEquals("102", note("8002").getJSONArray("Recipients").getJSONObject(0).getString("ReceiverID"));
    }
}
