/*
 * Tests NewPlayerActivity's new-player form: typing into fields, validation alerts, the school
 * lookup that fills the address rows, the birth-date calendar, saving to the server, and loading
 * the sport template. Fields live in firstFragment, an EditFragment. row finds a field's
 * RecyclerView row by label through SearchActivityTest.row, and answer reads a value back from
 * getNewTraits, the traits as they will be saved. save clicks the save item and waits for the next
 * screen. player and answers then read the server's data, found by first name and then by
 * PlayerID.
 */
package com.altarex.present.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.altarex.present.R;
import com.altarex.present.TestSupport;
import com.altarex.present.fragment.EditFragment;
import com.altarex.present.models.PlayerTrait;
import com.altarex.present.requests.GetPlayerListingData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import webservice.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NewPlayerActivityTest {

    /**
     * The server whose data map receives saved players and holds the profile template the form is
     * built from.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = TestSupport.signIn("coach");
    }

    /** Opens the form as PlayersActivity's "New" does and waits for its fields. */
    private static NewPlayerActivity open(String type) {
        // The TYPE letter picks the kind of player: "R" titles the form New Recruit and "C" titles
        // it New Contact.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewPlayerActivity.class).putExtra("TYPE", type);
        NewPlayerActivity activity = Robolectric.buildActivity(NewPlayerActivity.class, intent).setup().get();
        // The fields arrive after setup, so the test waits until the RecyclerView exists and has
        // at least one laid-out row.
        TestSupport.waitFor(() -> activity.firstFragment.recyclerView != null && activity.firstFragment.recyclerView.getChildCount() > 0);
        return activity;
    }

    /**
     * The label must belong to a row that is laid out on screen, so tests with rows far down the
     * form need a tall screen.
     */
    private static View row(NewPlayerActivity activity, String label) {
        return SearchActivityTest.row(activity.firstFragment.recyclerView, activity.firstFragment.getmTraits(), label);
    }

    /**
     * Text typed into edit_message1 is what the field's trait later reports through answer.
     */
    private static void type(NewPlayerActivity activity, String label, String text) {
        ((EditText) row(activity, label).findViewById(R.id.edit_message1)).setText(text);
    }

    private static String answer(NewPlayerActivity activity, String label) {
        return answer(activity.firstFragment, label);
    }

    /** The form's answer for the field, as it will be saved (EditProfileActivity's form too). */
    static String answer(EditFragment form, String label) {
        // The first trait whose field name matches wins. An unknown label fails the test instead
        // of returning null, so a renamed field shows up at once.
        for (PlayerTrait trait : form.getNewTraits()) {
            if (trait.getFieldName().equals(label)) {
                return trait.getAnswer();
            }
        }
        throw new AssertionError("no field " + label);
    }

    private static Intent save(NewPlayerActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.save_player);
        // peek keeps the started intent queued for the getNextStartedActivity call on the next
        // line.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private JSONObject player(String firstName) throws Exception {
        // This is a linear scan by first name. It returns null when no save reached the server,
        // which the refused-save tests rely on.
        JSONArray players = server.data.getJSONArray("players");
        for (int i = 0; i < players.length(); i++) {
            if (players.getJSONObject(i).getString("FirstName").equals(firstName)) {
                return players.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject answers(JSONObject player) throws Exception {
        // Answers sit under profiles, keyed by the player's PlayerID and then by the field's
        // numeric id as a string.
        return server.data.getJSONObject("profiles").getJSONObject(player.getString("PlayerID")).getJSONObject("answers");
    }

    /** Looks the school up in the High School row; returns the list of the dialog it opens. */
    private static ListView lookUpSchool(NewPlayerActivity activity, String name) {
        // The High School row's second box, edit_message2, is the search box, and IME_ACTION_DONE
        // submits the search as the keyboard's Done key would.
        EditText school = row(activity, "High School").findViewById(R.id.edit_message2);
        school.setText(name);
        school.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The results dialog shows after the lookup returns, so the test waits until the latest
        // dialog is both showing and has its list.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.list) != null);
        return ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
    }

    @Test
    public void aSavedPlayerAppearsInTheList() throws Exception {
        NewPlayerActivity activity = open("R");
        assertEquals("New Recruit", activity.getTitle().toString());
        type(activity, "First Name", "Quinn");
        type(activity, "Last Name", "Abbott");
        type(activity, "Email Address", "quinn.abbott@school.example");
        type(activity, "Grad Year", "2028");

        // Saving a recruit returns to PlayersActivity with the same TYPE, so the user lands on the
        // list the player joined.
        Intent next = save(activity);
        assertEquals(PlayersActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("R", next.getStringExtra("TYPE"));
        // The toast can follow the navigation, so the test waits for it separately.
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Nice Save!", ShadowToast.getTextOfLatestToast());

        JSONObject saved = player("Quinn");
        assertEquals("R", saved.getString("PlayerType"));
        // The saved record carries the recruit type and sport 1, and field 8 has an answer the
        // test never typed.
        assertEquals("1", saved.getString("SportID"));
        assertEquals("Pat Morgan", answers(saved).getString("8"));

        // The PlayersActivity is built from the returned intent. Four players are listed, with the
        // new one first, shown as last name, comma, first name.
        PlayersActivity players = Robolectric.buildActivity(PlayersActivity.class, next).setup().get();
        TestSupport.waitFor(() -> PlayersActivityTest.names(players).size() == 4);
        assertEquals("Abbott, Quinn", PlayersActivityTest.names(players).get(0));
        assertEquals("2028", PlayersActivityTest.adapter(players).getPlayers().get(0).getGraduationYear());
    }

    @Test
    public void aMissingNameIsRefused() throws Exception {
        NewPlayerActivity activity = open("C");
        assertEquals("New Contact", activity.getTitle().toString());
        type(activity, "First Name", "Quinn");
        // Only the first name is set, so saving must stop at the name check.
        shadowOf(activity).clickMenuItem(R.id.save_player);
        // The alert shows as part of the click, so no waiting is needed before reading it.
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please set a first and last name", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        TestSupport.waitFor(() -> true);
        // No navigation happens and nothing reaches the server.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(player("Quinn"));
    }

    @Test
    public void fieldsAreCheckedByTheirValidation() {
        NewPlayerActivity activity = open("R");
        type(activity, "First Name", "Quinn");
        type(activity, "Last Name", "Abbott");
        // Each case gives the field, a bad value and the alert text, including its trailing space:
        // a two-digit year, a short phone number, and an email with nothing after the @.
        String[][] cases = {{"Grad Year", "27", "Grad Year Invalid "}, {"Cell Phone", "555-12", "Cell Phone Number Entry Invalid "},
                {"Email Address", "quinn@", "Email is invalid "}};
        for (String[] entry : cases) {
            type(activity, entry[0], entry[1]);
            shadowOf(activity).clickMenuItem(R.id.save_player);
            AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(entry[2], ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
            // Dismissing and clearing the field before the next case means only one field is
            // invalid at each save, so each alert is that field's own.
            alert.dismiss();
            type(activity, entry[0], "");
        }
        TestSupport.waitFor(() -> true);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "h3000dp")
    public void aPickedSchoolFillsItsAddressRows() throws Exception {
        // The school's group last on the form, as a sport's template may have it.
        JSONArray sections = server.data.getJSONObject("profileTemplate").getJSONArray("player");
        // The section at index 3 moves to the end after its field at index 1 is dropped, so the
        // school logic must find the address rows by label, not by position.
        JSONObject academic = (JSONObject) sections.remove(3);
        academic.getJSONArray("PlayerFields").remove(1);
        sections.put(academic);

        NewPlayerActivity activity = open("R");
        type(activity, "First Name", "Quinn");
        type(activity, "Last Name", "Abbott");
        ListView schools = lookUpSchool(activity, "central");
        // The search "central" returns three schools.
        assertEquals(3, schools.getAdapter().getCount());
        // The screen is tall enough for every row, so the address rows are on it when the school is picked.
        schools.performItemClick(null, 0, 0);

        assertEquals("Central High School - Dayton, OH", answer(activity, "High School"));
        assertEquals("100 School Rd", answer(activity, "Address 1"));
        assertEquals("", answer(activity, "Address 2"));
        assertEquals("Dayton", answer(activity, "City"));
        assertEquals("OH", answer(activity, "State"));
        assertEquals("45402", answer(activity, "ZIP"));
        assertEquals("USA", answer(activity, "Country"));
        assertEquals("361234", answer(activity, "CEEB Code"));
        View address = row(activity, "Address 1");
        // For a picked school, the address shows in the read-only undedit_able text, not in an
        // edit box.
        assertEquals(View.VISIBLE, address.findViewById(R.id.undedit_able).getVisibility());
        assertEquals("100 School Rd", ((TextView) address.findViewById(R.id.undedit_able)).getText().toString());

        save(activity);
        // Field 15 joins nine parts with semicolons: school, address 1, address 2, one more empty
        // part, city, state, ZIP, country and CEEB code.
        assertEquals("Central High School - Dayton, OH;100 School Rd;;;Dayton;OH;45402;USA;361234", answers(player("Quinn")).getString("15"));
    }

    @Test
    public void anUnlistedSchoolIsTypedIn() throws Exception {
        NewPlayerActivity activity = open("R");
        type(activity, "First Name", "Quinn");
        type(activity, "Last Name", "Abbott");
        ListView schools = lookUpSchool(activity, "Hilltop Academy");
        // A name with no match yields a single row holding the typed name, and picking that row
        // keeps the typed name as the answer.
        assertEquals(1, schools.getAdapter().getCount());
        schools.performItemClick(null, 0, 0);
        assertEquals("Hilltop Academy", answer(activity, "High School"));

        View address = row(activity, "Address 1");
        // For an unlisted school, the address rows stay editable so the user can type the address
        // in.
        assertEquals(View.VISIBLE, address.findViewById(R.id.edit_message1).getVisibility());
        ((EditText) address.findViewById(R.id.edit_message1)).setText("1 Ridge Rd");
        type(activity, "City", "Boise");

        save(activity);
        // The same nine-part layout holds, with only the typed parts filled: school, address 1 and
        // city, with every other slot empty.
        assertEquals("Hilltop Academy;1 Ridge Rd;;;Boise;;;;", answers(player("Quinn")).getString("15"));
    }

    @Test
    public void aPickedDateBecomesTheAnswer() {
        NewPlayerActivity activity = open("R");
        // button_load opens the calendar inside the activity's layout.
        row(activity, "Birth Date").findViewById(R.id.button_load).performClick();
        TestSupport.waitFor(() -> activity.findViewById(R.id.calendar_relative_view) != null);
        // pickDay selects day 12 of the month the calendar shows.
        SearchActivityTest.pickDay(activity.findViewById(R.id.calendar_relative_view).getRootView(), 12);

        Calendar today = Calendar.getInstance();
        // The calendar opens on the current month, so the expected MM/12/yyyy uses today's month
        // and year; Locale.US keeps the digits ASCII.
        String date = new SimpleDateFormat("MM", Locale.US).format(today.getTime()) + "/12/" + today.get(Calendar.YEAR);
        assertEquals(date, answer(activity, "Birth Date"));
        assertEquals(date, ((Button) row(activity, "Birth Date").findViewById(R.id.button_load)).getText().toString());
        // After a day is picked, the calendar view is removed from the layout.
        assertTrue(activity.findViewById(R.id.calendar_relative_view) == null);
    }

    @Test
    public void aSaveTheServiceRefusesLeavesTheForm() throws Exception {
        NewPlayerActivity activity = open("R");
        type(activity, "First Name", "Quinn");
        type(activity, "Last Name", "Abbott");
        // The session ran out while the form was filled in.
        server.sessions.clear();
        shadowOf(activity).clickMenuItem(R.id.save_player);
        TestSupport.waitFor(() -> "Session Expired".equals(ShadowToast.getTextOfLatestToast()));
        // Only the login screen starts, and PlayersActivity never opens, so the form is left
        // behind without a save.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(player("Quinn"));
    }

    @Test
    public void theTemplateFieldsAlsoComeThroughAListingRequestMadeWithItsUrlOnly() {
        NewPlayerActivity activity = open("R");
        // This listing request is built with only a context, the activity and the template-fields
        // URL.
        GetPlayerListingData template = new GetPlayerListingData(activity.getApplicationContext(), activity,
                "https://service.example/Mobile/MobileService.svc/GetSportTemplateFields");
        // The request's parameters are set before execute runs.
        template.GetSportTemplateFields("1", "R", "3");
        template.execute();
        // Both the outer task and its inner PostJsonData task are run, and the test waits until
        // getData returns a non-null value.
        template.new PostJsonData().execute();
        TestSupport.waitFor(() -> template.getData() != null);
        // The asserted key order is the template's section order, so getAllTraits must keep the
        // order in which sections arrive.
        assertEquals("[Priority Fields, General, Background, Academic, Athletic]", template.getAllTraits().keySet().toString());
        assertTrue(template.getSectionedTraits().get("General").size() > 0);
    }
}
