/*
 * Robolectric tests of the text-message conversation screen, covering its entry points: a row of
 * the text listing, a profile activity row, a push routed through MainActivity, a new message, and
 * a bulk send from the players list. Every test shares the server from setUp. Helpers read and
 * seed server.data under the server's own monitor. The view helpers lay the RecyclerView out
 * before reading rows, because a row has no view holder until it is laid out. Sends go through the
 * on-screen "Send" button and are checked three ways: the rows on screen, the sms rows saved after
 * the seeded ones, and the remaining text balance.
 */
package com.altarex.present.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.altarex.present.R;
import com.altarex.present.TestSupport;
import com.altarex.present.fragment.InteractionFragment;
import com.altarex.present.models.Interaction;
import com.altarex.present.models.TextMessageListingRecipient;
import com.altarex.present.utils.RecipientChip;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import webservice.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ConversationActivityTest {

    /**
     * Shared server for the test; its data holds the "sms", "smsBalance" and "media" sections the
     * helpers read and edit.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        // Each test starts signed in as the coach, against fresh data.
        server = TestSupport.signIn("coach");
    }

    /** The intent the listing sends for a row (one recipient, as a Serializable list). */
    private static Intent fromListing(String type, String id, String name) {
        // The listing's row type, built with the given player id, player type and display name in
        // its positional fields; the other fields are fixed.
        ArrayList<TextMessageListingRecipient> recipients = new ArrayList<>(Arrays.asList(
                new TextMessageListingRecipient("", "No", "", "No", "", "", "sent", name, "null", "Yes", id, type, "1", "")));
        // The ArrayList goes into the intent under "recipients" as a Serializable, the way the
        // listing sends it.
        return new Intent(RuntimeEnvironment.getApplication(), ConversationActivity.class).putExtra("recipients", recipients);
    }

    private static ConversationActivity open(Intent intent, int messages) {
        // Unlike the note editor, this activity is set up without visible(); the helpers below lay
        // the list out themselves.
        ConversationActivity activity = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
        // Returns only once the adapter holds the expected number of messages, so later asserts
        // don't run against a half-loaded thread.
        TestSupport.waitFor(() -> list(activity).getAdapter().getItemCount() == messages);
        return activity;
    }

    private static RecyclerView list(ConversationActivity activity) {
        return activity.findViewById(R.id.conversation_recycler_view);
    }

    /** Lays every row out and reads each message as "in:" or "out:" and its text. */
    private static List<String> messages(ConversationActivity activity) {
        RecyclerView list = list(activity);
        // The 30000-pixel height is there so every row is laid out and has a view holder. With 120
        // messages, each row still gets 250 pixels.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 30000);
        List<String> messages = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Throws NullPointerException for any position that was not laid out.
            messages.add(message(list.findViewHolderForAdapterPosition(i).itemView));
        }
        return messages;
    }

    private static String message(View row) {
        // A row is read as incoming when its incoming layout is visible; otherwise the outgoing
        // text view is read.
        boolean in = row.findViewById(R.id.relativeLayoutIncoming).getVisibility() == View.VISIBLE;
        return (in ? "in:" : "out:") + ((TextView) row.findViewById(in ? R.id.messageIncomingTextView : R.id.messageOutgoingTextView)).getText();
    }

    /** The activity's options menu, made as the action bar makes it. */
    private static Menu menu(ConversationActivity activity) {
        // A RoboMenu handed to the activity's menu callback. Later visibility checks read this
        // same menu.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    private static InteractionFragment interactions(ProfileActivity profile) {
        Fragment fragment = profile.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Returns null while the profile's container holds some other fragment, so it can be
        // polled until the activity tab appears.
        return fragment instanceof InteractionFragment ? (InteractionFragment) fragment : null;
    }

    /**
     * RecyclerView rows have no item-click call, so a down and up pair is dispatched at a point
     * inside the row, 50 ms apart.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the given text exactly.
     * The first match in child order wins, and null is returned if there is none.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void send(ConversationActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.message_edit_text)).setText(text);
        // The send control is found by its visible label, "Send", rather than by id.
        withText(activity.getWindow().getDecorView(), "Send").performClick();
    }

    /** The latest alert (request progress dialogs are not alerts). */
    private static AlertDialog alert() {
        // Waits until the newest dialog is both an AlertDialog and showing, which skips the
        // progress dialogs shown during requests.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private JSONObject sms(String id) throws Exception {
        // Every access to server.data in this class holds the server's monitor. The
        // service-blocking thread in the last test relies on that lock.
        synchronized (server) {
            JSONArray all = server.data.getJSONArray("sms");
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getString("ID").equals(id)) {
                    return all.getJSONObject(i);
                }
            }
        }
        // Returns null when no row has that ID, which is how deleted texts are checked.
        return null;
    }

    /** The texts saved since the seed, as "type-id:text". */
    private List<String> sent() throws Exception {
        List<String> sent = new ArrayList<>();
        synchronized (server) {
            JSONArray all = server.data.getJSONArray("sms");
            for (int i = 0; i < all.length(); i++) {
                JSONObject sms = all.getJSONObject(i);
                // IDs above 5013 count as new. Rows added by longThread (8001 and up) pass this
                // filter too, so only tests that never call longThread use sent().
                if (Integer.parseInt(sms.getString("ID")) > 5013) {
                    // Each entry reads like "R-101:Camp is in July".
                    sent.add(sms.getString("PlayerType") + "-" + sms.getString("PlayerID") + ":" + sms.getString("Comment"));
                }
            }
        }
        return sent;
    }

    private int balance() throws Exception {
        synchronized (server) {
            // The balance is the sum of the two counters under key "1". The tests below start it
            // at 50: one text brings it to 49, two bring it to 48.
            JSONObject balance = server.data.getJSONObject("smsBalance").getJSONObject("1");
            return balance.getInt("SmsLeft") + balance.getInt("SmsPurchasedThisMonth");
        }
    }

    /** A thread of n texts from coach 7 to Taylor Kim (roster 202), "Message 1" the oldest. */
    private void longThread(int n) throws Exception {
        synchronized (server) {
            // IDs run 8001 to 8000+n, and all rows have PlayerType "O", player 202 and coach 7.
            for (int i = 1; i <= n; i++) {
                server.data.getJSONArray("sms").put(new JSONObject().put("ID", String.valueOf(8000 + i)).put("SportID", "1").put("CoachID", "7")
                        .put("CoachName", "Pat Morgan").put("PlayerID", "202").put("PlayerType", "O").put("IncomingSMSID", JSONObject.NULL)
                        .put("Comment", "Message " + i).put("ReplyMessage", JSONObject.NULL)
                        .put("CreateDate", String.format("06/%02d/2026 %02d:%02d:00", 1 + i / 60, 8 + (i % 60) / 10, i % 10))
                        .put("ReplyDate", JSONObject.NULL).put("Read", "Yes").put("MediaUrlList", JSONObject.NULL)
                        .put("RulesMessage", JSONObject.NULL).put("Error", "0"));
            }
        }
    }

    @Test
    public void aConversationOpensOldestFirstAndItsUnreadRepliesAreMarkedRead() throws Exception {
        // The listing's row for Jordan Reyes (4th) opens it.
        TextMessagesActivity listing = Robolectric.buildActivity(TextMessagesActivity.class).setup().get();
        RecyclerView rows = listing.findViewById(R.id.text_recipients_recycler_view);
        // Six listing rows must load before a row can be opened.
        TestSupport.waitFor(() -> rows.getAdapter().getItemCount() == 6);
        listing.showConversationActivity(3);
        ConversationActivity activity = open(shadowOf(listing).getNextStartedActivity(), 5);
        assertEquals("Jordan Reyes", activity.getTitle().toString());
        // An existing thread hides the recipient picker.
        assertEquals(View.GONE, activity.findViewById(R.id.recipient_layout).getVisibility());
        assertEquals(Arrays.asList("out:Great game Friday, Jordan.", "in:Thanks Coach!", "out:Here is our new locker room",
                "in:Looks great", "in:My highlights from Friday"), messages(activity));
        // Opening the thread marks its unread replies, 5004 and 5005, as read on the server. The
        // checked exceptions from the JSON calls are rethrown unchecked because the condition is a
        // lambda.
        TestSupport.waitFor(() -> {
            try {
                return sms("5004").getString("Read").equals("Yes") && sms("5005").getString("Read").equals("Yes");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // Another coach's texts with the same player are his own thread.
        assertEquals("Welcome to camp", sms("5011").getString("Comment"));
        assertFalse(messages(activity).contains("out:Welcome to camp"));
    }

    @Test
    public void olderMessagesLoadFiftyAtATimeWhenTheTopIsReached() throws Exception {
        longThread(120);
        // Only the newest 50 of the 120 load at first.
        ConversationActivity activity = open(fromListing("O", "202", "Kim, Taylor"), 50);
        RecyclerView list = list(activity);
        // Scrolling to the top loads the next 50 (50 to 100), and a second scroll loads the last
        // 20 (100 to 120).
        list.scrollToPosition(0);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 100);
        list.scrollToPosition(0);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 120);
        List<String> messages = messages(activity);
        assertEquals("out:Message 1", messages.get(0));
        assertEquals("out:Message 120", messages.get(119));
        // Checks that each page was put above the rows already shown, so the whole thread reads
        // oldest first.
        for (int i = 0; i < 120; i++) {
            assertEquals("out:Message " + (i + 1), messages.get(i));
        }
    }

    @Test
    public void anActivityRowOpensItsCoachsThreadAtThatText() throws Exception {
        longThread(120);
        // The profile's activity tab lists each text with its coach; the row opens that coach's thread.
        Intent profileIntent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("ID", "101").putExtra("TYPE", "R");
        // Opens profile 101 of type R directly and switches to its activity tab.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, profileIntent).setup().get();
        profile.findViewById(R.id.activityButtonTextNav).performClick();
        TestSupport.waitFor(() -> interactions(profile) != null && interactions(profile).getInteractions().size() > 0);
        List<Interaction> rows = interactions(profile).getInteractions();
        int samsText = -1;
        for (int i = 0; i < rows.size(); i++) {
            // Picks the text row of type "S" whose coach is "8"; if there are several, the last
            // one wins.
            if (rows.get(i).getCommentType().equals("S") && rows.get(i).getCoachID().equals("8")) {
                samsText = i;
            }
        }
        assertEquals("Welcome to camp", rows.get(samsText).getComment());
        assertEquals("1!0", rows.get(samsText).getTotalReplies());
        RecyclerView tab = interactions(profile).getView().findViewById(R.id.recycler);
        // Lays the tab out so the row has a position to tap.
        tab.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        tab.layout(0, 0, 480, 8000);
        View row = tab.findViewHolderForAdapterPosition(samsText).itemView;
        tap(tab, row.getLeft() + 10, row.getTop() + row.getHeight() / 2f);
        Intent intent = shadowOf(profile).getNextStartedActivity();
        // The started intent carries the text's ID under "scrollTo".
        assertEquals("5011", intent.getStringExtra("scrollTo"));
        ConversationActivity activity = open(intent, 1);
        // The coach's name shows as the subtitle, and this thread holds only that coach's text.
        assertEquals("Sam Lee", activity.getSupportActionBar().getSubtitle().toString());
        assertEquals(Arrays.asList("out:Welcome to camp"), messages(activity));

        // An old text is paged to, then scrolled to.
        ConversationActivity old = open(fromListing("O", "202", "Kim, Taylor").putExtra("scrollTo", "8003").putExtra("coachID", "7"), 120);
        RecyclerView list = list(old);
        // A short 800-pixel layout binds only rows near the scroll target, so a holder at position
        // 2 shows the list was scrolled to Message 3.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertNotNull(list.findViewHolderForAdapterPosition(2));
        assertEquals("out:Message 3", message(list.findViewHolderForAdapterPosition(2).itemView));
    }

    @Test
    public void aPushOpensTheConversationThroughMainActivity() {
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("recipient", new TextMessageListingRecipient("R", "102", "Avery Brooks", "null"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        // Signed in, MainActivity opens the navigation first, then the conversation.
        Intent next = shadowOf(main).getNextStartedActivity();
        // Skips the activities MainActivity starts before the conversation.
        while (!next.getComponent().getClassName().equals(ConversationActivity.class.getName())) {
            next = shadowOf(main).getNextStartedActivity();
        }
        ConversationActivity activity = open(next, 1);
        assertEquals("Avery Brooks", activity.getTitle().toString());
        assertEquals(Arrays.asList("out:Call me when you can"), messages(activity));
        View row = list(activity).findViewHolderForAdapterPosition(0).itemView;
        // Avery's one text is a failed send, so its date line offers a resend.
        assertEquals("Tap to Resend", ((TextView) row.findViewById(R.id.dateOutgoingTextView)).getText().toString());
    }

    @Test
    public void aTextToTheOpenConversationAppearsAtTheBottomAndUsesTheBalance() throws Exception {
        ConversationActivity activity = open(fromListing("O", "201", "Diaz, Morgan"), 2);
        send(activity, "Bring your cleats");
        // The sent text is added as a third row at the bottom.
        TestSupport.waitFor(() -> list(activity).getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("out:Practice moved to 4pm", "in:Got it", "out:Bring your cleats"), messages(activity));
        // The input is cleared after a send that goes through.
        assertEquals("", ((EditText) activity.findViewById(R.id.message_edit_text)).getText().toString());
        assertEquals(49, balance());

        // It heads the listing.
        TextMessagesActivity listing = Robolectric.buildActivity(TextMessagesActivity.class).setup().get();
        RecyclerView rows = listing.findViewById(R.id.text_recipients_recycler_view);
        TestSupport.waitFor(() -> rows.getAdapter().getItemCount() == 6);
        assertEquals("49 more texts this month", ((TextView) listing.findViewById(R.id.balanceTextView)).getText().toString());
        // After the send, player 201 heads the listing with this text as its latest.
        TextMessageListingRecipient first = ((com.altarex.present.adapters.TextMessageListingAdapter) rows.getAdapter()).getTextMessageListingRecipient(0);
        assertEquals("201", first.getReceiverID());
        assertEquals("Bring your cleats", first.getLastSMSComment());
    }

    @Test
    public void aRecruitTheRulesWarnAboutGetsTheWarningFirst() throws Exception {
        ConversationActivity activity = open(fromListing("R", "103", "Nguyen, Casey"), 1);
        send(activity, "Camp is in July");
        AlertDialog warning = alert();
        // The warning comes before anything is saved.
        assertEquals("2028 recruits may not be texted until June 15 after their sophomore year",
                ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        // The negative button cancels, so no text is stored.
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.waitFor(() -> true);
        assertEquals(List.of(), sent());

        send(activity, "Camp is in July");
        // On the second attempt the positive button sends anyway.
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> list(activity).getAdapter().getItemCount() == 2);
        assertEquals(List.of("R-103:Camp is in July"), sent());
        String shown = messages(activity).get(1);
        // The outgoing row shows the rules text before the message.
        assertTrue(shown, shown.startsWith("out:2028 recruits may not be texted") && shown.endsWith("Camp is in July"));
    }

    @Test
    public void aRecruitTheRulesDontCoverGetsTheTextAtOnce() throws Exception {
        // Recruit 101 raises no warning, so the text is stored and shown without a dialog.
        ConversationActivity activity = open(fromListing("R", "101", "Reyes, Jordan"), 5);
        send(activity, "See you Saturday");
        TestSupport.waitFor(() -> list(activity).getAdapter().getItemCount() == 6);
        assertEquals(List.of("R-101:See you Saturday"), sent());
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void withoutTextsLeftNothingGoesOut() throws Exception {
        synchronized (server) {
            // Both counters are set to zero, so the sum is 0.
            server.data.getJSONObject("smsBalance").put("1", new JSONObject().put("SmsLeft", 0).put("SmsPurchasedThisMonth", 0));
        }
        ConversationActivity activity = open(fromListing("O", "201", "Diaz, Morgan"), 2);
        send(activity, "Bring your cleats");
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Not enough texts left this month", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), sent());
        // A refused send keeps the typed text in the input.
        assertEquals("Bring your cleats", ((EditText) activity.findViewById(R.id.message_edit_text)).getText().toString());
    }

    private static ConversationActivity newMessage() {
        // Without extras the screen opens as a new message with the recipient search.
        return Robolectric.buildActivity(ConversationActivity.class).setup().get();
    }

    private static void pick(ListView results, int position) {
        // The item's view is built by the adapter, and its position doubles as its id.
        results.performItemClick(results.getAdapter().getView(position, null, results), position, position);
    }

    @Test
    public void aNewMessageGoesToThePlayersPickedFromASearch() throws Exception {
        ConversationActivity activity = newMessage();
        assertEquals("New Message", activity.getTitle().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recipient_layout).getVisibility());
        RecipientChip chips = activity.findViewById(R.id.recipient_chip);
        ListView results = activity.findViewById(R.id.search_results_list_view);
        // "drew" finds one player, who is picked as the first chip. "o" is then searched with that
        // chip still in place.
        for (String search : new String[] {"drew", "o"}) {
            chips.append(search);
            // The search runs from the keyboard's search action on the chip field.
            chips.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            TestSupport.waitFor(() -> results.getVisibility() == View.VISIBLE && results.getAdapter().getCount() > 0);
            if (search.equals("drew")) {
                assertEquals(1, results.getAdapter().getCount());
                assertEquals("Drew Patel", results.getItemAtPosition(0));
                pick(results, 0);
                TestSupport.waitFor(() -> chips.getObjects().size() == 1);
                // Picking a result hides the result list.
                assertEquals(View.GONE, results.getVisibility());
            }
        }
        // "o": everyone with an "o" in his name who has a cell number, by last name.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            names.add((String) results.getItemAtPosition(i));
        }
        assertEquals(List.of("Avery Brooks", "Jamie Cole", "Morgan Diaz", "Taylor Kim", "Jordan Reyes"), names);
        // Index 4 is Jordan Reyes, the last entry of the list just checked.
        pick(results, 4);
        TestSupport.waitFor(() -> chips.getObjects().size() == 2);

        send(activity, "Team meeting at noon");
        TestSupport.waitFor(() -> activity.isFinishing());
        assertEquals("That message is outta here!", ShadowToast.getTextOfLatestToast());
        // Stored in chip order, one row per recipient: Drew (A-301), then Jordan (R-101).
        assertEquals(List.of("A-301:Team meeting at noon", "R-101:Team meeting at noon"), sent());
        // Two recipients use two texts of the balance.
        assertEquals(48, balance());
    }

    @Test
    public void aGroupAddsEachOfItsMembers() throws Exception {
        ConversationActivity activity = newMessage();
        RecipientChip chips = activity.findViewById(R.id.recipient_chip);
        ListView results = activity.findViewById(R.id.search_results_list_view);
        withText(activity.getWindow().getDecorView(), "Groups").performClick();
        // Tapping "Groups" swaps the results for the two group names.
        TestSupport.waitFor(() -> results.getVisibility() == View.VISIBLE && results.getAdapter().getCount() == 2);
        assertEquals("Seniors", results.getItemAtPosition(0));
        assertEquals("Camp Invites", results.getItemAtPosition(1));
        pick(results, 0);
        // The first group adds three chips, one for each of its members.
        TestSupport.waitFor(() -> chips.getObjects().size() == 3);
        send(activity, "Lift at 6");
        TestSupport.waitFor(() -> activity.isFinishing());
        // One row per member, in the order the group adds them.
        assertEquals(List.of("R-102:Lift at 6", "O-201:Lift at 6", "R-101:Lift at 6"), sent());
    }

    @Test
    public void aNewMessageNeedsARecipient() {
        ConversationActivity activity = newMessage();
        send(activity, "Hello");
        assertEquals("Please add a recipient", ((TextView) alert().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aBulkTextFromThePlayersListGoesToEveryChosenPlayer() throws Exception {
        PlayersActivity players = PlayersActivityTest.open("R");
        // The plus menu, select-all, then the messages action together start the conversation
        // screen with the chosen players.
        players.findViewById(R.id.plus_button).performClick();
        players.findViewById(R.id.select_all_button).performClick();
        players.findViewById(R.id.select_messages).performClick();
        Intent bulk = shadowOf(players).getNextStartedActivity();

        ConversationActivity activity = Robolectric.buildActivity(ConversationActivity.class, bulk).setup().get();
        RecipientChip chips = activity.findViewById(R.id.recipient_chip);
        // The three selected players become three chips.
        TestSupport.waitFor(() -> chips.getObjects().size() == 3);
        send(activity, "Official visit dates are out");
        // One of them is a 2028 recruit: the rules warn, and the coach goes on.
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> activity.isFinishing());
        assertEquals(3, sent().size());
        // Only membership is checked, not the order of the rows.
        assertTrue(sent().containsAll(List.of("R-101:Official visit dates are out", "R-102:Official visit dates are out",
                "R-103:Official visit dates are out")));
    }

    @Test
    public void aFailedTextIsResentByATapOrBySelectingIt() throws Exception {
        ConversationActivity activity = open(fromListing("R", "102", "Brooks, Avery"), 1);
        // Lays the rows out so a view holder exists to click.
        messages(activity);
        // A plain click on a failed text resends it; success shows as Error "0" on row 5006.
        list(activity).findViewHolderForAdapterPosition(0).itemView.performClick();
        TestSupport.waitFor(() -> {
            try {
                return sms("5006").getString("Error").equals("0");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        TestSupport.waitFor(() -> !((TextView) list(activity).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.dateOutgoingTextView)).getText().toString().equals("Tap to Resend"));
        // The resend takes one text from the balance: 50 to 49.
        assertEquals(49, balance());

        // Selected with a long press, it goes again from the menu.
        synchronized (server) {
            // Row 5006 is set back to failed for the menu path.
            sms("5006").put("Error", "1");
        }
        ConversationActivity again = open(fromListing("R", "102", "Brooks, Avery"), 1);
        Menu menu = menu(again);
        assertFalse(menu.findItem(R.id.resend_messages).isVisible());
        messages(again);
        // A long press selects the row, which shows the resend item and the row's selection mark.
        list(again).findViewHolderForAdapterPosition(0).itemView.performLongClick();
        assertTrue(menu.findItem(R.id.resend_messages).isVisible());
        assertEquals(View.VISIBLE, list(again).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.selectedMessageOutgoing).getVisibility());
        // After the resend the selection ends and the item is hidden again.
        shadowOf(again).clickMenuItem(R.id.resend_messages);
        assertFalse(menu.findItem(R.id.resend_messages).isVisible());
        TestSupport.waitFor(() -> {
            try {
                return sms("5006").getString("Error").equals("0");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // The second resend brings the balance from 49 to 48.
        assertEquals(48, balance());
    }

    @Test
    public void selectedMessagesAreDeleted() throws Exception {
        ConversationActivity activity = open(fromListing("R", "101", "Reyes, Jordan"), 5);
        Menu menu = menu(activity);
        messages(activity);
        RecyclerView list = list(activity);
        // A long press starts selection. A plain click afterwards adds row 1, so the two oldest
        // texts are selected.
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(menu.findItem(R.id.delete_messages).isVisible());
        shadowOf(activity).clickMenuItem(R.id.delete_messages);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("out:Here is our new locker room", "in:Looks great", "in:My highlights from Friday"), messages(activity));
        // Both selected texts are removed from the server, not just from the screen.
        assertNull(sms("5001"));
        assertNull(sms("5002"));
    }

    /**
     * Base64 text whose decoded bytes the resolver serves for the picked picture's URI.
     */
    private static final String ONE_PIXEL_PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    /** Tells the type of the picked picture (its bytes are registered with the resolver). */
    public static class Pictures extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void aPictureGoesAsAnMmsAndShowsInTheThread() throws Exception {
        Uri picture = Uri.parse("content://test.pictures/1");
        Robolectric.setupContentProvider(Pictures.class, "test.pictures");
        // A new stream is decoded for each open, so the picture can be read more than once.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(picture,
                () -> new ByteArrayInputStream(java.util.Base64.getDecoder().decode(ONE_PIXEL_PNG)));
        ConversationActivity activity = open(fromListing("O", "201", "Diaz, Morgan"), 2);
        withText(activity.getWindow().getDecorView(), "Photo").performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // Feeds the picked URI back as the result of the picker intent, which shows the preview.
        shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(picture));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.picture_image_view).getVisibility());

        send(activity, "New jerseys");
        TestSupport.waitFor(() -> list(activity).getAdapter().getItemCount() == 3);
        // The next ID after the seeded ones is 5014; its stored media type comes from the
        // provider's getType.
        JSONObject mms = sms("5014");
        assertEquals("New jerseys", mms.getString("Comment"));
        assertEquals("image/png", mms.getJSONArray("MediaUrlList").getJSONObject(0).getString("MimeType"));
        // The preview is cleared once the text is sent.
        assertEquals(View.GONE, activity.findViewById(R.id.picture_image_view).getVisibility());
        messages(activity);
        ViewGroup media = list(activity).findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.outgoingLinearLayout);
        assertEquals(1, media.getChildCount());
        // The picture comes back from the address the service gave it.
        ImageView shown = (ImageView) ((ViewGroup) media.getChildAt(0)).getChildAt(0);
        // Each poll dispatches a pre-draw pass and moves the main looper on 250 ms, until the
        // image view holds a BitmapDrawable.
        TestSupport.waitFor(() -> {
            list(activity).getViewTreeObserver().dispatchOnPreDraw();
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
            return shown.getDrawable() instanceof BitmapDrawable;
        });
    }

    @Test
    public void aPictureTapOpensTheThreadsMediaNewestFirstAndLeavesTheThreadAsItWas() throws Exception {
        ConversationActivity activity = open(fromListing("R", "101", "Reyes, Jordan"), 5);
        List<String> before = messages(activity);
        ViewGroup media = list(activity).findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.outgoingLinearLayout);
        View picture = ((ViewGroup) media.getChildAt(0)).getChildAt(0);
        // Tapping twice checks that each tap starts the detail screen with the same extras, and
        // that the thread is unchanged after each tap.
        for (int tap = 0; tap < 2; tap++) {
            picture.performClick();
            Intent detail = shadowOf(activity).getNextStartedActivity();
            assertEquals(MediaDetailActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals("Reyes, Jordan", detail.getStringExtra("playerName"));
            List<HashMap> urls = (List<HashMap>) detail.getSerializableExtra("mediaURLs");
            // The media list is newest first, so the tapped picture, text 5003, is at index 1,
            // matching "startPosition".
            assertEquals("https://api.example/media/sms/9003.mp4", urls.get(0).get("url"));
            assertEquals("mp4", urls.get(0).get("mimeType"));
            assertEquals("https://api.example/media/sms/5003.jpg", urls.get(1).get("url"));
            assertEquals("12/02/2026 09:00:00", urls.get(1).get("date"));
            assertEquals(1, detail.getIntExtra("startPosition", -1));
            assertEquals(before, messages(activity));
        }
    }

    @Test
    public void selectingAMessageColoursOnlyItsOwnRow() {
        ConversationActivity activity = open(fromListing("R", "101", "Reyes, Jordan"), 5);
        messages(activity);
        RecyclerView list = list(activity);
        list.findViewHolderForAdapterPosition(2).itemView.performLongClick();
        int blue = activity.getColor(R.color.blue);
        assertEquals(blue, ((GradientDrawable) list.findViewHolderForAdapterPosition(2).itemView
                .findViewById(R.id.outgoingAvatarRelativeLayout).getBackground()).getColor().getDefaultColor());
        // Every other row's incoming and outgoing avatar backgrounds, visible or not, must not be
        // blue.
        for (int i = 0; i < 5; i++) {
            for (int avatar : new int[] {R.id.incomingAvatarRelativeLayout, R.id.outgoingAvatarRelativeLayout}) {
                if (i != 2) {
                    assertNotEquals(blue, ((GradientDrawable) list.findViewHolderForAdapterPosition(i).itemView
                            .findViewById(avatar).getBackground()).getColor().getDefaultColor());
                }
            }
        }
    }

    @Test
    public void aTextWhoseDateDoesNotReadStillShows() throws Exception {
        synchronized (server) {
            // A CreateDate without its seconds part, unlike the other rows.
            sms("5003").put("CreateDate", "12/02/2026 09:00");
        }
        ConversationActivity activity = open(fromListing("R", "101", "Reyes, Jordan"), 5);
        assertTrue(messages(activity).contains("out:Here is our new locker room"));
    }

    @Test
    public void aPictureOfUnknownTypeIsLookedUpWithoutHoldingUpTheThread() throws Exception {
        // An early reply with a picture: the service gives no type, and its address no extension the app knows.
        synchronized (server) {
            server.data.getJSONObject("media").put("/media/sms/9001", server.data.getJSONObject("media").get("/media/sms/5003.jpg"));
            sms("5002").put("MediaUrlList", new JSONArray().put(new JSONObject().put("Url", "https://api.example/media/sms/9001").put("MimeType", "")));
        }
        ConversationActivity activity = open(fromListing("R", "101", "Reyes, Jordan"), 5);
        // Before any layout, row 1 has no view holder and so no media has been loaded.
        assertNull(list(activity).findViewHolderForAdapterPosition(1));
        // The service is slow to answer while the reply scrolls into view.
        CountDownLatch busy = new CountDownLatch(1);
        CountDownLatch drawn = new CountDownLatch(1);
        boolean[] waitedOut = new boolean[1];
        // Holds the server's monitor, which keeps the service from answering, until the layout
        // finishes or 10 seconds pass.
        Thread service = new Thread(() -> {
            synchronized (server) {
                busy.countDown();
                try {
                    // waitedOut turns true only if the layout never counted down, meaning it
                    // blocked on the service until the timeout.
                    waitedOut[0] = !drawn.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        service.start();
        // Lays the rows out only once the lock is surely held.
        busy.await();
        messages(activity);
        drawn.countDown();
        service.join();
        assertFalse("the thread waited for the service", waitedOut[0]);
        // Once the service has answered, the row shows the picture itself.
        TestSupport.waitFor(() -> {
            messages(activity);
            ViewGroup media = list(activity).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.incomingLinearLayout);
            // The row counts as showing the picture once its inner view's background is null.
            return ((ViewGroup) media.getChildAt(0)).getChildAt(0).getBackground() == null;
        });
    }
}
