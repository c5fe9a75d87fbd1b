/*
 * Robolectric tests of EditProfileActivity, run as a signed-in coach. Each test opens a player's
 * profile, picks Edit from its menu, and fills or reads rows of the form's RecyclerView. It then
 * saves, cancels, archives or deletes, and checks both the screen opened next and the server's
 * stored players and answers. Helpers lay the list out tall, find a row by its title, type into a
 * row, rebind a row's holder to another field, and reload a profile to read its Information tab.
 * Each test runs between ProfileActivityTest.countRequests and ProfileActivityTest.settle, and
 * settle is also called after each step that loads or sends data.
 */
package com.altarex.present.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.altarex.present.R;
import com.altarex.present.TestSupport;
import com.altarex.present.adapters.SectionAdapter;
import com.altarex.present.models.PlayerTrait;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import webservice.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {

    /**
     * Set anew for each test by setUp; tests change its template and players before opening the
     * form and read them after saving.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = TestSupport.signIn("coach");
        // ProfileActivityTest.countRequests is called before any screen is opened; tearDown calls
        // settle after each test.
        ProfileActivityTest.countRequests();
    }

    @After
    public void tearDown() {
        ProfileActivityTest.settle();
    }

    /** Opens the profile, then its Edit menu item, as the coach does. */
    private static EditProfileActivity edit(String id, String type) {
        // The edit screen is built from the intent that the Edit menu item started, so it gets
        // whatever extras ProfileActivity put in it.
        ProfileActivity profile = ProfileActivityTest.open(id, type);
        shadowOf(profile).clickMenuItem(R.id.action_edit_profile);
        EditProfileActivity activity = Robolectric.buildActivity(EditProfileActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        // Settling lets the form finish loading before its rows are read.
        ProfileActivityTest.settle();
        return activity;
    }

    /** The form's row for the field, with the list laid out tall enough for every row. */
    private static View row(EditProfileActivity activity, String label) {
        // The form's list is taken straight from the activity's firstFragment field.
        androidx.recyclerview.widget.RecyclerView list = activity.firstFragment.recyclerView;
        // Only children that exist after this 480 by 8000 pixel layout are searched; a field whose
        // row falls outside that height leads to the AssertionError below.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children with no text1 view are skipped.
            TextView title = list.getChildAt(i).findViewById(R.id.text1);
            if (title != null && title.getText().toString().equals(label)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + label);
    }

    /** Binds the row's holder to the field, as the list does when it reuses a row while scrolling. */
    private static void bind(EditProfileActivity activity, View row, String label) {
        RecyclerView list = activity.firstFragment.recyclerView;
        // The trait's index in getNewTraits is mapped through positionToSectionedPosition, because
        // the adapter's positions are sectioned and differ from the trait index; binding that
        // position into this row's holder is what recycling a row does.
        List<PlayerTrait> traits = activity.firstFragment.getNewTraits();
        for (int i = 0; i < traits.size(); i++) {
            if (traits.get(i).getFieldName().equals(label)) {
                list.getAdapter().onBindViewHolder(list.getChildViewHolder(row), ((SectionAdapter) list.getAdapter()).positionToSectionedPosition(i));
                return;
            }
        }
        throw new AssertionError("no field " + label);
    }

    /**
     * Sets edit_message1 of the row found by its label; answer() then shows whether the form
     * picked the new text up.
     */
    private static void type(EditProfileActivity activity, String label, String text) {
        ((EditText) row(activity, label).findViewById(R.id.edit_message1)).setText(text);
    }

    private static String answer(EditProfileActivity activity, String label) {
        // Reads the answer the form holds for the field, not the view's text, using
        // NewPlayerActivityTest's helper on the same fragment.
        return NewPlayerActivityTest.answer(activity.firstFragment, label);
    }

    private static Intent save(EditProfileActivity activity) {
        // After settling, the next started activity is the screen the save opened, or null when
        // the save was refused.
        shadowOf(activity).clickMenuItem(R.id.action_edit_save);
        ProfileActivityTest.settle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The profile as it now loads: its Information tab rows. */
    private static List<String> information(String id) {
        // Opens a new ProfileActivity, switches to its Information tab and returns its rows as
        // 'Field=value' strings, the form the assertions compare against.
        ProfileActivity profile = ProfileActivityTest.open(id, "R");
        ProfileActivityTest.tab(profile, R.id.informationButtonTextNav);
        return ProfileActivityTest.rows(profile);
    }

    private JSONObject player(String id) throws Exception {
        // Linear search of the stored players by PlayerID; it returns the stored object itself, or
        // null once the player is archived or deleted.
        JSONArray players = server.data.getJSONArray("players");
        for (int i = 0; i < players.length(); i++) {
            if (players.getJSONObject(i).getString("PlayerID").equals(id)) {
                return players.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void savedChangesShowInTheProfile() {
        EditProfileActivity activity = edit("101", "R");
        // Editing a player of type R gives the title 'Edit Recruit'.
        assertEquals("Edit Recruit", activity.getTitle().toString());
        assertEquals("Jordan", answer(activity, "First Name"));
        type(activity, "First Name", "Jordy");
        type(activity, "GPA", "4.0");
        // The Throws row's button opens a dialog holding a list of options; item 1 is Left, as the
        // assertion after the click shows.
        row(activity, "Throws").findViewById(R.id.button_load).performClick();
        ListView options = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        // A null view is passed; the list's item-click listener still receives position 1.
        options.performItemClick(null, 1, 1);
        assertEquals("Left", answer(activity, "Throws"));

        Intent back = save(activity);
        assertEquals(ProfileActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("101", back.getStringExtra("ID"));
        assertEquals("R", back.getStringExtra("TYPE"));
        assertEquals("Nice Save!", ShadowToast.getTextOfLatestToast());

        // The title joins the first and last name, so the new first name shows in it.
        ProfileActivity profile = ProfileActivityTest.open("101", "R");
        assertEquals("Jordy Reyes", profile.getTitle().toString());
        List<String> rows = information("101");
        // Unchanged fields such as Height, Position, High School and CEEB Code are included to
        // show that a save keeps them.
        assertTrue(rows.toString(), rows.containsAll(List.of("First Name=Jordy", "GPA=4.0", "Throws=Left", "Height=6'2\"", "Position=QB",
                "High School=Central High", "CEEB Code=361234")));
    }

    /** Types a school's name in the High School row; returns the list of schools found. */
    private static ListView lookUpSchool(EditProfileActivity activity, String name) {
        // The name goes in the row's second edit field, and the Done editor action starts the
        // search; after settling, the results are the list of the latest dialog.
        EditText school = row(activity, "High School").findViewById(R.id.edit_message2);
        school.setText(name);
        school.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ProfileActivityTest.settle();
        return ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
    }

    @Test
    public void aPickedSchoolFillsItsRowsAndLeavesTheNextFieldAlone() {
        EditProfileActivity activity = edit("101", "R");
        ListView schools = lookUpSchool(activity, "catholic");
        // Searching for 'catholic' finds two schools in the seeded data.
        assertEquals(2, schools.getAdapter().getCount());
        // The rows the school fills, and GPA after them, are on screen when it is picked.
        row(activity, "Address 1");
        // Picking item 0 fills High School, its address rows and CEEB Code, while GPA keeps its
        // earlier 3.8, as checked below.
        schools.performItemClick(null, 0, 0);

        assertEquals("Central Catholic High School - Toledo, OH", answer(activity, "High School"));
        assertEquals("2550 Cherry St", answer(activity, "Address 1"));
        assertEquals("Building B", answer(activity, "Address 2"));
        assertEquals("Toledo", answer(activity, "City"));
        assertEquals("43608", answer(activity, "ZIP"));
        assertEquals("361895", answer(activity, "CEEB Code"));
        assertEquals("3.8", answer(activity, "GPA"));
        // The filled Address 2 and CEEB Code also show in each row's undedit_able text view.
        assertEquals("Building B", ((TextView) row(activity, "Address 2").findViewById(R.id.undedit_able)).getText().toString());
        assertEquals("361895", ((TextView) row(activity, "CEEB Code").findViewById(R.id.undedit_able)).getText().toString());

        save(activity);
        List<String> rows = information("101");
        // State is checked only after the profile is reloaded; the form checks above leave it out.
        assertTrue(rows.toString(), rows.containsAll(List.of("High School=Central Catholic High School - Toledo, OH", "Address 1=2550 Cherry St",
                "Address 2=Building B", "City=Toledo", "State=OH", "CEEB Code=361895", "GPA=3.8")));
    }

    @Test
    public void aSchoolInTheFormsLastRowsFillsEachOfThem() throws Exception {
        // The school's rows end the form: Academic goes last, High School after GPA.
        JSONArray sections = server.data.getJSONObject("profileTemplate").getJSONArray("player");
        // JSONArray.remove followed by put moves an entry to the end: section 3 goes last, then
        // field 0 of that section goes last within it.
        JSONObject academic = sections.getJSONObject(3);
        sections.remove(3);
        sections.put(academic);
        JSONArray fields = academic.getJSONArray("PlayerFields");
        JSONObject school = fields.getJSONObject(0);
        fields.remove(0);
        fields.put(school);
        EditProfileActivity activity = edit("101", "R");
        ListView schools = lookUpSchool(activity, "catholic");
        // row() is called for its layout, so the rows the pick fills exist as views when it
        // happens.
        row(activity, "Address 1");
        schools.performItemClick(null, 0, 0);

        assertEquals("2550 Cherry St", answer(activity, "Address 1"));
        assertEquals("Building B", answer(activity, "Address 2"));
        // Country is filled too and is checked here as USA.
        assertEquals("USA", answer(activity, "Country"));
        assertEquals("361895", answer(activity, "CEEB Code"));
    }

    @Test
    public void aPickedDateIsSaved() {
        EditProfileActivity activity = edit("101", "R");
        // The Birth Date button opens a calendar; the wait holds until its calendar_relative_view
        // exists.
        row(activity, "Birth Date").findViewById(R.id.button_load).performClick();
        TestSupport.waitFor(() -> activity.findViewById(R.id.calendar_relative_view) != null);
        // Day 12 is picked in the month the calendar opens on, so the expected text is built as
        // MM/12/yyyy from today; e.g. a March run expects 03/12 and the current year.
        SearchActivityTest.pickDay(activity.findViewById(R.id.calendar_relative_view).getRootView(), 12);
        Calendar today = Calendar.getInstance();
        String date = new SimpleDateFormat("MM", Locale.US).format(today.getTime()) + "/12/" + today.get(Calendar.YEAR);
        assertEquals(date, answer(activity, "Birth Date"));
        // The picked date shows both as the form's answer and as the button's label.
        assertEquals(date, ((Button) row(activity, "Birth Date").findViewById(R.id.button_load)).getText().toString());

        save(activity);
        assertTrue(information("101").contains("Birth Date=" + date));
    }

    @Test
    public void anAnswerNamingNoOptionIsLeftOutAndTheRestIsSaved() throws Exception {
        // Player 102's stored Position is set to KR before the form opens, and the form still
        // shows it as the answer.
        player("102").put("Position", "KR");
        EditProfileActivity activity = edit("102", "R");
        assertEquals("KR", answer(activity, "Position"));
        type(activity, "Last Name", "Brookes");
        Intent back = save(activity);
        assertEquals(ProfileActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("Brookes", player("102").getString("LastName"));
        // The Last Name change is saved, while the Position answer that matched no option is
        // stored empty.
        assertEquals("", player("102").getString("Position"));
    }

    @Test
    public void anEmptyNameIsRefusedBeforeSending() throws Exception {
        EditProfileActivity activity = edit("101", "R");
        // A blank First Name goes with a valid GPA change; the save must be refused before
        // sending, so neither value reaches the server.
        type(activity, "First Name", "");
        type(activity, "GPA", "4.0");
        shadowOf(activity).clickMenuItem(R.id.action_edit_save);
        ProfileActivityTest.settle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Jordan", player("101").getString("FirstName"));
        // The stored answers stay as they were, checked here through answer key 16 of player 101's
        // profile.
        assertEquals("3.8", server.data.getJSONObject("profiles").getJSONObject("101").getJSONObject("answers").getString("16"));
    }

    @Test
    public void cancelGoesBackToTheProfileUnsaved() throws Exception {
        EditProfileActivity activity = edit("101", "R");
        type(activity, "First Name", "Jordy");
        // Cancel starts ProfileActivity with FLAG_ACTIVITY_CLEAR_TOP set, the bit masked out
        // below, and saves nothing.
        shadowOf(activity).clickMenuItem(R.id.action_edit_cancel);
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertEquals("Jordan", player("101").getString("FirstName"));
    }

    /** Archive or delete through its button and the dialog's Yes; returns the screen opened after. */
    private static Intent confirm(EditProfileActivity activity, int button) {
        ((android.view.ViewGroup) activity.findViewById(R.id.archiveDeleteRelativeLayout)).getChildAt(button).performClick();
        // Cast to the platform android.app.AlertDialog to reach its positive (Yes) button.
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ProfileActivityTest.settle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void leavesTheList(Intent next) {
        // The list of type R players opens as a new task with the old task cleared, so the back
        // stack holds no screen of the removed player.
        assertEquals(PlayersActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("R", next.getStringExtra("TYPE"));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        PlayersActivity list = Robolectric.buildActivity(PlayersActivity.class, next).setup().get();
        ProfileActivityTest.settle();
        List<String> names = PlayersActivityTest.names(list);
        // The non-empty check stops the loop from passing with no names at all; no remaining name
        // may contain the removed player's first name.
        assertFalse(names.isEmpty());
        for (String name : names) {
            assertFalse(name, name.contains("Jordan"));
        }
    }

    @Test
    public void anArchivedPlayerLeavesTheList() throws Exception {
        EditProfileActivity activity = edit("101", "R");
        // Child 0 of archiveDeleteRelativeLayout is the archive button, and child 1 is delete.
        leavesTheList(confirm(activity, 0));
        assertNull(player("101"));
    }

    @Test
    public void aDeletedPlayerLeavesTheListAndHisGroups() throws Exception {
        EditProfileActivity activity = edit("101", "R");
        leavesTheList(confirm(activity, 1));
        assertNull(player("101"));
        // Deleting also takes the player's ID out of the first group's Members, checked as the
        // quoted ID in that array's JSON text.
        assertFalse(server.data.getJSONArray("groups").getJSONObject(0).getJSONArray("Members").toString().contains("\"101\""));
    }

    @Test
    public void aReusedRowShowsOnlyWhatItsNewFieldHas() throws Exception {
        // A file upload field (type U), which the form leaves out.
        server.data.getJSONObject("profileTemplate").getJSONArray("player").getJSONObject(1).getJSONArray("PlayerFields").put(new JSONObject(
                "{FieldID:'40',FieldName:'Transcript',FieldType:'U',GeneralID:'-40',IsRequired:'false',IsUnEditable:'false',SearchType:'T',Validation:'',MultiFieldValue:null}"));
        // The added type U field gets no row of its own, but it is still among getNewTraits, so
        // bind can find it.
        EditProfileActivity activity = edit("101", "R");
        View row = row(activity, "CEEB Code");
        // An editable row such as CEEB Code shows chkIos.
        assertEquals(View.VISIBLE, row.findViewById(R.id.chkIos).getVisibility());
        // The list reuses the row for a read-only field, then for the upload field and the read-only one again.
        bind(activity, row, "Rank");
        // Once bound to the read-only Rank field, the row hides chkIos.
        assertEquals(View.GONE, row.findViewById(R.id.chkIos).getVisibility());
        bind(activity, row, "Transcript");
        // After passing through the upload field and back to Rank, the row must be visible again.
        bind(activity, row, "Rank");
        assertEquals(View.VISIBLE, row.getVisibility());
    }

    @Test
    public void aTappedPositionKeepsItsMarkWhenDrawnAgain() {
        EditProfileActivity activity = edit("101", "R");
        // The Position button opens a list of choices; SearchActivityTest.toggle(1) flips option 1
        // and returns the visibility of its mark, which must become VISIBLE.
        row(activity, "Position").findViewById(R.id.button_load).performClick();
        assertEquals(View.VISIBLE, SearchActivityTest.toggle(1));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        // Confirming keeps the existing QB and adds the tapped WR, joined with a comma.
        assertEquals("QB, WR", answer(activity, "Position"));
    }
}
