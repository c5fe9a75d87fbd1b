/*
 * Robolectric tests of the phone call screen, which shows a player's numbers, the date of the last
 * outgoing call and any calling rule the player breaks. Tapping a number opens
 * AddEditNoteActivity, which places the call and records it as a note. The first test follows that
 * path from ProfileActivity through the call screen and the editor, then checks the note the
 * server saved. The others check the rule warning for a recruit, and that a roster player gets
 * none. setUp signs in and keeps the server whose data JSON the tests read and change directly;
 * loading is awaited with TestSupport.waitFor.
 */
package com.altarex.present.activities;

import static com.altarex.present.activities.NoteDetailActivityTest.openProfile;
import static com.altarex.present.activities.NoteDetailActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.altarex.present.R;
import com.altarex.present.TestSupport;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import webservice.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PhoneCallActivityTest {

    private StandInServer server;

    @Before
    public void setUp() {
        server = TestSupport.signIn("coach");
    }

    /**
     * Returns the last entry of the server's notes array, where a note saved by the test is looked
     * for. Throws JSONException when the array is empty.
     */
    static JSONObject lastNote(StandInServer server) throws JSONException {
        JSONArray notes = server.data.getJSONArray("notes");
        return notes.getJSONObject(notes.length() - 1);
    }

    @Test
    public void aCallToAListedNumberIsPlacedAndItsNoteSaved() throws JSONException {
        ProfileActivity profile = openProfile("101", "R");
        profile.findViewById(R.id.new_phone_call).performClick();
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(PhoneCallActivity.class.getName(), next.getComponent().getClassName());

        PhoneCallActivity call = Robolectric.buildActivity(PhoneCallActivity.class, next).setup().visible().get();
        // Waiting for the last-call section to become visible means the numbers and the date below
        // are checked after loading.
        TestSupport.waitFor(() -> call.findViewById(R.id.last_call_date_relative_layout).getVisibility() == View.VISIBLE);
        // Player 101 breaks no rule, so the warning stays hidden.
        assertEquals(View.GONE, call.findViewById(R.id.warning_relative_layout).getVisibility());
        assertEquals("555.020.0001", text(call, R.id.cell_number_text_view));
        assertEquals("555.020.0002", text(call, R.id.contact_number_text_view));
        assertEquals("555.020.0003", text(call, R.id.mother_number_text_view));
        assertEquals("555.020.0004", text(call, R.id.father_number_text_view));
        // The call screen writes the date as MM/dd/yyyy hh:mm a, a longer form than the note
        // detail's.
        assertEquals("Last Outgoing Call: 12/01/2026 06:30 PM", text(call, R.id.last_call_date));

        // Tapping the mother's number hands that number to the note editor, along with
        // phoneCall=true.
        call.findViewById(R.id.mother_number_layout).performClick();
        Intent note = shadowOf(call).getNextStartedActivity();
        assertEquals(AddEditNoteActivity.class.getName(), note.getComponent().getClassName());
        assertEquals("555.020.0003", note.getStringExtra("numberToCall"));
        assertTrue(note.getBooleanExtra("phoneCall", false));

        // Granted before the editor is built, because the editor starts the CALL intent while it
        // is being set up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CALL_PHONE", "android.permission.READ_PHONE_STATE");
        ActivityController<AddEditNoteActivity> controller = Robolectric.buildActivity(AddEditNoteActivity.class, note).setup().visible();
        AddEditNoteActivity editor = controller.get();
        Intent dial = shadowOf(editor).getNextStartedActivity();
        // The dial intent is the first thing the editor starts; the number goes into the tel: URI
        // as shown, dots included.
        assertEquals("android.intent.action.CALL", dial.getAction());
        assertEquals("tel:555.020.0003", dial.getData().toString());
        assertEquals("Outgoing Call", text(editor, R.id.note_type_text_view));
        assertEquals("Last Outgoing Call: 12/01/2026 06:30 PM", text(editor, R.id.last_call_date_text_view));
        // The end date is blank while the call is in progress.
        assertEquals("", text(editor, R.id.end_date_text_view));

        // The call screen covers the note until the call is over.
        controller.pause().stop().restart().start().resume();
        // Returning through restart fills in the end date of the call.
        assertTrue(text(editor, R.id.end_date_text_view).length() > 0);
        ((EditText) editor.findViewById(R.id.message_edit_text)).setText("Mom says he liked the campus.");
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.save_note));
        TestSupport.waitFor(editor::isFinishing);

        // The saved note is of type C and holds the called number, the message and player 101 as
        // its recipient.
        JSONObject saved = lastNote(server);
        assertEquals("C", saved.getString("commentType"));
        assertEquals("555.020.0003", saved.getString("PhoneNumberCalled"));
        assertEquals("Mom says he liked the campus.", saved.getString("Comment"));
        assertEquals("101", saved.getJSONArray("Recipients").getJSONObject(0).getString("ReceiverID"));
        // Today's date in the same MM/dd/yyyy form, in the default time zone, as the call screen
        // shows it.
        String today = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date());
        // A new call screen built from the same intent must now report today's call as the last
        // one. Only the date part is checked, since the time varies.
        PhoneCallActivity again = Robolectric.buildActivity(PhoneCallActivity.class, next).setup().visible().get();
        TestSupport.waitFor(() -> text(again, R.id.last_call_date).startsWith("Last Outgoing Call: " + today));
    }

    @Test
    public void aRecruitTheRulesKeepFromCallsShowsTheWarningWhichGoesToTheNote() {
        // Built directly with a Player extra, here recruit 103.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneCallActivity.class).putExtra("Player", new Player("103", "R"));
        PhoneCallActivity call = Robolectric.buildActivity(PhoneCallActivity.class, intent).setup().visible().get();
        TestSupport.waitFor(() -> call.findViewById(R.id.last_call_date_relative_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, call.findViewById(R.id.warning_relative_layout).getVisibility());
        assertEquals("Class of 2028 recruits may not be called until June 15 after their sophomore year.", text(call, R.id.warning_text_view));
        assertEquals("Last Outgoing Call: 11/28/2026 04:00 PM", text(call, R.id.last_call_date));
        // The section of other numbers is hidden for this player.
        assertEquals(View.GONE, call.findViewById(R.id.other_phone_numbers_relative_layout).getVisibility());

        call.findViewById(R.id.cell_number_layout).performClick();
        Intent note = shadowOf(call).getNextStartedActivity();
        assertEquals("555.020.0021", note.getStringExtra("numberToCall"));
        // The rule's message goes on to the note as its warning extra.
        assertEquals("Class of 2028 recruits may not be called until June 15 after their sophomore year.", note.getStringExtra("warning"));
    }

    @Test
    public void aRosterPlayerIsNotCheckedAgainstTheRules() throws JSONException {
        // Adds a calling rule aimed at player type O, with an empty year and dates. A roster
        // player must still show no warning.
        server.data.getJSONArray("compliance").put(new JSONObject().put("SportID", "1").put("ContactType", "C").put("PlayerType", "O")
                .put("GraduationYear", "").put("From", "").put("To", "").put("WarningMessage", "No calls to the roster"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneCallActivity.class).putExtra("Player", new Player("201", "O"));
        PhoneCallActivity call = Robolectric.buildActivity(PhoneCallActivity.class, intent).setup().visible().get();
        // Waits for the cell number, so the warning is checked after loading.
        TestSupport.waitFor(() -> text(call, R.id.cell_number_text_view).length() > 0);
        assertEquals("555.020.0041", text(call, R.id.cell_number_text_view));
        assertEquals(View.GONE, call.findViewById(R.id.warning_relative_layout).getVisibility());
    }
}
