/*
 * Robolectric tests for the player search form. Each test signs in as "coach", opens
 * SearchActivity with a "TYPE" extra and fills fields found by their label in the recycler. It
 * then taps the send_search menu item and checks both the Intent started for PlayersActivity and
 * the static SearchActivity.mContact list the search leaves behind. Helpers find a row by
 * scrolling the RecyclerView to the trait's index, and they drive pick-many dialogs and the
 * Caldroid calendar, with TestSupport.waitFor covering background loading. Tests that edit
 * server.data must do so before open(), because the form reads it while loading.
 */
package com.altarex.present.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altarex.present.R;
import com.altarex.present.TestSupport;
import com.altarex.present.models.Player;
import com.altarex.present.models.PlayerTrait;
import com.roomorama.caldroid.CaldroidGridAdapter;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import hirondelle.date4j.DateTime;
import webservice.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * Returned by signIn in setUp; tests edit its data JSON to seed answers or to change the
     * profile template before the form loads.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        // Runs before every test, so each test starts signed in as "coach".
        server = TestSupport.signIn("coach");
    }

    /** Opens the form as PlayersActivity's "Advanced Search" does and waits for its fields. */
    private static SearchActivity open(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("TYPE", type);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        // The form's field rows arrive after setup, so callers wait for a bound child; otherwise
        // row() would find no labels.
        TestSupport.waitFor(() -> activity.findViewById(R.id.recycler) != null
                && ((RecyclerView) activity.findViewById(R.id.recycler)).getChildCount() > 0);
        return activity;
    }

    /** The laid-out row of the field, scrolled to first. */
    static View row(RecyclerView list, List<PlayerTrait> traits, String label) {
        // First pass: the RecyclerView only lays out visible rows, so the trait's index in the
        // trait list is used to scroll its row to the top (offset 0) before matching by text.
        for (int i = 0; i < traits.size(); i++) {
            if (traits.get(i).getFieldName().equals(label)) {
                ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(i, 0);
                // An always-true condition is used only so waitFor can let the scroll settle
                // before the children are read.
                TestSupport.waitFor(() -> true);
                break;
            }
        }
        // Second pass matches the R.id.text1 label among the children now laid out, not by adapter
        // position; a label absent from traits skips scrolling and only succeeds if its row is
        // already visible.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.text1);
            if (title != null && title.getText().toString().equals(label)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + label);
    }

    /** Taps the option in the open pick-many list; returns its check mark as the list draws it again after a scroll. */
    static int toggle(int option) {
        ListView options = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        // getView with a null convertView builds a fresh row view, which is passed as the clicked
        // view.
        options.performItemClick(options.getAdapter().getView(option, null, options), option, option);
        // A second fresh view is built after the click, so the visibility it returns comes from
        // the adapter's stored checked state rather than from the view that was tapped.
        return options.getAdapter().getView(option, null, options).findViewById(R.id.fragment_check_mark_marked).getVisibility();
    }

    private static View row(SearchActivity activity, String label) {
        // The trait order from firstFragment.getNewTraits() is the order used for the scroll
        // position.
        return row(activity.findViewById(R.id.recycler), activity.firstFragment.getNewTraits(), label);
    }

    private static Intent search(SearchActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.send_search);
        // peekNextStartedActivity leaves the Intent queued; getNextStartedActivity then takes it,
        // so a later call in the same test sees only newer starts.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static List<String> names(List<Player> players) {
        List<String> names = new ArrayList<>();
        for (Player player : players) {
            names.add(player.getName());
        }
        return names;
    }

    /** Picks the day of the shown month in the open calendar and confirms it. */
    static void pickDay(View root, int day) {
        // The calendar page has no id to look up, so every GridView under the dialog's root is
        // collected and the Caldroid one is chosen by adapter type.
        for (GridView grid : grids(root, new ArrayList<>())) {
            if (grid.getAdapter() instanceof CaldroidGridAdapter) {
                ArrayList<DateTime> dates = ((CaldroidGridAdapter) grid.getAdapter()).getDatetimeList();
                // Cell 15 sits mid-grid, so its month is the month on show even when leading and
                // trailing cells belong to neighbouring months; e.g. with 3 leading cells from the
                // prior month, cell 15 is day 13.
                int month = dates.get(15).getMonth();
                for (int i = 0; i < dates.size(); i++) {
                    // The shown month must be today's (Calendar.MONTH is zero-based, hence the +1)
                    // and the cell must have a laid-out view; matching on month as well as day
                    // keeps day 10 of a trailing next-month cell from being picked.
                    if (dates.get(i).getMonth() == month && dates.get(i).getDay() == day
                            && dates.get(15).getYear() == Calendar.getInstance().get(Calendar.YEAR)
                            && month == Calendar.getInstance().get(Calendar.MONTH) + 1 && grid.getChildAt(i) != null) {
                        grid.performItemClick(grid.getChildAt(i), i, i);
                        TestSupport.waitFor(() -> true);
                        // The pick is committed only by the dialog's confirm button, which is
                        // found under the same root.
                        root.findViewById(R.id.confirm_button).performClick();
                        TestSupport.waitFor(() -> true);
                        return;
                    }
                }
            }
        }
        // Reached when no grid shows the current month with that day laid out.
        throw new AssertionError("no day " + day);
    }

    /**
     * Depth-first search over the view tree; a GridView's own children are not searched further.
     */
    private static List<GridView> grids(View view, List<GridView> found) {
        if (view instanceof GridView) {
            found.add((GridView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                grids(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    @Test
    public void searchingByAFieldListsTheMatchesInPlayers() {
        // A grad year of 2027 matches two players; the "Searched" extra carries that count.
        SearchActivity activity = open("R");
        ((EditText) row(activity, "Grad Year").findViewById(R.id.edit_message3)).setText("2027");

        Intent results = search(activity);
        assertEquals(PlayersActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("R", results.getStringExtra("TYPE"));
        assertEquals(2, results.getIntExtra("Searched", -1));
        assertEquals(Arrays.asList("Brooks, Avery", "Reyes, Jordan"), names(SearchActivity.mContact));

        // The results screen is built from the captured Intent and lists the same two names, with
        // the results bar shown and the empty state hidden.
        PlayersActivity players = Robolectric.buildActivity(PlayersActivity.class, results).setup().get();
        assertEquals(Arrays.asList("Brooks, Avery", "Reyes, Jordan"), PlayersActivityTest.names(players));
        assertEquals(View.VISIBLE, players.findViewById(R.id.searchResultsBar).getVisibility());
        assertEquals(View.GONE, players.findViewById(R.id.no_results_relative_layout).getVisibility());
    }

    @Test
    public void criteriaCombineAndCompare() {
        SearchActivity activity = open("R");
        ((EditText) row(activity, "Grad Year").findViewById(R.id.edit_message3)).setText("2027");
        ((EditText) row(activity, "First Name").findViewById(R.id.edit_message1)).setText("jor");
        search(activity);
        assertEquals(Arrays.asList("Reyes, Jordan"), names(SearchActivity.mContact));

        // A second form is opened because mContact is static and each search overwrites it.
        SearchActivity again = open("R");
        View gradYear = row(again, "Grad Year");
        ((EditText) gradYear.findViewById(R.id.edit_message3)).setText("2027");
        gradYear.findViewById(R.id.signs_button).performClick();
        ListView signs = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        // Choosing item 1 of the signs dialog switches the comparison to ">", which then matches a
        // different single player.
        signs.performItemClick(null, 1, 1);
        assertEquals(">", ((Button) gradYear.findViewById(R.id.signs_button)).getText().toString());
        search(again);
        assertEquals(Arrays.asList("Nguyen, Casey"), names(SearchActivity.mContact));
    }

    @Test
    public void noMatchesShowTheSearchEmptyState() {
        SearchActivity activity = open("R");
        ((EditText) row(activity, "Last Name").findViewById(R.id.edit_message1)).setText("nobody");
        Intent results = search(activity);
        // Zero matches still start PlayersActivity, with 0 in "Searched", and that screen shows
        // the empty-state text.
        assertEquals(0, results.getIntExtra("Searched", -1));
        PlayersActivity players = Robolectric.buildActivity(PlayersActivity.class, results).setup().get();
        assertEquals(View.VISIBLE, players.findViewById(R.id.no_results_relative_layout).getVisibility());
        assertEquals("No search results,\nbut you are still amazing!", ((TextView) players.findViewById(R.id.no_results_text_view)).getText().toString());
    }

    @Test
    public void anInvalidFieldIsRefusedBeforeSearching() {
        SearchActivity activity = open("R");
        ((EditText) row(activity, "Email Address").findViewById(R.id.edit_message1)).setText("not-an-email");
        shadowOf(activity).clickMenuItem(R.id.send_search);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Email is invalid ", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // Pending work gets a chance to run before checking that the refused search started
        // nothing.
        TestSupport.waitFor(() -> true);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theDatePickerFillsARangeThatTheSearchUses() throws Exception {
        Calendar today = Calendar.getInstance();
        String month = new SimpleDateFormat("MM", Locale.US).format(today.getTime());
        String year = Integer.toString(today.get(Calendar.YEAR));
        // Answer "14" of profile 101 is set to day 15 of the current month and a new profile 102
        // gets day 27, so only the first falls in the 10–20 range picked below.
        server.data.getJSONObject("profiles").getJSONObject("101").getJSONObject("answers").put("14", month + "/15/" + year);
        server.data.getJSONObject("profiles").put("102", new org.json.JSONObject().put("answers",
                new org.json.JSONObject().put("14", month + "/27/" + year)));

        SearchActivity activity = open("R");
        View birthDate = row(activity, "Birth Date");
        birthDate.findViewById(R.id.time_from).performClick();
        TestSupport.waitFor(() -> activity.findViewById(R.id.calendar_relative_view) != null);
        pickDay(activity.findViewById(R.id.calendar_relative_view).getRootView(), 10);
        // The row is looked up again, because the earlier view may no longer be the one bound to
        // Birth Date after the calendar closes.
        birthDate = row(activity, "Birth Date");
        assertEquals(month + "/10/" + year, ((Button) birthDate.findViewById(R.id.time_from)).getText().toString());

        birthDate.findViewById(R.id.time_to).performClick();
        TestSupport.waitFor(() -> activity.findViewById(R.id.calendar_relative_view) != null);
        pickDay(activity.findViewById(R.id.calendar_relative_view).getRootView(), 20);
        birthDate = row(activity, "Birth Date");
        assertEquals(month + "/20/" + year, ((Button) birthDate.findViewById(R.id.time_to)).getText().toString());

        search(activity);
        assertEquals(Arrays.asList("Reyes, Jordan"), names(SearchActivity.mContact));
    }

    @Test
    public void searchTappedBeforeTheFormHasComeDoesNothing() {
        // The service hasn't answered yet: requests wait their turn behind this one.
        CountDownLatch held = new CountDownLatch(1);
        // The latch holds AsyncTask's serial executor, so the form's loading waits behind it while
        // search is tapped.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> ProfileActivityTest.awaitQuietly(held));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("TYPE", "R");
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        shadowOf(activity).clickMenuItem(R.id.send_search);
        // Released only after the tap; the form can then load, and the test checks that the early
        // tap started no activity.
        held.countDown();
        TestSupport.waitFor(() -> activity.firstFragment != null);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anEndBeforeTheStartIsRefused() {
        SearchActivity activity = open("R");
        View birthDate = row(activity, "Birth Date");
        birthDate.findViewById(R.id.time_from).performClick();
        TestSupport.waitFor(() -> activity.findViewById(R.id.calendar_relative_view) != null);
        pickDay(activity.findViewById(R.id.calendar_relative_view).getRootView(), 20);
        row(activity, "Birth Date").findViewById(R.id.time_to).performClick();
        TestSupport.waitFor(() -> activity.findViewById(R.id.calendar_relative_view) != null);
        // Start day 20 and end day 10 give a reversed range, which the search refuses with an
        // alert.
        pickDay(activity.findViewById(R.id.calendar_relative_view).getRootView(), 10);

        shadowOf(activity).clickMenuItem(R.id.send_search);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please check and make your all dates are correct", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void confirmingAPickOneFieldBringsTheSearchButtonBack() throws Exception {
        // Throws as a pick-one field.
        JSONArray athletic = server.data.getJSONObject("profileTemplate").getJSONArray("player").getJSONObject(4).getJSONArray("PlayerFields");
        // The template is edited before open() so the form builds that field from the changed
        // type.
        athletic.getJSONObject(2).put("FieldType", "K");
        SearchActivity activity = open("R");
        // onCreateOptionsMenu fills this RoboMenu so the visibility of send_search can be read
        // directly.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // Opening the pick-one dialog hides the search item until the choice is confirmed.
        row(activity, "Throws").findViewById(R.id.button_load).performClick();
        assertFalse(menu.findItem(R.id.send_search).isVisible());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        assertTrue(menu.findItem(R.id.send_search).isVisible());
    }

    @Test
    public void aTappedPositionKeepsItsMarkWhenDrawnAgain() {
        SearchActivity activity = open("R");
        row(activity, "Position").findViewById(R.id.button_load).performClick();
        // The mark on option 1 must still be visible on a freshly drawn view, and after
        // confirming, the button shows the chosen option's text.
        assertEquals(View.VISIBLE, toggle(1));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        assertEquals("WR", ((Button) row(activity, "Position").findViewById(R.id.button_load)).getText().toString());
    }
}
