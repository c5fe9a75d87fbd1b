package com.altarex.present.activities;

import static com.altarex.present.activities.NoteDetailActivityTest.ids;
import static com.altarex.present.activities.NoteDetailActivityTest.openActivityTab;
import static com.altarex.present.activities.NoteDetailActivityTest.openProfile;
import static com.altarex.present.activities.NoteDetailActivityTest.text;
import static com.altarex.present.activities.NoteDetailActivityTest.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.altarex.present.R;
import com.altarex.present.TestSupport;
import com.altarex.present.models.Interaction;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import webservice.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class EmailActivityTest {

    private static final String CLASS_OF_2028 = "Class of 2028 recruits may not receive recruiting email until June 15 after their sophomore year.";

    private StandInServer server;

    @Before
    public void setUp() {
        // Signing in before each test gives the screen's requests a session. The returned server
        // is the same one the activity talks to.
        server = TestSupport.signIn("coach");
    }

    /** The screen as PlayersActivity.bulkEmail opens it, for these "<type>-<id>" players, once the documents have come. */
    private EmailActivity open(String... players) {
        // Builds one Player per argument. For example, "R-102" splits into type "R" and id "102",
        // which go to the constructor as (id, type). The whole argument becomes the name, so the
        // recipients line shows "O-201" rather than a real name. An argument without a hyphen
        // would fail with an index error.
        ArrayList<Player> recipients = new ArrayList<>();
        for (String player : players) {
            String[] typeAndId = player.split("-");
            Player recipient = new Player(typeAndId[1], typeAndId[0]);
            recipient.setName(player);
            recipients.add(recipient);
        }
        // The list travels under the "Players" extra, the key the composer reads its recipients
        // from.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmailActivity.class).putParcelableArrayListExtra("Players", recipients);
        // `setup()` runs create, start and resume. `visible()` attaches the window so that clicks
        // and visibility checks behave as they do on a device.
        EmailActivity activity = Robolectric.buildActivity(EmailActivity.class, intent).setup().visible().get();
        // A non-null documents list marks the end of loading, so typing, sending and warning
        // checks all come after it.
        TestSupport.waitFor(() -> activity.documentsList != null);
        return activity;
    }

    /** Types the subject and body and taps Send. */
    private static void send(EmailActivity activity, String subject, String body) {
        ((EditText) activity.findViewById(R.id.subject)).setText(subject);
        ((EditText) activity.findViewById(R.id.email_text)).setText(body);
        // Fires the options-item handler directly, as a tap on Send would.
        shadowOf(activity).clickMenuItem(R.id.send_email);
    }

    /** The messages the server holds, newest last. */
    private JSONArray emails() throws JSONException {
        // The server appends each message it receives, so the last index always holds the most
        // recent send.
        return server.data.getJSONArray("emails");
    }

    /**
     * Only meaningful after at least one send; on an empty array the index is -1 and
     * `getJSONObject` throws.
     */
    private JSONObject lastEmail() throws JSONException {
        return emails().getJSONObject(emails().length() - 1);
    }

    /**
     * Formats each stored recipient as "<Type>-<ReceiverID>", the same form `open` takes. Whole
     * lists can then be compared with `assertEquals`, and the server's order is kept.
     */
    private static List<String> recipients(JSONObject email) throws JSONException {
        List<String> recipients = new ArrayList<>();
        JSONArray list = email.getJSONArray("Recipients");
        for (int i = 0; i < list.length(); i++) {
            recipients.add(list.getJSONObject(i).getString("Type") + "-" + list.getJSONObject(i).getString("ReceiverID"));
        }
        return recipients;
    }

    private void addRuleForClassOf2027() throws JSONException {
        // Adds a rule for recruits of another graduation year with empty From and To. This flags
        // recruit 101 as well as 103, which is what makes the "Deselect these recruits" button
        // appear in the tests that call it.
        server.data.getJSONArray("compliance").put(new JSONObject().put("SportID", "1").put("ContactType", "L").put("PlayerType", "R")
                .put("GraduationYear", "2027").put("From", "").put("To", "").put("WarningMessage", "Class of 2027: quiet period."));
    }

    @Test
    public void anEmailWrittenFromAProfileIsSentAndShowsOnTheActivityTab() throws JSONException {
        // Opens recruit 102's profile, for whom no compliance rule applies.
        ProfileActivity profile = openProfile("102", "R");
        profile.findViewById(R.id.new_email).performClick();
        // Takes the exact intent the profile's new-email button started, so the screen is built
        // with whatever extras the profile supplied.
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(EmailActivity.class.getName(), next.getComponent().getClassName());
        EmailActivity activity = Robolectric.buildActivity(EmailActivity.class, next).setup().visible().get();
        TestSupport.waitFor(() -> activity.documentsList != null);
        assertEquals("Avery Brooks", text(activity, R.id.recipients_text_view));
        // No rule covers 102, so the warning block stays GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.warning_relative_layout).getVisibility());

        EditText body = activity.findViewById(R.id.email_text);
        body.setText("Hi ,\nSee you Saturday.");
        // Places the caret at index 3, between "Hi " and the comma. The merge token is inserted
        // there, giving "Hi [[FIRSTNAME]],".
        body.setSelection(3);
        activity.findViewById(R.id.merge_fields).performClick();
        activity.findViewById(R.id.first_name).performClick();
        assertEquals("Hi [[FIRSTNAME]],\nSee you Saturday.", body.getText().toString());
        ((EditText) activity.findViewById(R.id.subject)).setText("Official visit");
        shadowOf(activity).clickMenuItem(R.id.send_email);
        // The composer finishes only after the server accepts the message, so waiting on
        // `isFinishing` waits for the send.
        TestSupport.waitFor(activity::isFinishing);
        assertEquals("That message is outta here!", ShadowToast.getTextOfLatestToast());

        JSONObject email = lastEmail();
        assertEquals("Official visit", email.getString("Subject"));
        // The newline typed in the body is stored as <br>; the merge token is stored untouched.
        assertEquals("Hi [[FIRSTNAME]],<br>See you Saturday.", email.getString("Message"));
        assertEquals("Pat Morgan", email.getString("CoachName"));
        assertEquals(Arrays.asList("R-102"), recipients(email));
        List<Interaction> rows = openActivityTab(profile);
        // Activity-tab rows are identified as "L-" plus the MessageID. Finding this id proves the
        // new email appears on the profile's tab.
        Interaction row = rows.get(ids(rows).indexOf("L-" + email.getString("MessageID")));
        assertEquals("Official visit", row.getComment());
        // A fresh email starts with zero opens and zero attachments.
        assertEquals("0", row.getOpened());
        assertEquals("0", row.getAttachmentCount());
    }

    @Test
    public void aBulkEmailGoesToEverySelectedPlayer() throws JSONException {
        PlayersActivity players = PlayersActivityTest.open("R");
        // Opens the plus menu, selects every listed recruit, then chooses email; the started
        // intent carries all of them.
        players.findViewById(R.id.plus_button).performClick();
        players.findViewById(R.id.select_all_button).performClick();
        players.findViewById(R.id.select_email).performClick();
        EmailActivity activity = Robolectric.buildActivity(EmailActivity.class, shadowOf(players).getNextStartedActivity()).setup().visible().get();
        TestSupport.waitFor(() -> activity.documentsList != null);
        // With several recipients, the first one's name is shown followed by a count of the rest.
        assertEquals("Avery Brooks and 2 others", text(activity, R.id.recipients_text_view));

        send(activity, "Camp", "Camp opens in June.");
        TestSupport.waitFor(activity::isFinishing);
        // Recipients are stored in the order the player list held them, not sorted by id.
        assertEquals(Arrays.asList("R-102", "R-103", "R-101"), recipients(lastEmail()));
    }

    @Test
    public void mergeFieldsOpenAndCloseAndATokenReplacesTheSelection() {
        // O-201 is not a recruit, so no compliance warning can interfere with the menu checks.
        EmailActivity activity = open("O-201");
        View menu = activity.findViewById(R.id.merge_menu);
        View layer = activity.findViewById(R.id.click_layer);
        // The merge menu and a click-catching layer are shown together. Tapping the layer hides
        // both, using INVISIBLE rather than GONE.
        activity.findViewById(R.id.merge_fields).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(View.VISIBLE, layer.getVisibility());
        layer.performClick();
        assertEquals(View.INVISIBLE, menu.getVisibility());
        assertEquals(View.INVISIBLE, layer.getVisibility());

        EditText body = activity.findViewById(R.id.email_text);
        body.setText("Thanks, Coach");
        // A selection dragged backwards: "Coach" is replaced all the same.
        body.setSelection(13, 8);
        // The selection runs from 13 back to 8, covering "Coach". The token replaces those five
        // characters regardless of the drag direction.
        activity.findViewById(R.id.merge_fields).performClick();
        activity.findViewById(R.id.sender_name).performClick();
        assertEquals("Thanks, [[SENDERNAME]]", body.getText().toString());
        // Picking a field also closes the menu and its layer.
        assertEquals(View.INVISIBLE, menu.getVisibility());
        assertEquals(View.INVISIBLE, layer.getVisibility());
    }

    @Test
    public void continuingWithoutASubjectSendsNoSubject() throws JSONException {
        EmailActivity activity = open("O-201");
        send(activity, "", "Lift at 6.");
        // An empty subject stops the send and asks first.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Email does not have a subject", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button continues, and the server receives "No Subject" in place of the
        // empty subject.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(activity::isFinishing);
        assertEquals("No Subject", lastEmail().getString("Subject"));
        assertEquals("Lift at 6.", lastEmail().getString("Message"));
    }

    @Test
    public void anEmptyBodyAsksAndIsSentOnlyOnContinue() throws JSONException {
        // Records the count before the test so it can prove that cancelling sent nothing.
        int before = emails().length();
        EmailActivity activity = open("O-201");
        send(activity, "Reminder", "");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Email does not have any content", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button cancels. Idling the main looper lets the dismissal run before the
        // dialog and activity are checked.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // A second Send shows the dialog again; this time the positive button lets the message
        // through.
        shadowOf(activity).clickMenuItem(R.id.send_email);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(activity::isFinishing);
        // One message: Cancel Sending sent none.
        assertEquals(before + 1, emails().length());
        assertEquals("Reminder", lastEmail().getString("Subject"));
        // An empty body is stored as an empty string.
        assertEquals("", lastEmail().getString("Message"));
    }

    @Test
    public void bothMissingAreAskedInTurn() throws JSONException {
        EmailActivity activity = open("O-201");
        // With both fields empty, the subject question comes first. The content question appears
        // only after continuing and idling the looper.
        send(activity, "", "");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Email does not have any content", ((TextView) second.findViewById(android.R.id.message)).getText().toString());
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(activity::isFinishing);
        assertEquals("No Subject", lastEmail().getString("Subject"));
    }

    @Test
    public void attachedDocumentsShowTheirCountAndGoWithTheMessage() throws JSONException {
        EmailActivity activity = open("O-201");
        // `viewWithText` finds the Attach control by its label.
        viewWithText(activity, "Attach").performClick();
        // The document picker is a framework fragment (`getFragmentManager`, not the support
        // library) tagged "ATTACHMENT_FRAGMENT"; it is added asynchronously.
        TestSupport.waitFor(() -> activity.getFragmentManager().findFragmentByTag("ATTACHMENT_FRAGMENT") != null);
        ListView list = activity.findViewById(android.R.id.list);
        // Waits until all three of the sport's documents have rows before reading them.
        TestSupport.waitFor(() -> list.getChildCount() == 3);
        assertEquals("Documents", text(activity, R.id.header_label));
        // The sport's documents, newest first.
        assertEquals("Academic Programs Overview.docx", ((TextView) list.getChildAt(0).findViewById(R.id.titleTextView)).getText().toString());
        assertEquals("11/03/2026", ((TextView) list.getChildAt(0).findViewById(R.id.dateTextView)).getText().toString());
        assertEquals("Campus Visit Itinerary.pdf", ((TextView) list.getChildAt(2).findViewById(R.id.titleTextView)).getText().toString());

        // Each item click toggles that document. Rows 0 and 2 are picked, and each picked row
        // shows its check mark.
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.fragment_check_mark).getVisibility());
        activity.findViewById(R.id.confirm_button).performClick();
        TestSupport.waitFor(() -> activity.getFragmentManager().findFragmentByTag("ATTACHMENT_FRAGMENT") == null);
        // The count text is plural for two files and singular for one, as the next check shows.
        assertEquals("2 files attached", text(activity, R.id.attachment_count));

        // Picking a document again takes it off.
        viewWithText(activity, "Attach").performClick();
        // Reopening builds a new fragment view, so the list is looked up again and waited on until
        // its three rows exist.
        TestSupport.waitFor(() -> activity.findViewById(android.R.id.list) != null && ((ListView) activity.findViewById(android.R.id.list)).getChildCount() == 3);
        ListView again = activity.findViewById(android.R.id.list);
        // Earlier picks survive closing and reopening the picker.
        assertEquals(View.VISIBLE, again.getChildAt(0).findViewById(R.id.fragment_check_mark).getVisibility());
        // Tapping an already picked row unpicks it, leaving only the itinerary.
        again.performItemClick(again.getChildAt(0), 0, 0);
        activity.findViewById(R.id.confirm_button).performClick();
        TestSupport.waitFor(() -> activity.getFragmentManager().findFragmentByTag("ATTACHMENT_FRAGMENT") == null);
        assertEquals("1 file attached", text(activity, R.id.attachment_count));

        send(activity, "Visit", "The itinerary is attached.");
        TestSupport.waitFor(activity::isFinishing);
        JSONArray documents = lastEmail().getJSONArray("Documents");
        assertEquals(1, documents.length());
        // Only the remaining pick goes with the message, carrying its id, name and download URL.
        assertEquals("11", documents.getJSONObject(0).getString("DocID"));
        assertEquals("Campus Visit Itinerary.pdf", documents.getJSONObject(0).getString("DocName"));
        assertEquals("https://api.example/documents/11/Campus-Visit-Itinerary.pdf", documents.getJSONObject(0).getString("DocUrl"));
    }

    @Test
    public void aRecruitTheRulesCoverIsWarnedAboutAndTheMessageKeepsTheViolation() throws JSONException {
        // The warning appears only after the compliance reply arrives, so the test waits for the
        // block to become visible.
        EmailActivity activity = open("R-103");
        TestSupport.waitFor(() -> activity.findViewById(R.id.warning_relative_layout).getVisibility() == View.VISIBLE);
        assertEquals(CLASS_OF_2028, text(activity, R.id.warning_text_view));
        // With a single recipient, there is nobody to deselect, so the button stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.remove_button).getVisibility());

        send(activity, "Academics", "Our majors.");
        TestSupport.waitFor(activity::isFinishing);
        // The warning text is kept on the stored recipient as RulesMessage, even though the
        // message was sent anyway.
        assertEquals(CLASS_OF_2028, lastEmail().getJSONArray("Recipients").getJSONObject(0).getString("RulesMessage"));
    }

    @Test
    public void aRecruitNoRuleCoversIsNotWarnedAbout() {
        EmailActivity activity = open("R-102");
        // The compliance request is the last one made.
        TestSupport.waitFor(() -> activity.interactionData.getData() != null);
        // Checked only after the compliance reply, so GONE here means "not covered" rather than
        // "not loaded yet".
        assertEquals(View.GONE, activity.findViewById(R.id.warning_relative_layout).getVisibility());
    }

    @Test
    public void flaggedRecruitsAmongSeveralCanBeDeselected() throws JSONException {
        addRuleForClassOf2027();
        EmailActivity activity = open("R-101", "R-103", "O-201");
        // With the extra rule, two recruits are flagged, and the deselect button appears beside
        // the warning.
        TestSupport.waitFor(() -> activity.findViewById(R.id.remove_button).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.warning_relative_layout).getVisibility());
        assertEquals("Deselect these recruits", text(activity, R.id.remove_button));

        // The click drops every flagged recruit and hides the warning. Only the non-recruit
        // remains, and its stored RulesMessage is empty.
        activity.findViewById(R.id.remove_button).performClick();
        assertEquals("O-201", text(activity, R.id.recipients_text_view));
        assertEquals(View.GONE, activity.findViewById(R.id.warning_relative_layout).getVisibility());
        send(activity, "Workouts", "Lift at 6.");
        TestSupport.waitFor(activity::isFinishing);
        assertEquals(Arrays.asList("O-201"), recipients(lastEmail()));
        assertEquals("", lastEmail().getJSONArray("Recipients").getJSONObject(0).getString("RulesMessage"));
    }

    @Test
    public void deselectingEveryRecipientLeavesTheScreen() throws JSONException {
        addRuleForClassOf2027();
        EmailActivity activity = open("R-103", "R-101");
        TestSupport.waitFor(() -> activity.findViewById(R.id.remove_button).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.remove_button).performClick();
        // Asserted without waiting: when no recipient is left, the click finishes the screen
        // immediately.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onlyOneFlaggedAmongSeveralShowsTheBlockWithoutTheButton() {
        // Without the extra rule, only 103 is flagged. The block shows, but the button does not.
        EmailActivity activity = open("R-101", "R-103");
        TestSupport.waitFor(() -> activity.findViewById(R.id.warning_relative_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.remove_button).getVisibility());
    }

    @Test
    public void noCheckIsMadeWhenTheFirstRecipientIsNoRecruit() {
        EmailActivity activity = open("O-201", "R-103");
        // No request followed the documents'.
        assertTrue(activity.interactionData.getDocuments() == activity.documentsList);
        assertEquals(View.GONE, activity.findViewById(R.id.warning_relative_layout).getVisibility());
    }

    @Test
    public void theDocumentListShownAgainAfterTheScreenTurnsDrawsWithTheNewScreen() {
        Player player = new Player("201", "O");
        player.setName("Morgan, Riley");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmailActivity.class)
                .putParcelableArrayListExtra("Players", new ArrayList<>(Arrays.asList(player)));
        // The controller is kept so that the same activity can later be recreated, as a screen
        // rotation would do.
        org.robolectric.android.controller.ActivityController<EmailActivity> controller = Robolectric.buildActivity(EmailActivity.class, intent).setup().visible();
        TestSupport.waitFor(() -> controller.get().documentsList != null);
        viewWithText(controller.get(), "Attach").performClick();
        TestSupport.waitFor(() -> controller.get().getFragmentManager().findFragmentByTag("ATTACHMENT_FRAGMENT") != null);
        // Recreating while the picker is open restores the fragment under its tag inside the new
        // activity.
        EmailActivity turned = controller.recreate().get();
        ListView list = turned.getFragmentManager().findFragmentByTag("ATTACHMENT_FRAGMENT").getView().findViewById(android.R.id.list);
        // Inflating row 0 with no recycled view shows which context the adapter uses. It must be
        // the new activity, not the destroyed one.
        assertEquals(turned, list.getAdapter().getView(0, null, list).getContext());
    }
}
