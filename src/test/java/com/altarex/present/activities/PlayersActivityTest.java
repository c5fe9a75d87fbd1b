/*
 * Robolectric tests of the player list. PlayersActivity pages players of one type from the server
 * into a PlayerListingAdapter, and filters them by quick search or by saved searches and groups
 * from its More popup. In selection mode it hands the chosen players to the text, email and note
 * screens. The helpers read the list back from the adapter, so checks see the loaded data rather
 * than laid-out rows. Each test signs in and may change the server's data JSON before opening the
 * list, then waits for the asynchronous answers with TestSupport.waitFor. The last test calls the
 * GetPlayerListingData request directly.
 */
package com.altarex.present.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.altarex.present.R;
import com.altarex.present.TestSupport;
import com.altarex.present.adapters.PlayerListingAdapter;
import com.altarex.present.models.Player;
import com.altarex.present.models.TextMessageListingRecipient;
import com.altarex.present.requests.GetPlayerListingData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import webservice.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PlayersActivityTest {

    private StandInServer server;

    @Before
    public void setUp() {
        server = TestSupport.signIn("coach");
    }

    /** Opens the list as NavigationActivity does and waits for the first answer. */
    static PlayersActivity open(String type) {
        // TYPE picks the players: R gives Recruits and O the Roster, as the titles checked below
        // show.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayersActivity.class).putExtra("TYPE", type);
        PlayersActivity activity = Robolectric.buildActivity(PlayersActivity.class, intent).setup().get();
        // The wait ends when players have arrived or when the empty state is shown, so it also
        // ends for a type with no players.
        TestSupport.waitFor(() -> adapter(activity).getItemCount() > 0
                || activity.findViewById(R.id.no_results_relative_layout).getVisibility() == View.VISIBLE);
        return activity;
    }

    static PlayerListingAdapter adapter(PlayersActivity activity) {
        // The adapter set on players_recycler_view, cast to PlayerListingAdapter.
        return (PlayerListingAdapter) ((RecyclerView) activity.findViewById(R.id.players_recycler_view)).getAdapter();
    }

    static List<String> names(PlayersActivity activity) {
        List<String> names = new ArrayList<>();
        for (Player player : adapter(activity).getPlayers()) {
            // Names read as Last, First; for example, Zz1001, Extra.
            names.add(player.getName());
        }
        return names;
    }

    private static void waitForNames(PlayersActivity activity, String... expected) {
        // Waits until the list holds exactly these names in this order. A missing, extra or
        // reordered name keeps it waiting.
        TestSupport.waitFor(() -> names(activity).equals(Arrays.asList(expected)));
    }

    /** The first view under root showing the text. */
    static View withText(View root, String text) {
        // Depth-first search for a TextView whose whole text equals the given text, case included.
        // Returns null when no view matches.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void quickSearch(PlayersActivity activity, String text) {
        // Opens the search bar from the menu; the bar lives in the action bar's custom view.
        shadowOf(activity).clickMenuItem(R.id.player_listing_search);
        EditText bar = activity.getSupportActionBar().getCustomView().findViewById(R.id.searchBarEditText);
        bar.setText(text);
        // The keyboard's done action submits the text as a quick search.
        bar.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private static List<String> texts(View section) {
        List<String> texts = new ArrayList<>();
        // Each child of the section must be a TextView, one per saved search or group.
        for (int i = 0; i < ((LinearLayout) section).getChildCount(); i++) {
            texts.add(((TextView) ((LinearLayout) section).getChildAt(i)).getText().toString());
        }
        return texts;
    }

    private void addRecruits(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            // Each extra recruit gets ID 5000+i and last name Zz followed by i padded to four
            // digits, so i = 7 gives Zz0007. These names sort after the seeded recruits.
            server.data.getJSONArray("players").put(new JSONObject().put("PlayerID", Integer.toString(5000 + i)).put("PlayerType", "R")
                    .put("SportID", "1").put("FirstName", "Extra").put("LastName", String.format("Zz%04d", i))
                    .put("CellPhoneNumber", "").put("ContactNo", "").put("EmailAddress", "").put("GraduationYear", "2028")
                    .put("Organization", "").put("Position", "").put("ProfileImage", "null").put("Rank", ""));
        }
    }

    @Test
    public void listsTheSportsPlayersOfTheType() {
        PlayersActivity activity = open("R");
        // The three recruits of sport 1 come back ordered by last name.
        waitForNames(activity, "Brooks, Avery", "Nguyen, Casey", "Reyes, Jordan");
        assertEquals("Recruits", activity.getTitle().toString());
        // getTotalPlayers is the total the server reports, which here equals the rows loaded.
        assertEquals(3, adapter(activity).getTotalPlayers());
        View row = ((RecyclerView) activity.findViewById(R.id.players_recycler_view)).getChildAt(0);
        assertEquals("Brooks, Avery", ((TextView) row.findViewById(R.id.nameTextView)).getText().toString());
        // The detail line joins the graduation year and the position with a bar.
        assertEquals("2027 | WR", ((TextView) row.findViewById(R.id.detailTextView)).getText().toString());
        assertEquals("2", ((TextView) row.findViewById(R.id.rankTextView)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.no_results_relative_layout).getVisibility());

        PlayersActivity roster = open("O");
        waitForNames(roster, "Diaz, Morgan", "Kim, Taylor");
        assertEquals("Roster", roster.getTitle().toString());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUpToTheTrueTotal() throws Exception {
        // The 1002 added recruits plus the three seeded ones make 1005.
        addRecruits(1002);
        PlayersActivity activity = open("R");
        // The first page holds 1000 rows, while the total already reads 1005.
        assertEquals(1000, adapter(activity).getItemCount());
        assertEquals(1005, adapter(activity).getTotalPlayers());

        RecyclerView list = activity.findViewById(R.id.players_recycler_view);
        // Scrolling to the last loaded row, position 999, triggers the next page, which brings the
        // remaining 5.
        list.scrollToPosition(999);
        TestSupport.waitFor(() -> adapter(activity).getItemCount() == 1005);
        // Zz names sort last, so row 1004 is the recruit added with i = 1001.
        assertEquals("Zz1001, Extra", names(activity).get(1004));
        assertEquals(1005, adapter(activity).getTotalPlayers());
    }

    @Test
    public void noPlayersShowsTheEmptyState() {
        // commit() writes at once, so the list reads sport 2. Sport 2 has no alumni in the data,
        // which gives the alumni empty state.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("sportID", "2").commit();
        PlayersActivity activity = open("A");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_results_relative_layout).getVisibility());
        assertEquals("Start adding alumni!", ((TextView) activity.findViewById(R.id.no_results_text_view)).getText().toString());
        assertEquals(0, adapter(activity).getItemCount());
    }

    @Test
    public void quickSearchFiltersAndClearRestoresTheList() {
        PlayersActivity activity = open("R");
        // central matches two recruits, and the results bar appears.
        quickSearch(activity, "central");
        waitForNames(activity, "Nguyen, Casey", "Reyes, Jordan");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.searchResultsBar).getVisibility());

        // Clear in the results bar ends the search and reloads the full list with its full total.
        withText(activity.findViewById(R.id.searchResultsBar), "Clear").performClick();
        waitForNames(activity, "Brooks, Avery", "Nguyen, Casey", "Reyes, Jordan");
        assertEquals(View.GONE, activity.findViewById(R.id.searchResultsBar).getVisibility());
        assertEquals(3, adapter(activity).getTotalPlayers());
    }

    @Test
    public void aSecondSearchShowsItsOwnResults() {
        PlayersActivity activity = open("R");
        quickSearch(activity, "central");
        waitForNames(activity, "Nguyen, Casey", "Reyes, Jordan");
        // A second search replaces the first search's results rather than narrowing them.
        quickSearch(activity, "brooks");
        waitForNames(activity, "Brooks, Avery");
        assertEquals(1, adapter(activity).getTotalPlayers());

        // A search with no match shows the search empty state with its own message.
        quickSearch(activity, "nobody");
        TestSupport.waitFor(() -> activity.findViewById(R.id.no_results_relative_layout).getVisibility() == View.VISIBLE);
        assertEquals("No search results,\nbut you are still amazing!",
                ((TextView) activity.findViewById(R.id.no_results_text_view)).getText().toString());
    }

    @Test
    public void aSearchIsStillShownWhenTheScreenIsMadeAgain() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayersActivity.class).putExtra("TYPE", "R");
        ActivityController<PlayersActivity> controller = Robolectric.buildActivity(PlayersActivity.class, intent).setup();
        TestSupport.waitFor(() -> adapter(controller.get()).getItemCount() > 0);
        quickSearch(controller.get(), "central");
        waitForNames(controller.get(), "Nguyen, Casey", "Reyes, Jordan");
        // As on a turn of the device.
        controller.recreate();
        // Checked with no wait right after recreate, so the search results and their total must
        // already be there in the new activity.
        assertEquals(Arrays.asList("Nguyen, Casey", "Reyes, Jordan"), names(controller.get()));
        assertEquals(2, adapter(controller.get()).getTotalPlayers());
    }

    @Test
    public void thePopupListsSavedSearchesAndGroupsAndRunsThem() {
        PlayersActivity activity = open("R");
        // More is found by its text in the action bar's custom view.
        View more = withText(activity.getSupportActionBar().getCustomView(), "More");
        more.performClick();
        // The popup's sections load asynchronously; a row in the groups section marks them ready.
        TestSupport.waitFor(() -> activity.findViewById(R.id.groups_section) != null
                && ((ViewGroup) activity.findViewById(R.id.groups_section)).getChildCount() > 0);
        assertEquals(Arrays.asList("Class of 2027", "Central High", "Linebackers"), texts(activity.findViewById(R.id.recent_searches_section)));
        assertEquals(Arrays.asList("Seniors", "Camp Invites"), texts(activity.findViewById(R.id.groups_section)));

        // Running a saved search fills the list and titles the bar Search Results.
        withText(activity.findViewById(R.id.recent_searches_section), "Linebackers").performClick();
        waitForNames(activity, "Nguyen, Casey");
        assertEquals("Search Results", ((TextView) activity.findViewById(R.id.searchResultsTextView)).getText().toString());

        more.performClick();
        TestSupport.waitFor(() -> activity.findViewById(R.id.groups_section) != null
                && ((ViewGroup) activity.findViewById(R.id.groups_section)).getChildCount() > 0);
        // Running a group titles the bar with the group's name.
        withText(activity.findViewById(R.id.groups_section), "Seniors").performClick();
        waitForNames(activity, "Brooks, Avery", "Reyes, Jordan");
        assertEquals("Seniors", ((TextView) activity.findViewById(R.id.searchResultsTextView)).getText().toString());
        assertEquals(2, adapter(activity).getTotalPlayers());
    }

    @Test
    public void savedSearchesMatchByTextPositionsAndCriteria() {
        PlayersActivity activity = open("R");
        // Each row holds the saved search to run, then the names it must list, in order.
        for (String[] search : new String[][] {{"Class of 2027", "Brooks, Avery", "Reyes, Jordan"},
                {"Central High", "Nguyen, Casey", "Reyes, Jordan"}, {"Linebackers", "Nguyen, Casey"}}) {
            // The popup is opened again for each search.
            withText(activity.getSupportActionBar().getCustomView(), "More").performClick();
            TestSupport.waitFor(() -> activity.findViewById(R.id.recent_searches_section) != null
                    && ((ViewGroup) activity.findViewById(R.id.groups_section)).getChildCount() > 0);
            withText(activity.findViewById(R.id.recent_searches_section), search[0]).performClick();
            // copyOfRange drops the search's name, leaving only the expected names.
            waitForNames(activity, Arrays.copyOfRange(search, 1, search.length));
        }
    }

    @Test
    public void theSelectedPlayersGoToATextAnEmailAndANote() {
        PlayersActivity activity = open("R");
        // The plus button turns on selection mode and shows the select-all button.
        activity.findViewById(R.id.plus_button).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.select_all_button).getVisibility());
        activity.findViewById(R.id.select_all_button).performClick();
        // Selecting all three shows the count and turns the button into Deselect All.
        assertEquals("3", ((TextView) activity.findViewById(R.id.select_size_count)).getText().toString());
        assertEquals("Deselect All", ((TextView) activity.findViewById(R.id.select_text)).getText().toString());
        assertTrue(activity.findViewById(R.id.select_messages).isEnabled());

        activity.findViewById(R.id.select_messages).performClick();
        Intent text = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), text.getComponent().getClassName());
        // The text screen gets each chosen player as a TextMessageListingRecipient; the first is
        // player 102.
        ArrayList<TextMessageListingRecipient> recipients = text.getParcelableArrayListExtra("recipients");
        assertEquals(3, recipients.size());
        assertEquals("102", recipients.get(0).getReceiverID());

        activity.findViewById(R.id.select_email).performClick();
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals(EmailActivity.class.getName(), email.getComponent().getClassName());
        // The email screen gets the players themselves as a Players list, and so does the new note
        // below.
        assertEquals(3, email.<Player>getParcelableArrayListExtra("Players").size());

        activity.findViewById(R.id.select_note).performClick();
        Intent note = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddEditNoteActivity.class.getName(), note.getComponent().getClassName());
        assertTrue(note.getBooleanExtra("new", false));
        // The note's third player is the last of the list by name.
        assertEquals("Reyes, Jordan", note.<Player>getParcelableArrayListExtra("Players").get(2).getName());

        // A tap on a row in selection mode takes that player out of the selection.
        ((RecyclerView) activity.findViewById(R.id.players_recycler_view)).getChildAt(0).performClick();
        assertEquals("2", ((TextView) activity.findViewById(R.id.select_size_count)).getText().toString());
    }

    @Test
    public void playersWithoutANumberAreLeftOutOnlyAfterRemove() throws Exception {
        // Blanks the cell number of the second player in the data; the last assertion shows this
        // is player 102.
        server.data.getJSONArray("players").getJSONObject(1).put("CellPhoneNumber", "");
        PlayersActivity activity = open("R");
        activity.findViewById(R.id.plus_button).performClick();
        activity.findViewById(R.id.select_all_button).performClick();
        activity.findViewById(R.id.select_messages).performClick();
        // Nothing starts yet; instead a dialog reports the players without a number.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("1 recruit is missing a phone number. Remove to proceed.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button drops those players and carries on, so the text screen opens with
        // the other two.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Peeking leaves the intent queued for the next line to take.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent text = shadowOf(activity).getNextStartedActivity();
        ArrayList<TextMessageListingRecipient> recipients = text.getParcelableArrayListExtra("recipients");
        assertEquals(2, recipients.size());
        assertFalse(recipients.get(0).getReceiverID().equals("102"));
    }

    @Test
    public void newAndAdvancedSearchOpenTheirScreensForTheType() {
        PlayersActivity activity = open("O");
        // New player and advanced search both carry the list's type, O here.
        shadowOf(activity).clickMenuItem(R.id.new_player);
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewPlayerActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("O", add.getStringExtra("TYPE"));

        withText(activity.getSupportActionBar().getCustomView(), "More").performClick();
        TestSupport.waitFor(() -> activity.findViewById(R.id.groups_section) != null);
        // Advanced Search is found inside popup_container once the popup is shown.
        withText(activity.findViewById(R.id.popup_container), "Advanced Search").performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("O", search.getStringExtra("TYPE"));
    }

    @Test
    public void theListOfPlayersRequestIsFilteredByItsQuickSearch() throws Exception {
        // Adds a type C player, so the type holds someone besides the player the search must find.
        server.data.getJSONArray("players").put(new JSONObject().put("PlayerID", "402").put("PlayerType", "C").put("SportID", "1")
                .put("FirstName", "Sam").put("LastName", "Lane").put("CellPhoneNumber", "").put("ContactNo", "").put("EmailAddress", "")
                .put("GraduationYear", "").put("Organization", "").put("Position", "").put("ProfileImage", "null").put("Rank", ""));
        PlayersActivity activity = open("C");
        // The request is built outside the activity and pointed at the players service.
        GetPlayerListingData list = new GetPlayerListingData(activity.getApplicationContext(), activity, "https://mobile-service.example/MobileService.svc/GetPlayers");
        // The fifth argument, cole, is the quick search text that must narrow the result.
        list.getListOfPlayers("1", "1000", "0-", "0", "cole", "");
        list.execute();
        // Both the outer execute and the inner PostJsonData task are run; the wait ends once
        // getData is set.
        list.new PostJsonData().execute();
        TestSupport.waitFor(() -> list.getData() != null);
        // Only one type C player matches cole, though the type has more.
        assertEquals(1, list.getPlayers().size());
        assertEquals("Cole, Jamie", list.getPlayers().get(0).getName());
    }
}
