/*
 * Robolectric tests for the text-message listing. Each test signs in as "coach", builds
 * TextMessagesActivity, waits for the balance text and at least one row, then reads rows from
 * TextMessageListingAdapter as "type-id" strings. Tabs, the action-bar search, paging and row taps
 * are driven through views, menu items and touch events. Tests that edit server.data do so under
 * the server's lock before building the activity, so the activity loads the edited data.
 */
package com.altarex.present.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.altarex.present.R;
import com.altarex.present.TestSupport;
import com.altarex.present.adapters.TextMessageListingAdapter;
import com.altarex.present.models.TextMessageListingRecipient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import webservice.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TextMessagesActivityTest {

    private StandInServer server;

    @Before
    public void setUp() {
        server = TestSupport.signIn("coach");
    }

    private TextMessagesActivity open() {
        TextMessagesActivity activity = Robolectric.buildActivity(TextMessagesActivity.class).setup().get();
        // Both conditions must hold, so tests that expect an empty list build the activity
        // themselves rather than calling open().
        TestSupport.waitFor(() -> balance(activity).length() > 0 && adapter(activity).getItemCount() > 0);
        return activity;
    }

    private static String balance(TextMessagesActivity activity) {
        return ((TextView) activity.findViewById(R.id.balanceTextView)).getText().toString();
    }

    private static RecyclerView list(TextMessagesActivity activity) {
        return activity.findViewById(R.id.text_recipients_recycler_view);
    }

    private static TextMessageListingAdapter adapter(TextMessagesActivity activity) {
        return (TextMessageListingAdapter) list(activity).getAdapter();
    }

    /** The listed conversations as "type-id". */
    private static List<String> rows(TextMessagesActivity activity) {
        // Reads the adapter rather than the views, so rows that are off screen are counted too.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter(activity).getItemCount(); i++) {
            TextMessageListingRecipient recipient = adapter(activity).getTextMessageListingRecipient(i);
            rows.add(recipient.getReceiverType() + "-" + recipient.getReceiverID());
        }
        return rows;
    }

    /** Lays the list out tall enough for every seeded row. */
    private static RecyclerView layOut(TextMessagesActivity activity) {
        RecyclerView list = list(activity);
        // Measuring and laying out at a fixed 480 by 1600 gives the list real bounds, so the
        // leading rows have view holders for findViewHolderForAdapterPosition and tap().
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    private static void tap(View view, float x, float y) {
        // The down and up events go to the list at the same point 50 ms apart, so the tap passes
        // through the list's own touch handling rather than a click on the row view.
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void tab(TextMessagesActivity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static void search(TextMessagesActivity activity, String text) {
        shadowOf(activity).clickMenuItem(R.id.action_text_listing_search);
        // The search field lives in the action bar's custom view, which the search menu item
        // brings up; IME_ACTION_DONE submits the text.
        EditText searchBar = activity.getSupportActionBar().getCustomView().findViewById(R.id.searchBarEditText);
        searchBar.setText(text);
        searchBar.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    @Test
    public void theListingShowsTheBalanceAndTheCoachsConversationsNewestFirst() {
        TextMessagesActivity activity = open();
        // The balance line and the six seeded conversations arrive with the first load.
        assertEquals("50 more texts this month", balance(activity));
        assertEquals(List.of("C-401", "O-201", "R-103", "R-101", "R-102", "A-301"), rows(activity));

        RecyclerView list = layOut(activity);
        ViewGroup first = (ViewGroup) list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Jamie Cole", ((TextView) first.findViewById(R.id.nameTextView)).getText().toString());
        assertEquals("Is Jordan's visit still on?", ((TextView) first.findViewById(R.id.messageTextView)).getText().toString());
        assertTrue(((TextView) first.findViewById(R.id.detailTextView)).getText().toString().endsWith(" - Contacts"));
        // The third row's preview begins with the warning prefix instead of the plain message.
        TextView warned = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.messageTextView);
        assertTrue(warned.getText().toString().startsWith("Potential Violation"));
    }

    @Test
    public void eachTabListsItsTypeOnly() {
        TextMessagesActivity activity = open();
        tab(activity, R.id.recruitsButtonTextNav);
        // Tab switches reload asynchronously, so each tab is awaited before its rows are checked.
        TestSupport.waitFor(() -> rows(activity).size() == 3);
        assertEquals(List.of("R-103", "R-101", "R-102"), rows(activity));
        // The selected tab is reported as its type letter.
        assertEquals("R", activity.getSelection());

        tab(activity, R.id.rosterButtonTextNav);
        TestSupport.waitFor(() -> rows(activity).equals(List.of("O-201")));
        tab(activity, R.id.alumniButtonTextNav);
        TestSupport.waitFor(() -> rows(activity).equals(List.of("A-301")));
        tab(activity, R.id.contactsButtonTextNav);
        TestSupport.waitFor(() -> rows(activity).equals(List.of("C-401")));
        tab(activity, R.id.allButtonTextNav);
        TestSupport.waitFor(() -> rows(activity).size() == 6);
    }

    @Test
    public void aTabWithoutTextsSaysSo() throws Exception {
        synchronized (server) {
            // An empty sms array leaves no conversations in any tab.
            server.data.put("sms", new org.json.JSONArray());
        }
        // Built directly because open() would wait for a row that never comes.
        TextMessagesActivity activity = Robolectric.buildActivity(TextMessagesActivity.class).setup().get();
        TextView none = activity.findViewById(R.id.no_results_text_view);
        TestSupport.waitFor(() -> none.getVisibility() == View.VISIBLE);
        assertEquals("Nothing here yet, start texting!", none.getText().toString());
        assertEquals(0, adapter(activity).getItemCount());
    }

    @Test
    public void theListPagesFiftyAtATimeToTheTrueTotal() throws Exception {
        synchronized (server) {
            // Adds 55 roster players with one text each, giving 6 + 55 = 61 conversations in all.
            for (int i = 0; i < 55; i++) {
                server.data.getJSONArray("players").put(new JSONObject().put("PlayerID", String.valueOf(600 + i)).put("PlayerType", "O")
                        .put("SportID", "1").put("FirstName", "Sam").put("LastName", "Player" + i).put("CellPhoneNumber", "555.030." + (1000 + i))
                        .put("ContactNo", "").put("EmailAddress", "").put("GraduationYear", "2026").put("Organization", "").put("Position", "")
                        .put("ProfileImage", "null").put("Rank", ""));
                server.data.getJSONArray("sms").put(new JSONObject().put("ID", String.valueOf(7000 + i)).put("SportID", "1").put("CoachID", "7")
                        .put("CoachName", "Pat Morgan").put("PlayerID", String.valueOf(600 + i)).put("PlayerType", "O").put("IncomingSMSID", JSONObject.NULL)
                        .put("Comment", "Lift at 6").put("ReplyMessage", JSONObject.NULL).put("CreateDate", "06/01/2026 08:00:00")
                        .put("ReplyDate", JSONObject.NULL).put("Read", "Yes").put("MediaUrlList", JSONObject.NULL).put("RulesMessage", JSONObject.NULL)
                        .put("Error", "0"));
            }
        }
        TextMessagesActivity activity = open();
        // Only the first page of 50 is loaded before scrolling.
        assertEquals(50, adapter(activity).getItemCount());
        // Scrolling to the last loaded row, index 49, brings in the remaining 11, for a total of
        // 61.
        list(activity).scrollToPosition(49);
        TestSupport.waitFor(() -> adapter(activity).getItemCount() == 61);
        List<String> rows = rows(activity);
        // 61 distinct entries means no conversation repeats across pages.
        assertEquals(61, new java.util.HashSet<>(rows).size());
        // The added texts sort after the six original conversations, so A-301 stays sixth.
        assertEquals("A-301", rows.get(5));
    }

    @Test
    public void aSearchShowsItsHitsAndClearingItBringsBackTheWholeList() {
        TextMessagesActivity activity = open();
        search(activity, "jordan");
        // Only R-101 matches; while results are shown, the results bar replaces the balance line.
        TestSupport.waitFor(() -> rows(activity).equals(List.of("R-101")));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.searchResultsBar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.balanceTextView).getVisibility());

        ViewGroup bar = activity.findViewById(R.id.searchResultsBar);
        // Child 1 of the results bar clears the search; this depends on the bar's child order.
        bar.getChildAt(1).performClick();
        TestSupport.waitFor(() -> rows(activity).size() == 6);
        assertEquals(List.of("C-401", "O-201", "R-103", "R-101", "R-102", "A-301"), rows(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.searchResultsBar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.balanceTextView).getVisibility());
        // Clearing restores all six rows in their original order, hides the results bar and search
        // field, and shows the balance again.
        assertEquals(View.GONE, activity.findViewById(R.id.searchBar).getVisibility());
    }

    @Test
    public void aSearchWithinATabAndOneWithoutHits() {
        TextMessagesActivity activity = open();
        tab(activity, R.id.rosterButtonTextNav);
        TestSupport.waitFor(() -> rows(activity).equals(List.of("O-201")));
        search(activity, "jordan");
        TextView none = activity.findViewById(R.id.no_results_text_view);
        TestSupport.waitFor(() -> none.getVisibility() == View.VISIBLE);
        // A search without hits shows its own message, different from the empty-list one.
        assertEquals("No results for that search.", none.getText().toString());
        assertEquals(0, adapter(activity).getItemCount());
    }

    @Test
    public void aRowOpensItsConversationAndNewMessageOpensAnEmptyOne() {
        TextMessagesActivity activity = open();
        RecyclerView list = layOut(activity);
        View row3 = list.findViewHolderForAdapterPosition(3).itemView;
        // Taps 10 px in from the left edge at the vertical middle of row 3, which holds R-101.
        tap(list, row3.getLeft() + 10, row3.getTop() + row3.getHeight() / 2);
        Intent row = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), row.getComponent().getClassName());
        // The recipients extra is read back as a serialized list holding just the tapped
        // conversation.
        List<TextMessageListingRecipient> recipients = (List<TextMessageListingRecipient>) row.getSerializableExtra("recipients");
        assertEquals(1, recipients.size());
        assertEquals("101", recipients.get(0).getReceiverID());
        assertEquals("Reyes, Jordan", recipients.get(0).getName());

        shadowOf(activity).clickMenuItem(R.id.action_text_new_message);
        Intent newMessage = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), newMessage.getComponent().getClassName());
        // New message starts the conversation screen with no extras at all.
        assertNull(newMessage.getExtras());
    }

    @Test
    public void anotherSportHasItsOwnBalanceAndTexts() throws Exception {
        // Signs in again, then switches sportID to "2"; commit() writes before the activity reads
        // it.
        TestSupport.signIn("coach");
        android.preference.PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
                .putString("sportID", "2").commit();
        TextMessagesActivity activity = open();
        // The other sport has its own balance, worded in the singular for 1, and its own single
        // conversation.
        assertEquals("1 more text this month", balance(activity));
        assertEquals(List.of("R-104"), rows(activity));
        assertFalse(rows(activity).contains("R-101"));
    }
}
