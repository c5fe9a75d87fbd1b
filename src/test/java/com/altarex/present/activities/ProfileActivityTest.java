/*
 * Drives ProfileActivity end to end under Robolectric against the server returned by
 * TestSupport.signIn, checking its header, its tabs, the view/hide link for extra pulled data, its
 * teaching screens and the screens its actions start. countRequests routes every request the
 * activity sends through AsyncTask onto one background thread and counts it in pending. settle
 * then idles the main looper until that count is zero and stays zero, so each assertion sees every
 * reply handled. open and tab settle after their step, rows flattens the shown trait tab to
 * strings, and layOut must run before rows are read from views or tapped. Tests shape replies by
 * editing server.data or server.sessions before acting, and check what the screen sent by reading
 * server.data afterwards.
 */
package com.altarex.present.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.altarex.present.R;
import com.altarex.present.TestSupport;
import com.altarex.present.fragment.ContactFragment;
import com.altarex.present.fragment.GroupFragment;
import com.altarex.present.fragment.InteractionFragment;
import com.altarex.present.fragment.PlayerTraitFragment;
import com.altarex.present.fragment.TeachingFragment;
import com.altarex.present.models.Contact;
import com.altarex.present.models.Group;
import com.altarex.present.models.Interaction;
import com.altarex.present.models.KeyStat;
import com.altarex.present.models.Player;
import com.altarex.present.models.PlayerTrait;
import com.altarex.present.models.Rating;
import com.altarex.present.models.TextMessageListingRecipient;
import com.altarex.present.models.Video;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import webservice.StandInServer;

