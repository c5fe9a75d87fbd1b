package com.altarex.present.activities;

import static com.altarex.present.activities.NoteDetailActivityTest.ids;
import static com.altarex.present.activities.NoteDetailActivityTest.openActivityTab;
import static com.altarex.present.activities.NoteDetailActivityTest.openProfile;
import static com.altarex.present.activities.NoteDetailActivityTest.tapRow;
import static com.altarex.present.activities.NoteDetailActivityTest.text;
import static com.altarex.present.activities.NoteDetailActivityTest.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.altarex.present.R;
import com.altarex.present.TestSupport;
import com.altarex.present.fragment.InteractionFragment;
import com.altarex.present.models.Interaction;
import com.altarex.present.models.Player;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

import webservice.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class EmailDetailActivityTest {

    /**
     * One test edits this server's "emails" array directly to make a delete fail.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = TestSupport.signIn("coach");
    }

    /** The detail as InteractionFragment opens it, once the reply has come. */
    private EmailDetailActivity open(String playerId, String playerType, String emailId) {
        // The player, "emailID" and "sportID" extras are what the detail screen loads from.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmailDetailActivity.class)
                .putExtra("player", new Player(playerId, playerType)).putExtra("emailID", emailId).putExtra("sportID", "1");
        EmailDetailActivity detail = Robolectric.buildActivity(EmailDetailActivity.class, intent).setup().visible().get();
        // Non-null data means the detail reply has arrived and the screen is filled.
        TestSupport.waitFor(() -> detail.interactionData.getData() != null);
        return detail;
    }

    /**
     * Reads a text view in a laid-out child row. Only rows currently attached as children can be
     * read this way.
     */
    private static String cell(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void anEmailOpenedFromTheActivityTabShowsItsTrackingAndDeleteTakesItOffTheTab() {
        ProfileActivity profile = openProfile("101", "R");
        assertTrue(ids(openActivityTab(profile)).contains("L-501"));
        // `tapRow` returns the intent the row started, which is then used to build the detail
        // screen.
        Intent next = tapRow(profile, "L-501");
        assertEquals(EmailDetailActivity.class.getName(), next.getComponent().getClassName());

        EmailDetailActivity detail = Robolectric.buildActivity(EmailDetailActivity.class, next).setup().visible().get();
        // When the screen is built from a tapped row, the test waits for the subject to fill in.
        TestSupport.waitFor(() -> text(detail, R.id.subject_text_view).length() > 0);
        assertEquals("Welcome to our recruiting class", text(detail, R.id.subject_text_view));
        assertEquals("11/20/2026, Sent by Pat Morgan", text(detail, R.id.detail_text_view));
        assertEquals(View.GONE, detail.findViewById(R.id.violation_layout).getVisibility());
        // The message as this player got it.
        String shown = shadowOf((WebView) detail.findViewById(R.id.message_web_view)).getLastLoadDataWithBaseURL().data;
        assertTrue(shown, shown.endsWith("Hi Jordan,<br><br>We are glad you are thinking about us. The visit itinerary is attached.<br><br>Pat Morgan"));
        RecyclerView tracking = detail.findViewById(R.id.email_detail_recycler_view);
        // Three tracking records exist. Row 0 is the open, with a date and a 12-hour time with
        // seconds and a lower-case am/pm.
        assertEquals(3, tracking.getAdapter().getItemCount());
        assertEquals("Opened", cell(tracking, 0, R.id.action_text_view));
        assertEquals("11/20/2026", cell(tracking, 0, R.id.date_text_view));
        assertEquals("06:02:41 pm", cell(tracking, 0, R.id.time_text_view));
        assertEquals("Attachment Downloaded", cell(tracking, 1, R.id.action_text_view));

        viewWithText(detail, "Delete").performClick();
        TestSupport.waitFor(detail::isFinishing);
        // After the delete, player 101's tab no longer lists the email.
        assertFalse(ids(openActivityTab(profile)).contains("L-501"));
        // The other player it went to keeps it.
        assertTrue(ids(openActivityTab(openProfile("102", "R"))).contains("L-501"));
    }

    @Test
    public void theActivityTabRowsCarryEachPlayersTracking() {
        ProfileActivity profile = openProfile("101", "R");
        List<Interaction> rows = openActivityTab(profile);
        Interaction welcome = rows.get(ids(rows).indexOf("L-501"));
        assertEquals("2", welcome.getOpened());
        // The recycler is measured and laid out by hand at a tall, fixed size so that every row
        // becomes a child. A row's child index then equals its position in the list.
        RecyclerView recycler = ((InteractionFragment) profile.getSupportFragmentManager().findFragmentById(R.id.fragment_container))
                .getView().findViewById(R.id.recycler);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 8000);
        TextView count = recycler.getChildAt(ids(rows).indexOf("L-501")).findViewById(R.id.email_count_text_view);
        // The open count shows as a visible badge on the row.
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals("2", count.getText().toString());
        assertEquals("1", welcome.getAttachmentCount());
        assertEquals("H", welcome.getMessageType());
        assertEquals("11/20/2026 09:30:00", welcome.getCreateDate());
        // The same email is marked bounced for player 101 but not for player 201. Tracking values
        // belong to each recipient, not to the message.
        assertEquals("1", rows.get(ids(rows).indexOf("L-502")).getBounced());

        List<Interaction> roster = openActivityTab(openProfile("201", "O"));
        Interaction camp = roster.get(ids(roster).indexOf("L-502"));
        assertEquals("0", camp.getBounced());
        assertEquals("1", camp.getUnsubscribed());
        assertEquals("Sam Lee", camp.getCoachName());
    }

    @Test
    public void anEmailWithoutTrackingShowsNoRecords() {
        // Email 503 has no tracking records, so the empty-state text shows and the subject stays
        // blank.
        EmailDetailActivity detail = open("201", "O", "503");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.no_records_text_view).getVisibility());
        assertEquals("", text(detail, R.id.subject_text_view));
    }

    @Test
    public void theRuleAnEmailBrokeIsShownAsItsViolation() {
        // Email 504 was sent to recruit 103 while a rule covered him, so its violation block shows
        // the stored rule text.
        EmailDetailActivity detail = open("103", "R", "504");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.violation_layout).getVisibility());
        assertEquals("Class of 2028 recruits may not receive recruiting email until June 15 after their sophomore year.",
                text(detail, R.id.violation_text_view));
    }

    @Test
    public void deletingAnEmailThatIsGoneLeavesTheScreenOpen() throws JSONException {
        EmailDetailActivity detail = open("201", "O", "503");
        // Removes a stored message from the server so that the delete request fails. A reply still
        // comes back, which sets the data, but the screen stays open.
        server.data.getJSONArray("emails").remove(2);
        viewWithText(detail, "Delete").performClick();
        TestSupport.waitFor(() -> detail.interactionData.getData() != null);
        assertFalse(detail.isFinishing());
    }

    @Test
    public void closeGoesBack() {
        EmailDetailActivity detail = open("201", "O", "503");
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.close_email));
        assertTrue(detail.isFinishing());
    }
}
