package com.altarex.present.activities;

import static com.altarex.present.activities.NoteDetailActivityTest.text;
import static com.altarex.present.activities.NoteDetailActivityTest.viewWithText;
import static com.altarex.present.activities.PhoneCallActivityTest.lastNote;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.EditText;

import com.altarex.present.R;
import com.altarex.present.TestSupport;
import com.altarex.present.models.Player;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import webservice.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DialerActivityTest {

    /**
     * Requested in this order: callWithPermission compares the array exactly, and the grant
     * results passed back index into it.
     */
    private static final String[] CALL_PERMISSIONS = {"android.permission.CALL_PHONE", "android.permission.READ_PHONE_STATE"};

    private StandInServer server;

    @Before
    public void setUp() {
        // A fresh signed-in server per test, so lastNote sees only notes saved by that test.
        server = TestSupport.signIn("coach");
    }

    /** Taps the keys: digits, '*', '#', or '<' for delete. */
    private static void dial(DialerActivity dialer, String keys) {
        // Keys are pressed left to right, so "30<" taps 3, then 0, then delete.
        for (char key : keys.toCharArray()) {
            int id;
            switch (key) {
                case '*':
                    id = R.id.button_asterisk;
                    break;
                case '#':
                    id = R.id.button_pound;
                    break;
                case '<':
                    id = R.id.delete_button;
                    break;
                default:
                    // Digits are found by resource name, so '5' resolves to button_5; a character
                    // with no such id gets 0 from getIdentifier, and findViewById finds no button
                    // for it.
                    id = dialer.getResources().getIdentifier("button_" + key, "id", dialer.getPackageName());
            }
            dialer.findViewById(id).performClick();
        }
    }

    /** Taps Call, is asked for the phone permissions and grants them; returns the call placed. */
    private static Intent callWithPermission(DialerActivity dialer) {
        viewWithText(dialer, "Call").performClick();
        // Request code 1 is the one later handed to onRequestPermissionsResult; a different code
        // would not be matched to this request.
        ShadowActivity.PermissionsRequest request = shadowOf(dialer).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(CALL_PERMISSIONS, request.requestedPermissions);
        // The system's permission screen
        shadowOf(dialer).getNextStartedActivity();
        // The shadow application must hold the grants before the result arrives, or the dialer's
        // own permission check would still fail; 0 in the results array is PERMISSION_GRANTED.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CALL_PERMISSIONS);
        dialer.onRequestPermissionsResult(1, CALL_PERMISSIONS, new int[] {0, 0});
        // With the permission screen already taken off the queue, the next started activity is the
        // call itself.
        return shadowOf(dialer).getNextStartedActivity();
    }

    /** The resume after the permission answer comes before the call; its end restarts the dialer. */
    private static void endCall(ActivityController<DialerActivity> controller) {
        // This pause and resume stand for returning from the permission dialog, and the assertions
        // show the dialer neither opens a note nor finishes at that point.
        controller.pause().resume();
        assertNull(shadowOf(controller.get()).peekNextStartedActivity());
        assertFalse(controller.get().isFinishing());
        // A full stop, restart and resume stands for coming back after the call; only then does
        // the dialer open the note or hand back its result.
        controller.pause().stop().restart().resume();
    }

    @Test
    public void anotherNumberIsDialedAndAfterTheCallItsNoteOpensWithIt() throws JSONException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneCallActivity.class).putExtra("Player", new Player("101", "R"));
        PhoneCallActivity call = Robolectric.buildActivity(PhoneCallActivity.class, intent).setup().visible().get();
        // The call screen loads its last call date from the server; the test waits for it so the
        // tap below acts on a loaded screen.
        TestSupport.waitFor(() -> text(call, R.id.last_call_date).length() > 0);
        call.findViewById(android.R.id.content).findViewWithTag("other").performClick();
        Intent next = shadowOf(call).getNextStartedActivity();
        assertEquals(DialerActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<DialerActivity> controller = Robolectric.buildActivity(DialerActivity.class, next).setup().visible();
        DialerActivity dialer = controller.get();
        dial(dialer, "3035551234");
        // Ten digits come out grouped as a North American number.
        assertEquals("(303) 555-1234", text(dialer, R.id.phone_number_text_view));
        Intent placed = callWithPermission(dialer);
        assertEquals("android.intent.action.CALL", placed.getAction());
        // The tel: URI carries the number exactly as it was shown, parentheses and space included.
        assertEquals("tel:(303) 555-1234", placed.getData().toString());

        endCall(controller);
        Intent note = shadowOf(dialer).getNextStartedActivity();
        assertEquals(AddEditNoteActivity.class.getName(), note.getComponent().getClassName());
        // The formatted number travels to the note as the numberDialed extra.
        assertEquals("(303) 555-1234", note.getStringExtra("numberDialed"));

        AddEditNoteActivity editor = Robolectric.buildActivity(AddEditNoteActivity.class, note).setup().visible().get();
        assertEquals("(303) 555-1234", text(editor, R.id.number_called_text_view));
        assertEquals("Outgoing Call", text(editor, R.id.note_type_text_view));
        // The note arrives with an end date already filled in.
        assertTrue(text(editor, R.id.end_date_text_view).length() > 0);
        ((EditText) editor.findViewById(R.id.message_edit_text)).setText("Talked to his club coach.");
        // Saving goes to the server, and the editor finishes once the reply arrives, hence the
        // wait.
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.save_note));
        TestSupport.waitFor(editor::isFinishing);
        assertEquals("(303) 555-1234", lastNote(server).getString("PhoneNumberCalled"));
        // The test expects a dialer call to be stored with comment type "C".
        assertEquals("C", lastNote(server).getString("commentType"));
    }

    /** A call note as the dialer opens it after a call, with its list of numbers open. */
    private static PhoneNumberListFragment numbersOfACallNote() {
        // These extras match those of a note the dialer opens after a call: new, a phone call, the
        // number dialed and an end date to set.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddEditNoteActivity.class)
                .putParcelableArrayListExtra("Players", new ArrayList<>(Collections.singletonList(new Player("101", "R"))))
                .putExtra("new", true).putExtra("phoneCall", true).putExtra("numberDialed", "(303) 555-1234").putExtra("setEndDate", true);
        AddEditNoteActivity editor = Robolectric.buildActivity(AddEditNoteActivity.class, intent).setup().visible().get();
        editor.findViewById(android.R.id.content).findViewWithTag("3").performClick();
        // Idling the main looper lets the pending fragment transaction run, so the number list is
        // attached before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return (PhoneNumberListFragment) editor.getFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void theNotesOtherNumberIsDialedAndHandedBack() {
        PhoneNumberListFragment numbers = numbersOfACallNote();
        AddEditNoteActivity editor = (AddEditNoteActivity) numbers.getActivity();
        // Tapping the other-number field starts the dialer for a result rather than as a plain
        // start.
        numbers.getView().findViewById(R.id.other_number_edit_text).performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(DialerActivity.class.getName(), forResult.intent.getComponent().getClassName());
        assertEquals(1, forResult.requestCode);
        // The intent started for a result is the same one found next in the plain started-activity
        // queue.
        assertEquals(forResult.intent, shadowOf(editor).getNextStartedActivity());

        ActivityController<DialerActivity> controller = Robolectric.buildActivity(DialerActivity.class, forResult.intent).setup().visible();
        DialerActivity dialer = controller.get();
        dial(dialer, "7205550000");
        callWithPermission(dialer);
        endCall(controller);
        // Opened for a result, the dialer ends itself after the call instead of opening a note.
        assertTrue(dialer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dialer).getResultCode());
        assertNull(shadowOf(dialer).getNextStartedActivity());

        // Robolectric does not pass results between activities, so the dialer's code and data are
        // delivered to the editor by hand.
        shadowOf(editor).receiveResult(forResult.intent, shadowOf(dialer).getResultCode(), shadowOf(dialer).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("(720) 555-0000", text(editor, R.id.number_called_text_view));
        // Taking the result also pops the number list off the editor's content.
        assertNull(editor.getFragmentManager().findFragmentById(android.R.id.content));
    }

    @Test
    public void aTapBesideTheOtherNumberPicksNoListedOne() {
        PhoneNumberListFragment numbers = numbersOfACallNote();
        AddEditNoteActivity editor = (AddEditNoteActivity) numbers.getActivity();
        ListView list = numbers.mListView;
        // The last laid-out child is the footer row holding the other-number field; this holds
        // only while the whole list fits on screen.
        View footer = list.getChildAt(list.getChildCount() - 1);
        assertNotNull(footer.findViewById(R.id.other_number_edit_text));
        // A tap in the row's margin, beside the field.
        long now = SystemClock.uptimeMillis();
        // Two pixels in from the footer's top-left corner lands in the row's margin, outside the
        // field.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, footer.getLeft() + 2, footer.getTop() + 2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, footer.getLeft() + 2, footer.getTop() + 2, 0));
        // Running a second of queued work lets any delayed click handling fire before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(numbers, editor.getFragmentManager().findFragmentById(android.R.id.content));
        // Neither the list nor the number dialed changed, so the tap picked nothing.
        assertEquals("(303) 555-1234", text(editor, R.id.number_called_text_view));
    }

    @Test
    public void theKeysFormatTheNumberAsItGrows() {
        // fromFragment opens the dialer as the note's number list does.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialerActivity.class).putExtra("fromFragment", true);
        DialerActivity dialer = Robolectric.buildActivity(DialerActivity.class, intent).setup().visible().get();
        dial(dialer, "30");
        assertEquals("30", text(dialer, R.id.phone_number_text_view));
        dial(dialer, "35");
        // Four digits, "3035", become "(303) 5": the area code closes once a fourth digit follows
        // it.
        assertEquals("(303) 5", text(dialer, R.id.phone_number_text_view));
        dial(dialer, "55");
        assertEquals("(303) 555-", text(dialer, R.id.phone_number_text_view));
        // Three deletes take "303555" back to "303", which is shown as "(303)" with trailing
        // space, hence the trim.
        dial(dialer, "<<<");
        assertEquals("(303)", text(dialer, R.id.phone_number_text_view).trim());
        dial(dialer, "*1");
        // With a '*' present, the grouping is dropped and the keys are shown as typed.
        assertEquals("303*1", text(dialer, R.id.phone_number_text_view));
        dial(dialer, "23456#");
        // The ten digits with '*' and '#', "303*123456#", are grouped again as "(303) *12-3456#".
        assertEquals("(303) *12-3456#", text(dialer, R.id.phone_number_text_view));
    }

    @Test
    public void withoutThePhonePermissionsNoCallIsPlacedAndNoNoteOpens() {
        // "new" is the only extra given, so there is no result to return and no note context.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialerActivity.class).putExtra("new", true);
        ActivityController<DialerActivity> controller = Robolectric.buildActivity(DialerActivity.class, intent).setup().visible();
        DialerActivity dialer = controller.get();
        dial(dialer, "3035551234");
        viewWithText(dialer, "Call").performClick();
        assertEquals(1, shadowOf(dialer).getLastRequestedPermission().requestCode);
        shadowOf(dialer).getNextStartedActivity();
        // -1 is PERMISSION_DENIED for CALL_PHONE; one refused permission is enough to stop the
        // call.
        dialer.onRequestPermissionsResult(1, CALL_PERMISSIONS, new int[] {-1, 0});
        assertNull(shadowOf(dialer).getNextStartedActivity());
        // Even after a full restart, as if returning from a call, no note is opened.
        controller.pause().stop().restart().resume();
        assertNull(shadowOf(dialer).getNextStartedActivity());
    }
}
