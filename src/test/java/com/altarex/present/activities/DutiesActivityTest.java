/*
 * Robolectric tests for the duties screen and its day, month and all-duties views, plus the
 * completion check box. Each test empties the server's duty list and seeds its own duties relative
 * to today through day and putDuty. It then opens or switches the screen and waits for the reply
 * by watching for a new adapter on the RecyclerView. Rows are read only after rows() has laid the
 * list out at a fixed size. Month tests find the calendar page for the shown month and lay out
 * single cells to check the mark under a day.
 */
package com.altarex.present.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.altarex.present.R;
import com.altarex.present.TestSupport;
import com.altarex.present.adapters.DutySectionAdapter;
import com.altarex.present.utils.AltaRexCaldroidFragment;
import com.roomorama.caldroid.DateGridFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import hirondelle.date4j.DateTime;
import webservice.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DutiesActivityTest {

    /**
     * The date-time text the server stores for DutyStartDate and DutyEndDate.
     */
    private static final SimpleDateFormat RAW = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    /**
     * The text the all-duties view shows as each date's section header.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

    private StandInServer server;

    @Before
    public void setUp() throws JSONException {
        // Each test gets a fresh signed-in server; the tests expect staff id 7 to show as Pat
        // Morgan and 8 as Sam Lee.
        server = TestSupport.signIn("coach");
        // The screens open on today: these tests put their own duties around it.
        server.data.put("duties", new JSONArray());
    }

    /** Today (plus days) at this hour. */
    static Calendar day(int days, int hour) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add rolls over months and years, so day(1, 10) on the last day of a month is
        // the 1st of the next month at 10:00.
        calendar.add(Calendar.DATE, days);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        // Minutes and smaller fields are zeroed so a duty shows an exact hour, such as "9:00 am".
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /** A Football duty as data.json holds them, assigned to these staff ids, lasting hours. */
    static JSONObject putDuty(StandInServer server, String subject, Calendar start, int hours, String... staff) throws JSONException {
        JSONArray duties = server.data.getJSONArray("duties");
        // Cloned so the caller's start stays unchanged; 8:00 plus 50 hours ends at 10:00 two days
        // later.
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.HOUR_OF_DAY, hours);
        JSONArray assignments = new JSONArray();
        for (String id : staff) {
            assignments.put(new JSONObject().put("CoachORStaffID", id).put("dutyStatus", "O"));
        }
        // The id is 100 plus the number of duties already stored, so the first is "100" and the
        // second "101".
        JSONObject duty = new JSONObject()
                .put("DutyID", Integer.toString(100 + duties.length()))
                .put("SportID", "1")
                .put("Subject", subject)
                .put("Message", "About " + subject)
                .put("DutyStartDate", RAW.format(start.getTime()))
                .put("DutyEndDate", RAW.format(end.getTime()))
                .put("Until", JSONObject.NULL)
                .put("Repeat", "-1")
                .put("Urgency", "V")
                .put("DutyType", "-1")
                .put("MessageID", "0")
                .put("CreatedBy", "7")
                .put("dutyStatus", "O")
                .put("Assignments", assignments)
                .put("Players", new JSONArray());
        // Appended to the array the server serves, and the same object is returned, so a test can
        // change it before loading or read the server's later change to dutyStatus.
        duties.put(duty);
        return duty;
    }

    static RecyclerView list(DutiesActivity activity) {
        return activity.findViewById(R.id.duties_recycler_view);
    }

    /** Waits for the reply to the load just started: each reply puts a new adapter in. */
    static void awaitLoad(DutiesActivity activity, RecyclerView.Adapter<?> before) {
        // Passing null as before accepts the first adapter set; later loads must replace the
        // adapter object to count as done.
        TestSupport.waitFor(() -> list(activity).getAdapter() != null && list(activity).getAdapter() != before);
    }

    /** The rows as laid out on the screen. */
    static List<View> rows(DutiesActivity activity) {
        RecyclerView recycler = list(activity);
        // An exact 1080 by 4000 pixel size makes the RecyclerView lay out rows up to that height,
        // enough for every list in these tests.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            rows.add(recycler.getChildAt(i));
        }
        return rows;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static DutiesActivity open() {
        DutiesActivity activity = Robolectric.buildActivity(DutiesActivity.class).setup().get();
        // The first load has no earlier adapter, so any adapter at all means it arrived.
        awaitLoad(activity, null);
        return activity;
    }

    private static void select(DutiesActivity activity, int item) {
        // The current adapter is taken before the action so awaitLoad can tell the new reply apart
        // from the old one.
        RecyclerView.Adapter<?> before = list(activity).getAdapter();
        activity.onOptionsItemSelected(new RoboMenuItem(item));
        awaitLoad(activity, before);
    }

    private static void clickDateBar(DutiesActivity activity, String tag) {
        RecyclerView.Adapter<?> before = list(activity).getAdapter();
        // Tag "1" moves the day bar a day forward and "-1" a day back.
        activity.findViewById(R.id.date_bar).findViewWithTag(tag).performClick();
        awaitLoad(activity, before);
    }

    @Test
    public void theDayListMovesToThePreviousAndNextDay() throws JSONException {
        putDuty(server, "Morning lift", day(0, 9), 1, "7");
        putDuty(server, "Recruit call", day(1, 10), 1, "7", "8");
        // The test expects this duty, moved to sport 2, to be left out of the day's list, so today
        // shows one row.
        putDuty(server, "Baseball practice", day(0, 11), 1, "10").put("SportID", "2");

        DutiesActivity activity = open();
        assertEquals("Today", text(activity.findViewById(R.id.date_bar), R.id.date_text_view));
        List<View> rows = rows(activity);
        assertEquals(1, rows.size());
        assertEquals("Morning lift", text(rows.get(0), R.id.subject_text_view));
        assertEquals("9:00 am", text(rows.get(0), R.id.time_text_view));
        assertEquals("Pat Morgan", text(rows.get(0), R.id.assigned_to_text_view));
        assertEquals(View.GONE, activity.findViewById(R.id.noDutiesTextView).getVisibility());

        clickDateBar(activity, "1");
        assertEquals("Tomorrow", text(activity.findViewById(R.id.date_bar), R.id.date_text_view));
        rows = rows(activity);
        assertEquals(1, rows.size());
        assertEquals("Recruit call", text(rows.get(0), R.id.subject_text_view));
        assertEquals("Pat Morgan, Sam Lee", text(rows.get(0), R.id.assigned_to_text_view));

        clickDateBar(activity, "-1");
        // From tomorrow, two steps back reach yesterday, which has no duties.
        clickDateBar(activity, "-1");
        assertEquals("Yesterday", text(activity.findViewById(R.id.date_bar), R.id.date_text_view));
        assertEquals(0, rows(activity).size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noDutiesTextView).getVisibility());
    }

    @Test
    public void aDutyOverSeveralDaysIsListedOnEachWithItsLabel() throws JSONException {
        // From 8:00 today, 50 hours ends at 10:00 two days on, so the duty falls on days 0, 1 and
        // 2 but not on day 3.
        putDuty(server, "Winter camp", day(0, 8), 50, "7");

        DutiesActivity activity = open();
        for (int days = 0; days < 4; days++) {
            List<View> rows = rows(activity);
            if (days < 3) {
                assertEquals(1, rows.size());
                assertEquals("Winter camp", text(rows.get(0), R.id.subject_text_view));
                assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.multi_day_text_view).getVisibility());
            } else {
                assertEquals(0, rows.size());
            }
            clickDateBar(activity, "1");
        }
    }

    /** The page of the calendar that shows its month. */
    private static DateGridFragment shownMonth(AltaRexCaldroidFragment caldroid) {
        for (DateGridFragment page : caldroid.getFragments()) {
            // Cell 15 is past the at most six leading days a seven-column grid takes from the
            // month before, so its month is the page's own.
            if (page.getGridAdapter().getDatetimeList().get(15).getMonth() == caldroid.getMonth()) {
                return page;
            }
        }
        throw new AssertionError("no page for month " + caldroid.getMonth());
    }

    private static int position(DateGridFragment page, Calendar date) {
        ArrayList<DateTime> days = page.getGridAdapter().getDatetimeList();
        // Calendar months count from 0 and DateTime months from 1, hence the +1.
        DateTime wanted = new DateTime(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH), 0, 0, 0, 0);
        for (int i = 0; i < days.size(); i++) {
            if (days.get(i).isSameDayAs(wanted)) {
                return i;
            }
        }
        throw new AssertionError("not shown: " + wanted);
    }

    private static boolean marked(DateGridFragment page, Calendar date) {
        GridView grid = page.getGridView();
        // getView builds a new cell for that position, apart from the grid's own children.
        View cell = page.getGridAdapter().getView(position(page, date), null, grid);
        // Laid out as the grid does it, the mark is its 2dp margin under the day's number.
        cell.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        cell.layout(0, 0, 100, cell.getMeasuredHeight());
        // With density 1.0 the gap is 2 pixels, with density 3.0 it is 6.
        assertEquals(cell.findViewById(R.id.dateTextView).getBottom() + Math.round(2 * cell.getResources().getDisplayMetrics().density),
                cell.findViewById(R.id.dateUnderline).getTop());
        // The underline shown or hidden is the mark for a day with duties.
        return cell.findViewById(R.id.dateUnderline).getVisibility() == View.VISIBLE;
    }

    @Test
    public void theMonthMarksDaysWithDutiesListsATappedDayAndReloadsOnAnotherMonth() throws JSONException {
        Calendar today = day(0, 9);
        Calendar other = day(0, 13);
        // Another day of the same month: the 1st, or the 2nd when today is the 1st.
        other.set(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
        Calendar next = day(0, 15);
        // Moving to day 1 before adding a month avoids overflow; Jan 31 plus a month would land in
        // March.
        next.set(Calendar.DAY_OF_MONTH, 1);
        next.add(Calendar.MONTH, 1);
        putDuty(server, "Morning lift", today, 1, "7");
        putDuty(server, "Budget review", other, 1, "8");
        putDuty(server, "Signing day prep", next, 2, "7");

        DutiesActivity activity = open();
        // Switching to month view makes a new load of its own.
        select(activity, R.id.duty_month_selection);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.duty_calendar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.date_bar).getVisibility());
        AltaRexCaldroidFragment caldroid = (AltaRexCaldroidFragment) activity.getSupportFragmentManager().findFragmentById(R.id.duty_calendar);
        DateGridFragment page = shownMonth(caldroid);
        assertTrue(marked(page, today));
        assertTrue(marked(page, other));
        Calendar free = (Calendar) today.clone();
        // Day 3, or 4 when today is the 3rd, can equal neither today nor the day picked above,
        // which is the 1st or 2nd.
        free.set(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH) == 3 ? 4 : 3);
        assertFalse(marked(page, free));
        // Below the month, the list opens on today's duties.
        List<View> rows = rows(activity);
        assertEquals(1, rows.size());
        assertEquals("Morning lift", text(rows.get(0), R.id.subject_text_view));

        GridView grid = page.getGridView();
        int tapped = position(page, other);
        // No load wait follows, so the test expects the tapped day's duties to be listed at once.
        grid.performItemClick(page.getGridAdapter().getView(tapped, null, grid), tapped, tapped);
        rows = rows(activity);
        assertEquals(1, rows.size());
        assertEquals("Budget review", text(rows.get(0), R.id.subject_text_view));

        RecyclerView.Adapter<?> before = list(activity).getAdapter();
        // Moving to the next month reloads the duties, so this one waits for a new adapter.
        caldroid.getRightArrowButton().performClick();
        awaitLoad(activity, before);
        page = shownMonth(caldroid);
        assertTrue(marked(page, next));
        Calendar nextFree = (Calendar) next.clone();
        // The 2nd of next month has no duty, since the seeded one is on the 1st.
        nextFree.set(Calendar.DAY_OF_MONTH, 2);
        assertFalse(marked(page, nextFree));
        rows = rows(activity);
        assertEquals(1, rows.size());
        assertEquals("Signing day prep", text(rows.get(0), R.id.subject_text_view));
    }

    @Test
    public void allDutiesFromTheDayOnComeUnderTheirDates() throws JSONException {
        // Seeded out of order; the all-duties view sorts them by start.
        putDuty(server, "Recruit call", day(1, 10), 1, "7");
        putDuty(server, "Morning lift", day(0, 9), 1, "7");
        putDuty(server, "Film review", day(0, 14), 1, "8");
        putDuty(server, "Signing day prep", day(9, 15), 1, "7");
        // A duty from a week ago is before today and must not be listed.
        putDuty(server, "Last week's call", day(-7, 9), 1, "7");

        DutiesActivity activity = open();
        select(activity, R.id.duty_all_selection);
        assertTrue(list(activity).getAdapter() instanceof DutySectionAdapter);
        assertEquals(View.GONE, activity.findViewById(R.id.date_bar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.duty_calendar).getVisibility());
        List<View> rows = rows(activity);
        // Header rows and duty rows alternate in this order: each date, then its duties by time.
        String[] expected = {DAY.format(day(0, 0).getTime()), "Morning lift", "Film review",
                DAY.format(day(1, 0).getTime()), "Recruit call",
                DAY.format(day(9, 0).getTime()), "Signing day prep"};
        assertEquals(expected.length, rows.size());
        for (int i = 0; i < expected.length; i++) {
            View row = rows.get(i);
            // Header rows carry section_text; other rows carry a subject.
            int id = row.findViewById(R.id.section_text) != null ? R.id.section_text : R.id.subject_text_view;
            assertEquals(expected[i], text(row, id));
        }
    }

    @Test
    public void theRowCheckBoxMarksTheCoachsPartDone() throws JSONException {
        // The coach (Pat Morgan, id 7) is one of two assigned staff.
        JSONObject duty = putDuty(server, "Recruit call", day(0, 10), 1, "7", "8");

        DutiesActivity activity = open();
        RecyclerView.Adapter<?> before = list(activity).getAdapter();
        // Ticking the box sends the change and reloads, so the test waits for a new adapter.
        rows(activity).get(0).findViewById(R.id.completed_check_box).performClick();
        awaitLoad(activity, before);

        TextView assigned = rows(activity).get(0).findViewById(R.id.assigned_to_text_view);
        assertEquals("Pat Morgan, Sam Lee", assigned.getText().toString());
        StrikethroughSpan[] struck = ((Spanned) assigned.getText()).getSpans(0, assigned.length(), StrikethroughSpan.class);
        assertEquals(1, struck.length);
        assertEquals(0, ((Spanned) assigned.getText()).getSpanStart(struck[0]));
        // Only "Pat Morgan", characters 0 to 10, is struck through, and Sam Lee's part is not.
        assertEquals("Pat Morgan".length(), ((Spanned) assigned.getText()).getSpanEnd(struck[0]));
        // With another assignee still open, the duty's own status stays open.
        assertEquals("O", duty.getString("dutyStatus"));
    }

    @Test
    public void aCoachNotAssignedCompletesTheWholeDuty() throws JSONException {
        // Neither assigned person is the coach.
        JSONObject duty = putDuty(server, "Budget review", day(0, 10), 1, "8", "9");

        DutiesActivity activity = open();
        RecyclerView.Adapter<?> before = list(activity).getAdapter();
        rows(activity).get(0).findViewById(R.id.completed_check_box).performClick();
        awaitLoad(activity, before);

        TextView assigned = rows(activity).get(0).findViewById(R.id.assigned_to_text_view);
        // Both names are struck, one span each, and the whole duty becomes completed ("C").
        assertEquals(2, ((Spanned) assigned.getText()).getSpans(0, assigned.length(), StrikethroughSpan.class).length);
        assertEquals("C", duty.getString("dutyStatus"));
    }
}