/**
 * Robolectric runs the activity, its looper, its preferences and its toasts inside the JVM, so
 * each test can start ProfileActivity for a player ID and type and inspect the resulting views and
 * intents directly.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    /**
     * Signed in as "coach" before each test; tests mutate its data object to change what the
     * profile loads, clear its sessions to make later calls fail, and read the same data back to
     * confirm what the activity wrote.
     */
    private StandInServer server;
    /**
     * The app's default preferences; tests set flags such as "ShownTeachingScreen" or
     * "showNcsaReminder" before opening the profile and check them afterwards to see whether the
     * activity cleared or set them.
     */
    private SharedPreferences prefs;
    /** Requests sent and not yet come back: the profile sends several in a row. */
    private static final AtomicInteger pending = new AtomicInteger();
    /**
     * Static so the static helpers can reach it; setUp replaces it with a fresh single thread for
     * each test and tearDown shuts it down. A test may also queue its own work here, which then
     * runs ahead of every request that follows.
     */
    private static ExecutorService network;

    @Before
    public void setUp() {
        // Signing in first matters because the activity sends its requests as soon as it is
        // created, and those requests need a valid session to be answered.
        server = TestSupport.signIn("coach");
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Must run before any activity is built, otherwise its first AsyncTasks would go to the
        // default executor and escape the pending count that settle waits on.
        countRequests();
    }

    @After
    public void tearDown() {
        // Stops the worker thread; countRequests builds a new one for the next test, so no request
        // can carry over between tests.
        network.shutdown();
    }

    /** Runs the requests one at a time, as AsyncTask's serial executor does, and counts them. */
    static void countRequests() {
        network = Executors.newSingleThreadExecutor();
        // Each submitted task increments pending on the submitting thread before it is queued.
        // Because the count is already positive, settle cannot return between the submission and
        // the start of the run.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            pending.incrementAndGet();
            network.execute(() -> {
                try {
                    task.run();
                } finally {
                    pending.decrementAndGet();
                }
            });
        });
    }

    /**
     * Used when a test blocks the worker thread with a latch. An interrupt is turned into an
     * AssertionError so the test fails rather than moving on with the thread released early.
     */
    static void awaitQuietly(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Idles the main looper until every request has come back and been handled. */
    static void settle() {
        // Wall-clock limit of fifteen seconds; the looper's simulated clock is never advanced
        // here, so it cannot serve as the timeout.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs every message that is already due on the main thread, including replies that
            // finished requests have posted back.
            shadowOf(Looper.getMainLooper()).idle();
            if (pending.get() == 0) {
                // A zero count alone is not enough: a reply handled by the first idle can start a
                // new request. A task can also finish and post its reply after that idle ran. The
                // second idle handles those, and the count is checked once more before returning.
                shadowOf(Looper.getMainLooper()).idle();
                if (pending.get() == 0) {
                    return;
                }
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // A real pause: SystemClock.sleep would move the looper's clock on.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Opens the profile as a player row does (PlayerListingAdapter: "ID", "TYPE"). */
    static ProfileActivity open(String id, String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("ID", id).putExtra("TYPE", type);
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    /**
     * The click starts the tab's requests, and settle waits for their replies, so the new fragment
     * holds its data when this returns.
     */
    static void tab(ProfileActivity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    private static String text(ProfileActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Whichever fragment currently fills the container. Callers cast it to the class their tab
     * should show, so a wrong tab fails with a ClassCastException.
     */
    private static Fragment fragment(ProfileActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The rows of the shown trait tab: "name=answer", "rating:name=value", "video:title", "stat:label=value", or the message. */
    static List<String> rows(ProfileActivity activity) {
        List<String> rows = new ArrayList<>();
        for (Object item : ((PlayerTraitFragment) fragment(activity)).getTraits()) {
            if (item instanceof PlayerTrait) {
                rows.add(((PlayerTrait) item).getFieldName() + "=" + String.valueOf(((PlayerTrait) item).getAnswer()).trim());
            } else if (item instanceof Rating) {
                rows.add("rating:" + ((Rating) item).getRatingName() + "=" + ((Rating) item).getRatingValue());
            } else if (item instanceof Video) {
                rows.add("video:" + ((Video) item).getTitle());
            } else if (item instanceof KeyStat) {
                rows.add("stat:" + ((KeyStat) item).getStatLabel() + "=" + ((KeyStat) item).getStatValue());
            } else {
                // This branch is how a tab's empty-state message shows up as a plain row, as in
                // the contact test's last row.
                rows.add(String.valueOf(item));
            }
        }
        return rows;
    }

    /** The section headers of the shown tab's list, as drawn. */
    private static List<String> sections(ProfileActivity activity) {
        // Only children that the RecyclerView has bound exist as views, so the list is laid out
        // first; otherwise rows below the fold would be missing from the headers collected here.
        RecyclerView list = layOut(activity);
        List<String> sections = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only header rows have section_text, so every other row type returns null and is
            // skipped.
            TextView header = list.getChildAt(i).findViewById(R.id.section_text);
            if (header != null) {
                sections.add(header.getText().toString());
            }
        }
        return sections;
    }

    /** Lays the shown tab's list out tall enough for every row. */
    private static RecyclerView layOut(ProfileActivity activity) {
        RecyclerView list = fragment(activity).getView().findViewById(R.id.recycler);
        // A fixed height of 8000 pixels is assumed to be enough to bind every row of these test
        // profiles; a taller list would drop its last sections silently.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        return list;
    }

    /**
     * The row must already be laid out, or findViewHolderForAdapterPosition returns null and this
     * throws. The tap goes through the list's touch dispatch, so the adapter's own click handling
     * decides what the tap does.
     */
    private static void tapRow(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        long now = SystemClock.uptimeMillis();
        // The point sits 10 pixels in from the row's left edge and halfway down its height. A row
        // laid out at top 100 with height 60, for example, is pressed at y = 130.
        float x = row.getLeft() + 10;
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down, which is short enough to count as a tap rather
        // than a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void aRecruitsProfileShowsTheHeaderAndThePriorityTab() {
        ProfileActivity activity = open("101", "R");
        assertEquals("Jordan Reyes", activity.getTitle().toString());
        assertEquals("2027 | QB", text(activity, R.id.gradPositionTextView));
        assertEquals("CP Overall 4.5", text(activity, R.id.cpOverallTextView));
        assertEquals("2 Videos", text(activity, R.id.videoTextView));
        assertTrue(text(activity, R.id.lastInteractionTextView).startsWith("Last Interaction - "));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scoutingTabLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ncsa_view_container).getVisibility());
        assertEquals("+ View additional data pulled from NCSA", text(activity, R.id.view_hide_text_view));

        // Priority fields, the videos newest first, then the rank and every coach's ratings (the
        // coach's own first); the NCSA sections stay hidden until he views that data.
        assertEquals(List.of("Grad Year=2027", "Position=QB", "Cell Phone=555.020.0001", "Email Address=jordan.reyes@school.example",
                "video:Throwing session", "video:Week 2 highlights",
                "Northwind Rank=1", "rating:Arm Strength=4", "rating:Footwork=0", "rating:Arm Strength=5"), rows(activity));
        assertEquals(List.of("Priority Content", "Recent Videos", "Ratings"), sections(activity));
        // Coach names are read from the drawn rows and not from the model. Only name views that
        // are visible count, so a label hidden in a row does not appear in the result.
        RecyclerView list = layOut(activity);
        List<String> coaches = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView coach = list.getChildAt(i).findViewById(R.id.coachNameTextView);
            if (coach != null && coach.getVisibility() == View.VISIBLE) {
                coaches.add(coach.getText().toString());
            }
        }
        // The signed-in coach's own group is labelled "My Ratings" and comes before the other
        // coach's group.
        assertEquals(List.of("My Ratings", "Sam Lee's Ratings"), coaches);
    }

    @Test
    public void otherTypesShowNoRecruitPartsAndContactsTheirOrganization() {
        ProfileActivity roster = open("201", "O");
        assertEquals("2026 | RB", text(roster, R.id.gradPositionTextView));
        assertEquals(View.GONE, roster.findViewById(R.id.cpOverallTextView).getVisibility());
        assertEquals(View.GONE, roster.findViewById(R.id.videoTextView).getVisibility());
        assertEquals(View.GONE, roster.findViewById(R.id.scoutingTabLayout).getVisibility());
        assertEquals(View.GONE, roster.findViewById(R.id.ncsa_view_container).getVisibility());
        assertEquals(List.of("Priority Content", "Recent Videos"), sections(roster));
        assertTrue(rows(roster).contains("video:Senior night"));

        ProfileActivity contact = open("401", "C");
        assertEquals("Lakeside High", text(contact, R.id.gradPositionTextView));
        assertEquals("Last Interaction - N/A", text(contact, R.id.lastInteractionTextView));
        // The contact has no videos, so the last item is the tab's message string, which reaches
        // the list through the fallback branch of rows.
        assertEquals(List.of("Organization=Lakeside High", "Cell Phone=555.020.0071", "Email Address=jamie.cole@school.example", "No videos yet."), rows(contact));
    }

    @Test
    public void theActivityTabListsEveryAreasRowsNewestFirstAndEachOpensItsScreen() throws Exception {
        ProfileActivity activity = open("101", "R");
        tab(activity, R.id.activityButtonTextNav);
        InteractionFragment fragment = (InteractionFragment) fragment(activity);
        List<Interaction> rows = fragment.getInteractions();
        assertTrue(rows.size() > 1);
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
        for (int i = 1; i < rows.size(); i++) {
            // Adjacent rows may share a timestamp, so the check only rejects a row dated after the
            // one above it.
            assertFalse(format.parse(rows.get(i).getCreateDate()).after(format.parse(rows.get(i - 1).getCreateDate())));
            assertEquals(Integer.toString(i + 1), rows.get(i).getRow());
        }
        assertEquals(View.GONE, activity.findViewById(R.id.no_results_text_view).getVisibility());
        // The profile header is hidden while the activity tab is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.profileHeader).getVisibility());
        // The header's last interaction is the newest row's day.
        ProfileActivity header = open("101", "R");
        assertEquals("Last Interaction - " + rows.get(0).getCreateDate().substring(0, 10), text(header, R.id.lastInteractionTextView));

        // Each kind of row opens its screen with the row's ID.
        RecyclerView list = fragment.getView().findViewById(R.id.recycler);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        HashMap<String, String> screens = new HashMap<>();
        screens.put("S", ConversationActivity.class.getName());
        screens.put("D", DutyDetailActivity.class.getName());
        screens.put("L", EmailDetailActivity.class.getName());
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            String type = rows.get(i).getCommentType();
            // Any comment type not in the map is grouped under "note", so only one row per
            // destination screen is tapped. This keeps each tapped row's intent the next one in
            // the started-activity queue.
            if (seen.contains(screens.getOrDefault(type, "note"))) {
                continue;
            }
            seen.add(screens.getOrDefault(type, "note"));
            tapRow(list, i);
            // getNextStartedActivity removes the intent from the shadow's queue, so each tap is
            // checked against its own intent.
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens.getOrDefault(type, NoteDetailActivity.class.getName()), next.getComponent().getClassName());
            switch (type) {
                case "S":
                    assertEquals(rows.get(i).getID(), next.getStringExtra("scrollTo"));
                    assertEquals("101", ((List<TextMessageListingRecipient>) next.getSerializableExtra("recipients")).get(0).getReceiverID());
                    break;
                case "D":
                    assertEquals(rows.get(i).getID(), next.getStringExtra("dutyID"));
                    break;
                case "L":
                    assertEquals(rows.get(i).getID(), next.getStringExtra("emailID"));
                    assertEquals("1", next.getStringExtra("sportID"));
                    break;
                // Every other type opens the note screen, carrying the row's type as noteType
                // together with the player.
                default:
                    assertEquals(rows.get(i).getID(), next.getStringExtra("noteID"));
                    assertEquals(type, next.getStringExtra("noteType"));
                    assertEquals("101", ((Player) next.getParcelableExtra("player")).getReceiverID());
            }
        }
        // Fails if every row led to the same screen, which would mean the loop tested only one
        // kind of row.
        assertTrue(seen.size() > 1);
    }

    @Test
    public void aPlayerWithNoActivityShowsTheNoResultsText() {
        ProfileActivity activity = open("401", "C");
        tab(activity, R.id.activityButtonTextNav);
        assertEquals(0, ((InteractionFragment) fragment(activity)).getInteractions().size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_results_text_view).getVisibility());
    }

    @Test
    public void theInformationAndScoutingTabsShowTheLoadedProfile() {
        ProfileActivity activity = open("101", "R");
        tab(activity, R.id.informationButtonTextNav);
        List<String> information = rows(activity);
        assertTrue(information.containsAll(List.of("First Name=Jordan", "Last Name=Reyes", "Contact Number=555.020.0002",
                "Mother Phone=555.020.0003", "Birth Date=03/02/2009", "High School=Central High", "Address 1=100 School Rd",
                "City=Dayton", "CEEB Code=361234", "GPA=3.8", "Height=6'2\"", "Throws=Right", "Highlight Link=highlights.example/reyes")));
        assertEquals(List.of("General", "Background", "Academic", "Athletic"), sections(activity));

        tab(activity, R.id.scoutingButtonTextNav);
        assertEquals(List.of("Ratings", "Videos"), sections(activity));
        assertTrue(rows(activity).containsAll(List.of("Northwind Rank=1", "rating:Footwork=0", "video:Throwing session", "video:Week 2 highlights")));
    }

    @Test
    public void aProfileWhoseRatingsFailedShowsTheRest() throws Exception {
        // The ratings call fails: the service answers with an error.
        JSONObject coach = server.data.getJSONObject("profiles").getJSONObject("101").getJSONArray("ratings").getJSONObject(1);
        coach.remove("Ratings");
        ProfileActivity activity = open("101", "R");
        List<String> priority = rows(activity);
        // The row list is passed as the assertion message, so a failure prints what the tab
        // actually held.
        assertTrue(priority.toString(), priority.containsAll(List.of("Northwind Rank=1", "video:Throwing session")));
        assertFalse(priority.contains("rating:Footwork=0"));
    }

    @Test
    public void tabsTappedBeforeTheRepliesCameShowTheProfileOnceTappedAgain() {
        // The service hasn't answered yet.
        CountDownLatch held = new CountDownLatch(1);
        // This task goes straight to the worker thread, bypassing the AsyncTask override, so it
        // adds nothing to pending. It occupies the single thread, so every request the activity
        // makes queues behind it until the latch opens.
        network.execute(() -> awaitQuietly(held));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("ID", "101").putExtra("TYPE", "R");
        // Built without settle, so both tab taps below happen while no reply has come back yet.
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        activity.findViewById(R.id.informationButtonTextNav).performClick();
        activity.findViewById(R.id.scoutingButtonTextNav).performClick();
        held.countDown();
        settle();
        // The tab is tapped again after the replies arrive, and the earlier taps must not leave it
        // stuck without data.
        tab(activity, R.id.scoutingButtonTextNav);
        assertTrue(rows(activity).containsAll(List.of("rating:Footwork=0", "video:Throwing session")));
    }

    @Test
    public void aGroupTapAddsOrRemovesThePlayerAndTheNextLoadShowsIt() throws Exception {
        ProfileActivity activity = open("102", "R");
        tab(activity, R.id.groupsButtonTextNav);
        GroupFragment fragment = (GroupFragment) fragment(activity);
        // Football's groups only, with the player's membership.
        assertEquals("Seniors", fragment.getGroups().get(0).getListName());
        assertEquals("Camp Invites", fragment.getGroups().get(1).getListName());
        assertEquals(2, fragment.getGroups().size());
        // "1" marks a group the player belongs to and "0" one they do not; the first row's visible
        // check mark matches its "1".
        assertEquals("1", fragment.getGroups().get(0).getAdded());
        assertEquals("0", fragment.getGroups().get(1).getAdded());
        RecyclerView list = fragment.getView().findViewById(R.id.recycler);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fragment_check_mark).getVisibility());
        tapRow(list, 0);
        tapRow(list, 1);
        // The check marks are asserted before settle, which shows the row toggles on the tap
        // itself rather than waiting for the reply.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fragment_check_mark).getVisibility());
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.fragment_check_mark).getVisibility());
        settle();

        tab(activity, R.id.groupsButtonTextNav);
        List<Group> groups = ((GroupFragment) fragment(activity)).getGroups();
        assertEquals("0", groups.get(0).getAdded());
        assertEquals("1", groups.get(1).getAdded());
        // The second group in the server data gains an entry whose player ID and type match this
        // player, appended at the end of Members.
        JSONArray members = server.data.getJSONArray("groups").getJSONObject(1).getJSONArray("Members");
        assertEquals("{\"PlayerID\":\"102\",\"PlayerType\":\"R\"}", members.getJSONObject(members.length() - 1).toString());
    }

    @Test
    public void theContactsTabListsTheAthletesContacts() {
        ProfileActivity activity = open("101", "R");
        tab(activity, R.id.contactsButtonTextNav);
        List<Contact> contacts = ((ContactFragment) fragment(activity)).getContacts();
        assertEquals(2, contacts.size());
        assertEquals("Maria Reyes", contacts.get(0).getName());
        assertEquals("Mother", contacts.get(0).getRelationship());
        assertTrue(contacts.get(0).getPrimaryContact());
        assertFalse(contacts.get(1).getPrimaryContact());
        assertEquals(View.VISIBLE, fragment(activity).getView().findViewById(R.id.recycler).getVisibility());

        ProfileActivity none = open("102", "R");
        tab(none, R.id.contactsButtonTextNav);
        assertEquals(0, ((ContactFragment) fragment(none)).getContacts().size());
    }

    @Test
    public void theNcsaLinkViewsAndHidesTheRecruitsNcsaData() throws Exception {
        // With this flag already set, the link skips the teaching screens and views the data
        // straight away, as the next test shows when the flag is missing.
        prefs.edit().putBoolean("ShownTeachingScreen", true).commit();
        ProfileActivity activity = open("101", "R");
        activity.findViewById(R.id.view_hide_text_view).performClick();
        settle();
        assertEquals("- Hide additional data pulled from NCSA", text(activity, R.id.view_hide_text_view));
        // Viewing is saved on the server under coach "7" as a list of player IDs, which is why a
        // later visit finds the data still shown.
        assertEquals("[\"101\"]", server.data.getJSONObject("ncsaCoaches").getJSONObject("7").getJSONArray("players").toString());
        // Viewing adds the Recent Events and Evaluation sections to the priority tab, placed
        // around the existing ones.
        assertEquals(List.of("Priority Content", "Recent Videos", "Recent Events", "Ratings", "Evaluation"), sections(activity));
        List<String> priority = rows(activity);
        assertTrue(priority.toString(), priority.containsAll(List.of("video:Camp reel", "06/12/2026 - 06/14/2026=Elite Camp - Dayton, OH",
                "NCSA Overall Rating=4.5/6.0", "=Strong arm, quick release.")));

        // The key stats show the verified mark only on verified ones.
        tab(activity, R.id.informationButtonTextNav);
        assertTrue(rows(activity).toString(), rows(activity).containsAll(List.of("stat:40 Yard Dash=4.7", "stat:Vertical=31", "Preferred Field of Study=Engineering",
                "High School History=Varsity\nJV", "=I want to study engineering.")));
        RecyclerView list = layOut(activity);
        List<Integer> marks = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView mark = list.getChildAt(i).findViewById(R.id.verified_image_view);
            if (mark != null) {
                marks.add(mark.getVisibility());
            }
        }
        // Only stat rows have verified_image_view, so the list holds one visibility per stat in
        // drawn order: the first shows the mark and the second keeps its space but hides it.
        assertEquals(List.of(View.VISIBLE, View.INVISIBLE), marks);

        // A new visit finds the data still viewed; hiding it ends that.
        ProfileActivity again = open("101", "R");
        assertEquals("- Hide additional data pulled from NCSA", text(again, R.id.view_hide_text_view));
        again.findViewById(R.id.view_hide_text_view).performClick();
        settle();
        assertEquals("+ View additional data pulled from NCSA", text(again, R.id.view_hide_text_view));
        // Hiding removes the ID again, so the coach's list is empty and the pulled video leaves
        // the tab.
        assertEquals(0, server.data.getJSONObject("ncsaCoaches").getJSONObject("7").getJSONArray("players").length());
        assertFalse(rows(again).contains("video:Camp reel"));

        // Viewing one recruit's data left the opt-in for all athletes off.
        activity.findViewById(R.id.settings_button).performClick();
        settle();
        TeachingFragment teaching = (TeachingFragment) activity.getSupportFragmentManager().findFragmentById(R.id.teaching_fragment_container);
        assertEquals("View data for all NCSA Athletes", teaching.getUniversalOptInButton().getText().toString());
    }

    @Test
    public void theFirstTapTeachesThenItsViewButtonShowsTheData() throws Exception {
        ProfileActivity activity = open("101", "R");
        activity.findViewById(R.id.view_hide_text_view).performClick();
        settle();
        TeachingFragment teaching = (TeachingFragment) activity.getSupportFragmentManager().findFragmentById(R.id.teaching_fragment_container);
        assertEquals(View.VISIBLE, teaching.getFirstTeachingRelativeLayout().getVisibility());
        assertEquals(View.GONE, teaching.getSecondTeachingRelativeLayout().getVisibility());
        // The right dot moves from the first teaching page to the second, hiding one layout and
        // showing the other.
        teaching.getRightDot().performClick();
        assertEquals(View.GONE, teaching.getFirstTeachingRelativeLayout().getVisibility());
        assertEquals(View.VISIBLE, teaching.getSecondTeachingRelativeLayout().getVisibility());

        teaching.getViewButton().performClick();
        settle();
        assertTrue(prefs.getBoolean("ShownTeachingScreen", false));
        assertFalse(teaching.isVisible());
        assertEquals("- Hide additional data pulled from NCSA", text(activity, R.id.view_hide_text_view));
        assertEquals("[\"101\"]", server.data.getJSONObject("ncsaCoaches").getJSONObject("7").getJSONArray("players").toString());
    }

    @Test
    public void theSettingsButtonTurnsTheUniversalOptInOnAndOff() throws Exception {
        ProfileActivity activity = open("101", "R");
        activity.findViewById(R.id.settings_button).performClick();
        settle();
        TeachingFragment teaching = (TeachingFragment) activity.getSupportFragmentManager().findFragmentById(R.id.teaching_fragment_container);
        assertEquals("View data for all NCSA Athletes", teaching.getUniversalOptInButton().getText().toString());
        teaching.getUniversalOptInButton().performClick();
        settle();
        assertTrue(server.data.getJSONObject("ncsaCoaches").getJSONObject("7").getBoolean("universal"));

        // Opted in, every recruit's NCSA data shows.
        ProfileActivity other = open("101", "R");
        assertEquals("- Hide additional data pulled from NCSA", text(other, R.id.view_hide_text_view));
        other.findViewById(R.id.settings_button).performClick();
        settle();
        teaching = (TeachingFragment) other.getSupportFragmentManager().findFragmentById(R.id.teaching_fragment_container);
        assertEquals("Hide data for all NCSA Athletes", teaching.getUniversalOptInButton().getText().toString());
        teaching.getUniversalOptInButton().performClick();
        settle();
        assertFalse(server.data.getJSONObject("ncsaCoaches").getJSONObject("7").getBoolean("universal"));
        assertEquals("+ View additional data pulled from NCSA", text(other, R.id.view_hide_text_view));
    }

    @Test
    public void optingInForAllWhileViewingListsTheNcsaVideoOnce() throws Exception {
        prefs.edit().putBoolean("ShownTeachingScreen", true).commit();
        server.data.getJSONObject("ncsaCoaches").getJSONObject("7").getJSONArray("players").put("101");
        ProfileActivity activity = open("101", "R");
        assertEquals(1, java.util.Collections.frequency(rows(activity), "video:Camp reel"));
        activity.findViewById(R.id.settings_button).performClick();
        settle();
        TeachingFragment teaching = (TeachingFragment) activity.getSupportFragmentManager().findFragmentById(R.id.teaching_fragment_container);
        teaching.getUniversalOptInButton().performClick();
        settle();
        assertTrue(server.data.getJSONObject("ncsaCoaches").getJSONObject("7").getBoolean("universal"));
        assertEquals(1, java.util.Collections.frequency(rows(activity), "video:Camp reel"));
    }

    @Test
    public void theReminderShowsOnceSixSecondsAfterTheNcsaDataAndBackClosesIt() {
        prefs.edit().putBoolean("showNcsaReminder", true).commit();
        ProfileActivity activity = open("101", "R");
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.teaching_fragment_container));
        // The clock is moved by idleFor rather than by waiting, which is why settle takes care not
        // to advance it.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        settle();
        TeachingFragment reminder = (TeachingFragment) activity.getSupportFragmentManager().findFragmentById(R.id.teaching_fragment_container);
        assertEquals(4, reminder.getViewToShow());
        assertEquals(View.VISIBLE, reminder.getThirdTeachingRelativeLayout().getVisibility());
        assertFalse(prefs.getBoolean("showNcsaReminder", true));

        // The first back press only closes the reminder and leaves the activity open; the second
        // one finishes it.
        activity.onBackPressed();
        settle();
        assertFalse(reminder.isVisible());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRecruitWithoutNcsaDataIsToldSo() {
        prefs.edit().putBoolean("ShownTeachingScreen", true).commit();
        ProfileActivity activity = open("103", "R");
        assertEquals("No NCSA Data for casey.nguyen@school.example", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.ncsa_view_container).getVisibility());
    }

    @Test
    public void theActionsOpenTheirScreensWithThePlayer() {
        ProfileActivity activity = open("101", "R");
        activity.findViewById(R.id.plus_button).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.plus_options).getVisibility());

        activity.findViewById(R.id.new_phone_call).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhoneCallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("101", ((Player) call.getParcelableExtra("Player")).getReceiverID());
        // The parents' phones from the profile go along for the call screen.
        assertEquals("[{Mother Phone=555.020.0003}, {Father Phone=555.020.0004}]", call.getSerializableExtra("otherPhoneNumbers").toString());

        activity.findViewById(R.id.new_text_message).performClick();
        Intent text = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), text.getComponent().getClassName());
        TextMessageListingRecipient recipient = ((List<TextMessageListingRecipient>) text.getSerializableExtra("recipients")).get(0);
        assertEquals("101", recipient.getReceiverID());
        assertEquals("Jordan Reyes", recipient.getName());

        activity.findViewById(R.id.new_email).performClick();
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals(EmailActivity.class.getName(), email.getComponent().getClassName());
        assertEquals("jordan.reyes@school.example", ((List<Player>) email.getSerializableExtra("Players")).get(0).getEmail());

        // newDuty and newNote are called directly with a null View, so their code must not use the
        // view argument.
        activity.newDuty(null);
        Intent duty = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddEditDutyActivity.class.getName(), duty.getComponent().getClassName());
        assertEquals("101", ((Player) duty.getParcelableExtra("Players")).getReceiverID());
        assertTrue(duty.getBooleanExtra("new", false));

        activity.newNote(null);
        Intent note = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddEditNoteActivity.class.getName(), note.getComponent().getClassName());
        assertEquals("101", ((List<Player>) note.getSerializableExtra("Players")).get(0).getReceiverID());
        assertTrue(note.getBooleanExtra("new", false));

        // The edit menu item passes the same ID and type the profile was opened with.
        shadowOf(activity).clickMenuItem(R.id.action_edit_profile);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditProfileActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("101", edit.getStringExtra("ID"));
        assertEquals("R", edit.getStringExtra("TYPE"));
    }

    @Test
    public void withoutACellNumberOrEmailTextAndEmailAreOff() throws Exception {
        JSONObject player = server.data.getJSONArray("players").getJSONObject(1);
        player.put("CellPhoneNumber", "").put("EmailAddress", "");
        ProfileActivity activity = open("102", "R");
        assertFalse(activity.findViewById(R.id.new_text_message).isClickable());
        assertFalse(activity.findViewById(R.id.new_email).isClickable());
        assertTrue(activity.findViewById(R.id.new_phone_call).isClickable());
    }

    @Test
    public void aVideoThumbnailOpensThePlayerAndItsTitleIsColoured() {
        ProfileActivity activity = open("101", "R");
        RecyclerView list = layOut(activity);
        View video = null;
        TextView title = null;
        // The loop stops at the first child that has a thumbnail, and title is read from that same
        // child, so both belong to one video row.
        for (int i = 0; i < list.getChildCount() && video == null; i++) {
            video = list.getChildAt(i).findViewById(R.id.video_thumbnail_view);
            title = list.getChildAt(i).findViewById(R.id.title_text_view);
        }
        // "Recruit Spot" in orange, then the title in black.
        android.text.Spanned spanned = (android.text.Spanned) title.getText();
        assertEquals("Recruit Spot - Throwing session", spanned.toString());
        android.text.style.ForegroundColorSpan[] colours = spanned.getSpans(0, spanned.length(), android.text.style.ForegroundColorSpan.class);
        assertEquals(2, colours.length);
        assertEquals(activity.getColor(R.color.black), colours[1].getForegroundColor());
        // The second span is the black one, and after trimming it covers the dash and the title;
        // the first span colours the label before it.
        assertEquals("- Throwing session", spanned.subSequence(spanned.getSpanStart(colours[1]), spanned.getSpanEnd(colours[1])).toString().trim());

        video.performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("https://videos.example/embed/101-2", play.getStringExtra("url"));
        // The default passed here is true, so reading false proves the activity set the extra
        // rather than leaving it out.
        assertFalse(play.getBooleanExtra("isLandscape", true));
    }

    @Test
    public void aVideoWithoutADateComesAfterTheDatedOnes() throws Exception {
        server.data.getJSONObject("profiles").getJSONObject("201").getJSONArray("videos").put(new JSONObject().put("TimeOf", "")
                .put("VideoLink", "https://videos.example/embed/201-2").put("VideoLocation", "null").put("VideoSource", "CoachPacket").put("VideoTitle", "Practice clip"));
        ProfileActivity activity = open("201", "O");
        List<String> videos = new ArrayList<>();
        for (String row : rows(activity)) {
            if (row.startsWith("video:")) {
                videos.add(row);
            }
        }
        assertEquals(List.of("video:Senior night", "video:Practice clip"), videos);
        // Drawn, the undated one shows no date.
        RecyclerView list = layOut(activity);
        // The undated video is the adapter's last item, so its holder is looked up by position
        // after layout.
        TextView undated = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView.findViewById(R.id.date_location_text_view);
        assertEquals("", undated.getText().toString());
    }

    @Test
    public void thePressLinksRowKeepsItsLinksWhenSavedWithTheTraits() {
        prefs.edit().putBoolean("ShownTeachingScreen", true).commit();
        ProfileActivity activity = open("101", "R");
        activity.findViewById(R.id.view_hide_text_view).performClick();
        settle();
        tab(activity, R.id.informationButtonTextNav);
        PlayerTrait links = null;
        for (Object item : ((PlayerTraitFragment) fragment(activity)).getTraits()) {
            // The last matching trait is kept; the data must be viewed first, since the press
            // links come with it.
            if (item instanceof PlayerTrait && ((PlayerTrait) item).getLinks() != null && ((PlayerTrait) item).getLinks().toString().contains("PressLink")) {
                links = (PlayerTrait) item;
            }
        }
        // Put in a Bundle as onSaveInstanceState puts the traits, and parcelled as Android keeps it.
        Bundle state = new Bundle();
        state.putSerializable("sectionedTraits", new ArrayList<Object>(List.of(links)));
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(state);
        parcel.setDataPosition(0);
        // PlayerTrait's class loader is passed so the list inside the bundle can be deserialized
        // back into PlayerTrait objects.
        Bundle restored = parcel.readBundle(PlayerTrait.class.getClassLoader());
        PlayerTrait back = (PlayerTrait) ((List<?>) restored.getSerializable("sectionedTraits")).get(0);
        assertEquals(links.getLinks().toString(), back.getLinks().toString());
    }

    /** The groups tab's list, laid out. */
    private static RecyclerView groups(ProfileActivity activity) {
        // Opens the groups tab and lays its list out, so rows can be tapped by adapter position.
        tab(activity, R.id.groupsButtonTextNav);
        return layOut(activity);
    }

    @Test
    public void aGroupTapAfterTheSessionHasExpiredOpensLogin() {
        ProfileActivity activity = open("102", "R");
        RecyclerView list = groups(activity);
        server.sessions.clear();
        tapRow(list, 0);
        settle();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(prefs.contains("token"));
    }

    @Test
    public void aGroupTapOfflineSaysSo() {
        ProfileActivity activity = open("102", "R");
        RecyclerView list = groups(activity);
        // A null active network makes the device look offline, so the tap shows the connection
        // toast.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tapRow(list, 0);
        settle();
        assertEquals("It looks like your device is not connected to the internet. Please check your connection and try again.", ShadowToast.getTextOfLatestToast());
    }
}
