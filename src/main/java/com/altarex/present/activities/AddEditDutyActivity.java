/*
 * Runs a screen for creating a new duty or editing an existing one, where each detail row opens a
 * picker and the action-bar save sends the duty to a remote service. On start it restores or reads
 * the selected date, prepares a Caldroid month calendar, and asks for the sport's staff list. The
 * detail view is filled only once that list arrives, because the default "All" assignment and the
 * edit-mode assignment both need it. A tapped row's tag picks one of seven options: date rows open
 * a CalendarFragment with the Caldroid grid inside, and the other rows open a checkmark
 * ListFragment. The chosen values are written both to the row text views and to the shared Duty
 * object, which is kept across recreation together with the picker state.
 */
package com.altarex.present.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.altarex.present.R;
import com.altarex.present.models.Duty;
import com.altarex.present.models.DutyPlayer;
import com.altarex.present.models.Player;
import com.altarex.present.models.StaffMember;
import com.altarex.present.requests.GetDutiesData;
import com.altarex.present.utils.Constants;
import com.altarex.present.utils.AltaRexCaldroidFragment;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the form state as loose fields, such as urgency, repeatOption, dutyType, coachIDs and
 * sendMail, alongside the Duty object; validateDuty reads the loose fields and the row texts when
 * it builds the request, so both copies have to be kept in step.
 */
public class AddEditDutyActivity extends BaseActivity implements ListFragment.OnFragmentInteractionListener {
    private final String LOG_TAG = AddEditDutyActivity.class.getSimpleName();
    /**
     * Fragment tags used to find whichever picker is attached; closeFragment and
     * onSaveInstanceState look the pickers up by these tags.
     */
    private final String DUTY_OPTIONS_FRAGMENT = "DutyOptionsFragment";
    private final String CALENDAR_FRAGMENT = "CalendarFragment";
    Context context;
    boolean newDuty;
    Duty duty;
    /**
     * coachIDs is the comma-separated list of assigned staff IDs, for example "3,7", and
     * setAssignToTextView rebuilds it every time.
     */
    String dutyID, coachIDs = "";
    /**
     * selectedView is the row code from 0 to 6 used by createFragment and commitSelection;
     * sendMail is 1 or 0 from the email switch; repeatOption and dutyType are list positions minus
     * one, so -1 means "Does not repeat" and "Both".
     */
    int selectedView, sendMail, isComplete, dutyType, repeatOption;

    /**
     * True while a picker covers the form; toggleMenuItems sets it, and it is saved so the picker
     * can be reopened after recreation.
     */
    boolean showingFragment;

    View urgencyView;
    Switch emailReminderSwitch;
    EditText subjectEditText, messageEditText;
    TextView repeatTextView, startDateTextView, endDateTextView, assignToTextView, repeatUntilTextView, displayInTextView;
    private Menu mMenu;

    private AltaRexCaldroidFragment mCaldroidFragment;
    private Calendar mCalendar;
    private Date mSelectedDate;
    /**
     * One-letter urgency code: red gives "V", white "S", black "L", and any other colour "N".
     */
    String urgency;
    /**
     * Picker time saved across recreation; addTimeToDate uses it once in place of the time from
     * the live picker.
     */
    private String tempTime;

    /**
     * The list position minus one is the repeat code sent to the server, so "Daily" is 0 and
     * "Yearly" is 6.
     */
    private ArrayList<String> mRepeatOptions = new ArrayList<String>() {{
        add("Does not repeat");
        add("Daily");
        add("Every weekday (Mon-Fri)");
        add("Every Mon, Wed, Fri");
        add("Every Tues, Thurs");
        add("Weekly");
        add("Monthly");
        add("Yearly");
    }};
    /**
     * The list position minus one becomes dutyType, so "Duties Page" is 0 and "Calendar Page" is
     * 1.
     */
    private ArrayList<String> mDisplayInOptions = new ArrayList<String>() {{
        add("Both");
        add("Duties Page");
        add("Calendar Page");
    }};
    /**
     * Collects picks from the open list until confirm; staff members pile up here, and any other
     * pick is confirmed at once.
     */
    private ArrayList<Object> mSelectedOptions = new ArrayList<>();
    /**
     * Calendar cell map with "date" and "view" keys for the currently highlighted day; it must be
     * set through setPreviousView before selectDate runs, because it starts out null.
     */
    private HashMap<String, Object> previousView;
    ArrayList<DutyPlayer> players;
    /**
     * Field value from when a date picker was opened, put back by validateDuty when the new pick
     * fails its checks.
     */
    Date previouslySelectedDate;
    /**
     * mStaffMembers comes from the server response; mAssignedToStaff is the current subset, and
     * when it holds every member the row shows "All".
     */
    private ArrayList<StaffMember> mStaffMembers, mAssignedToStaff = new ArrayList<>();
    /**
     * Ordered red, white, black; the position is what changeUrgency turns into a code, and each
     * entry is a resolved colour int.
     */
    private ArrayList<Integer> mUrgencyOptions;

    /**
     * Order matters here: the urgency colours need the context first, the saved or intent date
     * must be set before insertCalendar builds the grid around it, and the staff request comes
     * last because its response calls setupDetailView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_edit_duty);
        context = this;
        // Resolved colours are stored as Integer values, so indexOf and equality checks elsewhere
        // compare them by value.
        mUrgencyOptions = new ArrayList<Integer>() {{
            add(ContextCompat.getColor(context, R.color.red));
            add(ContextCompat.getColor(context, R.color.white));
            add(ContextCompat.getColor(context, R.color.black));
        }};

        // The "new" extra defaults to true, so an intent without extras opens a new duty.
        Bundle args = getIntent().getExtras();
        if (args != null && args.containsKey("new"))
            newDuty = args.getBoolean("new");
        else
            newDuty = true;

        setTitle((newDuty ? "New" : "Edit") + " Duty");

        subjectEditText = findViewById(R.id.subject_edit_text);
        urgencyView = findViewById(R.id.urgency_view_box);
        startDateTextView = findViewById(R.id.start_date_text_view);
        endDateTextView = findViewById(R.id.end_date_text_view);
        assignToTextView = findViewById(R.id.assign_to_text_view);
        repeatTextView = findViewById(R.id.repeat_text_view);
        repeatUntilTextView = findViewById(R.id.repeat_until_text_view);
        emailReminderSwitch = findViewById(R.id.email_reminder_switch);
        displayInTextView = findViewById(R.id.display_in_text_view);
        messageEditText = findViewById(R.id.message_edit_text);

        // After recreation the saved duty and picker state win over the intent; the duty is what
        // keeps typed text and chosen values.
        if (savedInstanceState != null) {
            selectedView = savedInstanceState.getInt("selectedView");
            showingFragment = savedInstanceState.getBoolean("showingFragment");
            sendMail = savedInstanceState.getInt("sendMail");
            duty = (Duty) savedInstanceState.getSerializable("duty");
            if (savedInstanceState.containsKey("tempTime")) {
                tempTime = savedInstanceState.getString("tempTime");
            }
            // If the saved date cannot be parsed, today is used so that mSelectedDate is never
            // null.
            try {
                mSelectedDate = Constants.calendarFragmentFormatter.parse(savedInstanceState.getString("selectedDate"));
            } catch (ParseException e) {
                mSelectedDate = Calendar.getInstance().getTime();
            }
        } else {
            // The intent date only seeds the selection; when it is absent or cannot be parsed,
            // insertCalendar later falls back to now.
            if (args != null && args.containsKey("date")) {
                try {
                    mSelectedDate = Constants.monthDateYearMeridian.parse(args.getString("date"));
                } catch (ParseException e) {
                    mSelectedDate = Calendar.getInstance().getTime();
                }
            }
        }
        // Builds the Caldroid fragment and may reopen a date picker right away; list pickers wait
        // for ProcessData.
        insertCalendar(savedInstanceState);
        fetchStaffMembers();
    }

    /**
     * Called from ProcessData once mStaffMembers is set, since both branches read that list.
     */
    private void setupDetailView() {
        // The switch only updates sendMail; the value reaches the server through validateDuty.
        emailReminderSwitch.setOnCheckedChangeListener((compoundButton, b) -> sendMail = b ? 1 : 0);

        // Runs only on the first creation of a new duty; a restored new duty already has a Duty
        // object and takes the edit branch, which repaints from it.
        if (newDuty && duty == null) {
            // New duty mode
            duty = new Duty();
            if (getIntent().hasExtra("Players")) {
                Player player = getIntent().getExtras().getParcelable("Players");
                if (player != null)
                    players = new ArrayList<>(Collections.singletonList(new DutyPlayer(player.getReceiverID(), player.getName(), player.getReceiverType())));
            }
            // Kept in the duty, which is what comes back after recreation.
            duty.setPlayers(players);

            // set start and end date/time
            Calendar calendar = Calendar.getInstance();
            // With no preset date the current day is used, and either way the time is forced to
            // 09:00.
            if (mSelectedDate != null) {
                calendar.setTime(mSelectedDate);
            }
            calendar.set(Calendar.HOUR_OF_DAY, 9); // 9 is the default start time for a duty
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            startDateTextView.setText(Constants.dutyAddEditFormatter.format(calendar.getTime()));
            // The end time is the start plus one hour, so 09:00 becomes 10:00, and the
            // repeat-until date starts equal to the end.
            duty.setDutyStartDate(Constants.rawDateFormatter.format(calendar.getTime()));
            // default end time is 1h after start time
            calendar.set(Calendar.HOUR_OF_DAY, calendar.getTime().getHours() + 1);
            endDateTextView.setText(Constants.dutyAddEditFormatter.format(calendar.getTime()));
            duty.setDutyEndDate(Constants.rawDateFormatter.format(calendar.getTime()));
            // repeat until
            repeatUntilTextView.setText(endDateTextView.getText());
            duty.setUntil(Constants.rawDateFormatter.format(calendar.getTime()));
            // repeat index
            repeatOption = -1;
            // -1 is the no-repeat code and picks list entry 0, "Does not repeat".
            duty.setRepeat(Integer.toString(repeatOption));
            // repeat default index is 0
            repeatTextView.setText(mRepeatOptions.get(repeatOption + 1));
            // -1 picks list entry 0, "Both".
            dutyType = -1;
            duty.setDutyType(Integer.toString(dutyType));
            displayInTextView.setText(mDisplayInOptions.get(dutyType + 1));
            urgency = "V";
            duty.setUrgency(urgency);
            setUrgencyColor(mUrgencyOptions.get(0)); // V
            // A new duty starts assigned to every staff member, which shows as "All" and puts
            // every ID into coachIDs.
            mAssignedToStaff.addAll(mStaffMembers);
            setAssignToTextView();
            duty.setCoachOrStaffID(coachIDs);
        } else {
            // Edit duty mode; a new duty restored after recreation keeps its email reminder row
            findViewById(R.id.email_reminder_view).setVisibility(newDuty ? View.VISIBLE : View.GONE);
            // A duty given as an intent extra is used only when none was restored.
            if (duty == null)
                duty = (Duty) getIntent().getExtras().getSerializable("duty");
            // Urgency "N" comes from the server side only, since changeUrgency yields it just for
            // a colour outside the three options; such a duty has its urgency row and message made
            // read-only.
            if (duty != null && duty.getUrgency().equals("N")) {
                (findViewById(R.id.urgency_view)).setClickable(false);
                messageEditText.setFocusable(false);
            }
            // the repeat option can't be changed on an existing duty
            if (!newDuty) {
                (findViewById(R.id.repeat_view)).setClickable(false);
                ((TextView) findViewById(R.id.repeat_text_view)).setTextColor(ContextCompat.getColor(this, R.color.light_gray));
            }

            // Assumes the duty is present here; the getDutyId call on a null duty would throw.
            dutyID = duty.getDutyId();
            players = duty.getPlayers(); // add duty player
            subjectEditText.setText(duty.getSubject()); // set subject
            // The stored duty type and repeat are numeric strings in the same -1-based codes the
            // pickers produce.
            dutyType = Integer.parseInt(duty.getDutyType());
            coachIDs = duty.getCoachOrStaffID();
            emailReminderSwitch.setChecked(sendMail == 1); // send email reminder
            // set flag and urgency color
            urgency = duty.getUrgency();
            // The duty's urgency colour is treated as a colour resource ID and resolved through
            // customColor before it is painted.
            setUrgencyColor(customColor(duty.getUrgencyColor()));
            // set start and end time divs

            try {
                startDateTextView.setText(Constants.dutyAddEditFormatter.format(Constants.rawDateFormatter.parse(duty.getDutyStartDate())));
                endDateTextView.setText(Constants.dutyAddEditFormatter.format(Constants.rawDateFormatter.parse(duty.getDutyEndDate())));
                // A missing until value, or the literal text "null", falls back to the end date,
                // so the until field is never left blank after a successful parse.
                repeatUntilTextView.setText(Constants.dutyAddEditFormatter.format(Constants.rawDateFormatter.parse((duty.getUntil() == null || duty.getUntil().equals("null")) ? duty.getDutyEndDate() : duty.getUntil())));
            } catch (ParseException e) {
                Log.d(LOG_TAG, "Parse Exception: " + e);
            }
            // repeat
            repeatOption = Constants.isNull(duty.getRepeat()) ? -1 : Integer.parseInt(duty.getRepeat());
            // When the repeat value is empty, the text view keeps whatever the layout shows.
            if (!Constants.isNull(duty.getRepeat())) {
                int index = Integer.parseInt(duty.getRepeat()) + 1;
                repeatTextView.setText(mRepeatOptions.get(index));
            }

            // assign to
            ArrayList<StaffMember> assignedStaff = new ArrayList<>(); // each staff member to be assigned to this duty
            // Staff IDs are matched as exact strings after splitting on commas, so "3,7" assigns
            // the members whose ID is "3" or "7".
            ArrayList<String> staffIDsList = new ArrayList<>(Arrays.asList(duty.getCoachOrStaffID().split(",")));
            for (StaffMember sm : mStaffMembers) {
                if (staffIDsList.contains(sm.getCoachOrStaffID()))
                    assignedStaff.add(sm);
            }
            // The matches are added rather than replacing the list, because mAssignedToStaff
            // starts out empty on each creation.
            mAssignedToStaff.addAll(assignedStaff);
            setAssignToTextView();

            // display in
            int dutyInIndex = Integer.parseInt(duty.getDutyType());
            // Reads the type string again; for example "1" gives index 2, "Calendar Page".
            displayInTextView.setText(mDisplayInOptions.get(dutyInIndex + 1));

            // add message
            String message = Constants.isNull(duty.getMessage()) ? "" : duty.getMessage();
            messageEditText.setText(message);
        }

    }

    /**
     * Removes the date picker when one is attached under its tag, otherwise the options list, then
     * shows the save and close items again.
     */
    private void closeFragment() {
        FragmentTransaction fragmentTransaction;
        FragmentManager fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        Fragment frag = fragmentManager.findFragmentByTag(CALENDAR_FRAGMENT);
        // A CalendarFragment takes priority, so a list is removed only when no date picker is
        // present.
        Fragment dataFrag = fragmentManager.findFragmentByTag(frag == null ? DUTY_OPTIONS_FRAGMENT : CALENDAR_FRAGMENT);
        fragmentTransaction.remove(dataFrag);
        fragmentTransaction.commit();
        toggleMenuItems(true);
    }

    /**
     * Saves enough to rebuild the form and any open picker: date, row code, picker flag, email
     * flag, duty, and the time shown in the picker.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mSelectedDate is non-null here, since insertCalendar sets it during onCreate.
        outState.putString("selectedDate", Constants.calendarFragmentFormatter.format(mSelectedDate));
        outState.putInt("selectedView", selectedView);
        outState.putBoolean("showingFragment", showingFragment);
        outState.putInt("sendMail", sendMail);
        String subject = subjectEditText != null ? subjectEditText.getText().toString() : "";
        String message = messageEditText != null ? messageEditText.getText().toString() : "";
        // Typed subject and message are copied into the duty so they come back with it after
        // recreation; before the staff list has come there is no duty yet.
        if (duty != null) {
            duty.setSubject(subject);
            duty.setMessage(message);
        }
        // Put into the bundle after the subject and message are copied in, so the restored duty
        // carries the typed text.
        outState.putSerializable("duty", duty);
        // The picker's time is taken at save time, because the CalendarFragment holding it is
        // rebuilt fresh after recreation.
        CalendarFragment calendarFragment = (CalendarFragment) getFragmentManager().findFragmentByTag(CALENDAR_FRAGMENT);
        if (calendarFragment != null) {
            tempTime = calendarFragment.getSelectedTime();
            outState.putString("tempTime", tempTime);
        }
        //save the fragment's state here
        if (mCaldroidFragment != null)
            mCaldroidFragment.saveStatesToKey(outState, "CALDROID_SAVED_STATE");
    }

    /**
     * Maps a colour to its code by position in mUrgencyOptions; Integer equality means only the
     * exact resolved colour matches.
     */
    private void changeUrgency(Integer urgencyColor) {
        switch (mUrgencyOptions.indexOf(urgencyColor)) {
            case 0: // red
                urgency = "V";
                break;
            case 1: // white
                urgency = "S";
                break;
            case 2: // black
                urgency = "L";
                break;
            default: // some other urgency
                urgency = "N";
                break;
        }
    }

    /**
     * Toggles each checked member in or out of the current assignment, so checking an assigned
     * member removes it.
     */
    private void changeAssignment(ArrayList<Object> check) {
        coachIDs = "";
        // The list holds only StaffMember objects for row 3, because onItemSelected adds staff
        // members themselves and adds every other pick as a string.
        for (StaffMember sm : (ArrayList<StaffMember>) (ArrayList<?>) check) { // toggle each selected staff member
            if (mAssignedToStaff.contains(sm)) {
                mAssignedToStaff.remove(sm);
            } else
                mAssignedToStaff.add(sm);
        }
        // With everyone removed, the assignment snaps back to everyone; for example unchecking the
        // only assigned member shows "All" again.
        if (mAssignedToStaff.size() == 0) // Assigned To not defined; this duty is assigned to all
            mAssignedToStaff.addAll(mStaffMembers);
        setAssignToTextView();
    }

    /**
     * Builds the row text and coachIDs in one pass; with A (ID 3) and B (ID 7) picked out of three
     * members, this gives "A, B" and "3,7".
     */
    private void setAssignToTextView() {
        // Compared by size only, so "All" assumes mAssignedToStaff holds no duplicates or
        // outsiders.
        boolean all = mAssignedToStaff.size() == mStaffMembers.size(); // all staff members have been added to mAssignedToStaff[]
        String assignedText = "";
        coachIDs = "";
        for (StaffMember sm : mAssignedToStaff) {
            if (!all) {
                assignedText += sm.getName() + (mAssignedToStaff.indexOf(sm) < (mAssignedToStaff.size() - 1)? ", " : "");
            }
            // The separator is added unless this is the last element by indexOf, so coachIDs has
            // no trailing comma.
            coachIDs += sm.getCoachOrStaffID() + (mAssignedToStaff.indexOf(sm) < (mAssignedToStaff.size() - 1)? "," : "");
        }
        assignToTextView.setText(all ? "All" : assignedText);
    }

    /**
     * Decides which urgency row is checked when the list opens; any code other than V, S or L is
     * matched against blue, a colour not in the option list.
     */
    private boolean isSameUrgency(String urgency, Integer urgencyColor) {
        switch (urgency) {
            case "V":
                return urgencyColor == ContextCompat.getColor(context, R.color.red);
            case "S":
                return urgencyColor == ContextCompat.getColor(context, R.color.white);
            case "L":
                return urgencyColor == ContextCompat.getColor(context, R.color.black);
            default:
                return urgencyColor == ContextCompat.getColor(context, R.color.blue);
        }
    }

    /**
     * Paints the urgency box: it recolours the urgency_color layer of the urgency_selection layer
     * drawable and then sets that drawable as the box background.
     */
    private void setUrgencyColor(int urgencyColor) {
        Drawable ud = ContextCompat.getDrawable(this, R.drawable.urgency_selection);
        LayerDrawable urgencyBackground = (LayerDrawable) ud;
        GradientDrawable urgencyColorBackground = null;

        // If the resource is not a layer drawable with that layer, the cast or lookup fails and
        // the view keeps its current look.
        if (urgencyBackground != null) {
            try {
                urgencyColorBackground = (GradientDrawable) urgencyBackground.findDrawableByLayerId(R.id.urgency_color);
            } catch (NullPointerException e) {
                Log.d(LOG_TAG, "NullPointerException: " + e);
                return;
            }

            urgencyColorBackground.setColor(urgencyColor);
            // The stroke is 2 pixels; white gets a light gray outline so its edge still shows, and
            // every other colour is outlined in itself.
            urgencyColorBackground.setStroke(2, urgencyColor == mUrgencyOptions.get(1) ? ContextCompat.getColor(this, R.color.light_gray) : urgencyColor);
        }

        urgencyView.setBackground(ContextCompat.getDrawable(this, R.drawable.urgency_selection));
    }

    /**
     * Applies the confirmed pick for the open row to the text views and the duty; an empty pick is
     * ignored except on the date rows, which read mSelectedDate and the picker time instead.
     */
    private void commitSelection(ArrayList<Object> check) {
        int selectedOption = Integer.parseInt(Integer.toString(selectedView));
        String selection = null;
        // The last item wins, so for single-choice lists the latest tap is the one applied.
        if (check.size() > 0)
            selection = check.get(check.size() - 1).toString();
        else if (!(selectedOption == 1 || selectedOption == 2 || selectedOption == 5))
            return;
        // Cases 1, 3, 4, 5 and 6 write to duty without a null check; they rely on setupDetailView
        // having created it.
        switch (selectedOption) {
            case 0: // urgency
                // change urgency
                int selectedColor = Integer.parseInt(selection);
                // The selection is the colour integer turned into a string, so it is parsed back
                // before the lookup.
                changeUrgency(selectedColor);
                setUrgencyColor(selectedColor);
                if (duty != null)
                    duty.setUrgency(urgency);
                break;
            case 1: // start date
                // Picking a start resets the end and until to one hour later; for example 14:30
                // gives 15:30, and 23:30 rolls to 00:30 the next day because Calendar is lenient.
                startDateTextView.setText(parseSelectedDate());
                duty.setDutyStartDate(Constants.rawDateFormatter.format(convertSelectedDate(startDateTextView)));
                // set duty end/until date
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(mSelectedDate);
                calendar.set(Calendar.HOUR_OF_DAY, calendar.getTime().getHours() + 1);
                String endDate = Constants.dutyAddEditFormatter.format(calendar.getTime());
                endDateTextView.setText(endDate);
                repeatUntilTextView.setText(endDate);
                duty.setDutyEndDate(Constants.rawDateFormatter.format(convertSelectedDate(endDateTextView)));
                duty.setUntil(duty.getDutyEndDate());
                break;
            case 2: // end date
                // An end pick also moves the until date to the same value, so a repeating duty
                // must have its until date set again after the end.
                String until = parseSelectedDate();
                endDateTextView.setText(until);
                repeatUntilTextView.setText(until);
                duty.setDutyEndDate(Constants.rawDateFormatter.format(convertSelectedDate(endDateTextView)));
                duty.setUntil(duty.getDutyEndDate());
                break;
            case 3: // assign to
                changeAssignment(check);
                duty.setCoachOrStaffID(coachIDs);
                break;
            case 4: // repeat
                // indexOf on the display text gives the list position; one is taken off to get the
                // repeat code, so "Weekly" (position 5) stores 4.
                repeatOption = mRepeatOptions.indexOf(selection) - 1;
                // hide/show repeat until relative layout
                findViewById(R.id.repeat_until_view).setVisibility(repeatOption == -1 ? View.GONE : View.VISIBLE);
                duty.setRepeat(Integer.toString(repeatOption));
                // set repeat text view
                repeatTextView.setText(selection);
                break;
            case 5: // repeat until
                // The until date is only written to the duty here; validateDuty checks it against
                // the start and end once the picker is confirmed.
                String repeatUntilDate = parseSelectedDate();
                repeatUntilTextView.setText(repeatUntilDate);
                duty.setUntil(Constants.rawDateFormatter.format(convertSelectedDate(repeatUntilTextView)));
                break;
            case 6: // display in
                // Position minus one is the type code, so "Duties Page" at position 1 stores 0.
                int selectedDutyType = mDisplayInOptions.indexOf(selection);
                dutyType = selectedDutyType - 1;
                duty.setDutyType(Integer.toString(dutyType));
                displayInTextView.setText(selection);
                break;
        }
    }

    /**
     * Joins the day of mSelectedDate with a time: the saved tempTime if present, otherwise the
     * time shown in the attached CalendarFragment.
     */
    private void addTimeToDate() {
        CalendarFragment cf = (CalendarFragment) getFragmentManager().findFragmentByTag(CALENDAR_FRAGMENT);
        String date = Constants.monthDateYearFormatter.format(mSelectedDate);
        try {
            // The text is the month/day/year date plus a space and the picker time; on a parse
            // failure mSelectedDate keeps its old value.
            mSelectedDate = Constants.calendarFragmentFormatter.parse(date + " " + (tempTime == null ? cf.getSelectedTime() : tempTime));
        } catch (ParseException e) {
            Log.d(LOG_TAG, "Parse Exception: " + e);
        }
        // The saved time is used once; later picks take the time shown in the picker.
        tempTime = null;
    }

    /**
     * Returns the picked date and time in the form the row text views use, after folding in the
     * picker time.
     */
    private String parseSelectedDate() {
        addTimeToDate();
        return Constants.dutyAddEditFormatter.format((mSelectedDate));
    }

    /**
     * Applies the pick first and then validates, so an invalid date is written and then rolled
     * back by validateDuty, which keeps the picker open.
     */
    public void confirmClicked(View view) {
        commitSelection(mSelectedOptions);
        mSelectedOptions.clear();
        // Passing false for both flags limits validateDuty to its checks, with no request sent.
        if (validateDuty(false, false))
            closeFragment();
    }

    /**
     * Drops the pending picks without applying them.
     */
    public void cancelClicked(View view) {
        mSelectedOptions.clear();
        closeFragment();
    }

    /**
     * Callback from the list picker; staff picks wait for confirm to allow several choices, while
     * colour, repeat and location picks are applied at once.
     */
    @Override
    public void onItemSelected(Object item) {
        // Uses an exact class match, so only StaffMember items are collected for multi-select.
        if (item.getClass().equals(StaffMember.class)) {
            StaffMember staffMember = (StaffMember) item;
            mSelectedOptions.add(staffMember);
        } else {
            mSelectedOptions.add(item.toString());
            confirmClicked(null);
        }
    }

    /**
     * Creates a new Caldroid fragment each time, either from saved state or from the month and
     * year of mSelectedDate, and attaches the date and month listeners.
     */
    private void insertCalendar(Bundle savedInstanceState) {
        if (mCalendar == null) {
            mCalendar = Calendar.getInstance();
        }

        Calendar localCalendar = Calendar.getInstance();
        if (mSelectedDate == null) {
            mSelectedDate = mCalendar.getTime();
        }
        localCalendar.setTime(mSelectedDate);
        mCaldroidFragment = new AltaRexCaldroidFragment();
        if (savedInstanceState != null) {
            // On recreation the Caldroid state is restored, and the picker is reopened if one was
            // showing: a date picker here, a list picker once the staff list and the detail view
            // its rows read are back (see ProcessData).
            mCaldroidFragment.restoreStatesFromKey(savedInstanceState,
                    "CALDROID_SAVED_STATE");
            // A date picker is reopened at once because it does not need the staff list; list
            // pickers are reopened from ProcessData.
            if (showingFragment && (selectedView == 1 || selectedView == 2 || selectedView == 5))
                createFragment(null);
        } else {
            Bundle args = new Bundle();
            args.putInt(CaldroidFragment.THEME_RESOURCE, R.style.AltaRexCalendar);
            // Calendar months are zero-based, so one is added for Caldroid, which counts them from
            // 1.
            args.putInt(CaldroidFragment.MONTH, localCalendar.get(Calendar.MONTH) + 1);
            args.putInt(CaldroidFragment.YEAR, localCalendar.get(Calendar.YEAR));
            args.putBoolean(CaldroidFragment.SQUARE_TEXT_VIEW_CELL, false);
            args.putBoolean(CaldroidFragment.ENABLE_CLICK_ON_DISABLED_DATES, false);
            args.putString(CaldroidFragment.MIN_DATE, "");
            mCaldroidFragment.setArguments(args);
        }
        // Setup listener
        final CaldroidListener listener = new CaldroidListener() {
            // The month of the old selection is read before mSelectedDate is replaced, so a tap on
            // a day from another month can be told apart.
            @Override
            public void onSelectDate(final Date date, final View view) {
                Calendar tempCalendar = Calendar.getInstance();
                tempCalendar.setTime(mSelectedDate);
                // This is the zero-based month of the selection before the tap.
                int selectedMonth = getSelectedMonth();
                mSelectedDate = date;
                // add startTime
                addTimeToDate();
                tempCalendar.setTime(mSelectedDate);
                // if the month changes, allow onChangeMonth() to handle the update; else update the view
                if (tempCalendar.get(Calendar.MONTH) == selectedMonth) {
                    // Only a day in the shown month is highlighted here, using the cell map that
                    // selectDate keeps.
                    HashMap<String, Object> currentView = new HashMap<String, Object>() {{
                        put("date", Constants.monthDateYearFormatter.format(date));
                        put("view", view);
                    }};
                    selectDate(currentView);
                }

                // Redraws the grid in either case so the cells reflect the new selection.
                mCaldroidFragment.refreshView();
            }

            // Receives a 1-based month; on an actual change the selection moves to the 1st of that
            // month, or to today when it is the current month and year.
            @Override
            public void onChangeMonth(int month, int year) {
                // One is added so the comparison with Caldroid's 1-based month works.
                int currentMonth = getSelectedMonth() + 1;
                int currentMonthNow = mCalendar.get(Calendar.MONTH) + 1;
                int todaysDate = mCalendar.get(Calendar.DAY_OF_MONTH);
                int currentYear = mCalendar.get(Calendar.YEAR);
                if (currentMonth != month) {
                    // Say today is the 15th of month 4: moving to month 5 gives "05/01/<year>",
                    // and moving back to month 4 of the same year gives "04/15/<year>".
                    int selectedDate = month != currentMonthNow || year != currentYear ? 1 : todaysDate;
                    String formattedMonth = month < 10 ? ("0" + month) : Integer.toString(month);
                    String formattedDate = selectedDate < 10 ? ("0" + selectedDate) : Integer.toString(selectedDate);
                    String formattedDateTime = formattedMonth + "/" + formattedDate + "/" + year;
                    try {
                        mSelectedDate = Constants.monthDateYearFormatter.parse(formattedDateTime);
                    } catch (ParseException e) {
                        Log.d(LOG_TAG, "Parse Exception: " + e);
                    }
                }
            }
        };
        // Setup Caldroid
        mCaldroidFragment.setCaldroidListener(listener);
    }

    /**
     * Returns the zero-based month of the current selection.
     */
    private int getSelectedMonth() {
        Calendar selected = Calendar.getInstance();
        selected.setTime(mSelectedDate);
        return selected.get(Calendar.MONTH);
    }

    public Date getSelectedDate() {
        return mSelectedDate;
    }

    /**
     * Turns off the old highlight and then turns on the new one, and remembers the new cell so the
     * next tap can reverse it.
     */
    public void selectDate(HashMap<String, Object> currentView) {
        // The old cell is turned off only when the map holds a non-null view, so a first selection
        // with an empty map still works.
        if (previousView.containsKey("view") && previousView.get("view") != null)
            toggleDate(false, previousView); // previous view
        toggleDate(true, currentView); // toggle current view
        previousView = currentView;
    }

    public void setPreviousView(HashMap<String, Object> view) {
        previousView = view;
    }

    /**
     * Expects the map to hold a "view" that contains orange_circle, dateTextView and
     * dateUnderline, and a "date" in month/day/year form.
     */
    public void toggleDate(boolean toggleOn, HashMap<String, Object> viewHolder) {
        View view = (View) viewHolder.get("view");
        String todaysDate = Constants.monthDateYearFormatter.format(Calendar.getInstance().getTime());
        boolean today = viewHolder.get("date").equals(todaysDate);
        // When highlighted the text is white on the orange circle; when not, today's cell is
        // orange and every other day is black, and the underline follows the text colour.
        int textColor = ContextCompat.getColor(this, (toggleOn ? R.color.white : (today ? R.color.orange : R.color.black)));
        View orangeCircle = view.findViewById(R.id.orange_circle);
        orangeCircle.setVisibility(toggleOn ? View.VISIBLE : View.INVISIBLE);
        ((TextView) view.findViewById(R.id.dateTextView)).setTextColor(textColor);
        view.findViewById(R.id.dateUnderline).setBackgroundColor(textColor);
    }

    /**
     * The focused subject field is returned, and in any other case the message field, so the
     * keyboard is hidden from whichever field holds it.
     */
    private EditText activeEditText() {
        // returns selected editText
        return subjectEditText.hasFocus() ? subjectEditText : messageEditText;
    }

    /**
     * Hides save and close while a picker is showing and shows them when it closes.
     */
    private void toggleMenuItems(boolean add) {
        // The expression reduces to the opposite of add, so hiding the items marks a picker as
        // showing.
        showingFragment = add ? !true : !false;
        mMenu.findItem(R.id.save_duty).setVisible(add);
        mMenu.findItem(R.id.close_duty).setVisible(add);
    }

    /**
     * A null view means reopening after recreation, which uses the saved selectedView and leaves
     * the menu items as they were restored.
     */
    public void createFragment(View view) {
        FragmentManager fragmentManager;
        FragmentTransaction fragmentTransaction;

        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // Row views carry their option code, 0 to 6, as a tag.
        int position = view == null ? selectedView : Integer.parseInt(view.getTag().toString());
        selectedView = position;
        ListFragment list = (ListFragment) getFragmentManager().findFragmentByTag(DUTY_OPTIONS_FRAGMENT);
        hideKeyboard(activeEditText());
        // Only a real tap hides the menu items; on a reopen, onCreateOptionsMenu has already set
        // them from showingFragment.
        if(view != null)
            toggleMenuItems(false);
        boolean isExistingFragment = false;
        ListFragment fragment = null;
        CalendarFragment calendarFragment = null;
        boolean isList = false;
        // Rows 1, 2 and 5 are date and time pickers; the other rows are lists.
        if (position == 1 || position == 2 || position == 5) {
            isList = false;
            calendarFragment = new CalendarFragment();
            if (tempTime != null)
                addTimeToDate();
        } else {
            // After rotation the system has already restored the list fragment, so it is filled
            // again instead of being added a second time.
            if(list != null) { // list exists on rotation
                fragment = list;
                isExistingFragment = true;
            } else {
                fragment = new ListFragment();
            }
            isList = true;
        }

        // A null fragment or calendarFragment cannot reach a case here, because positions 1, 2 and
        // 5 always create calendarFragment and the rest always have a list.
        switch (position) {
            case 0: // urgency
                fragment.mFetchedData = mUrgencyOptions;
                fragment.title = "Choose Urgency";
                break;
            case 1: // start date
                // Seeds the picker from the row's current text and keeps that value for rollback
                // if the pick turns out invalid.
                mSelectedDate = convertSelectedDate(startDateTextView);
                previouslySelectedDate = mSelectedDate;
                calendarFragment.timeHeader = "Start Time";
                break;
            case 2: // end date
                mSelectedDate = convertSelectedDate(endDateTextView);
                previouslySelectedDate = mSelectedDate;
                calendarFragment.timeHeader = "End Time";
                break;
            case 3: // assign to
                fragment.mFetchedData = mStaffMembers;
                fragment.title = "Select Staff";
                break;
            case 4: // repeat
                fragment.mFetchedData = mRepeatOptions;
                fragment.title = "Repeat";
                break;
            case 5: // repeat until
                mSelectedDate = convertSelectedDate(repeatUntilTextView);
                previouslySelectedDate = mSelectedDate; // saved in case an invalid date is entered and needs to be changed back.
                calendarFragment.timeHeader = "Repeat Until";
                break;
            case 6: // display in
                fragment.mFetchedData = mDisplayInOptions;
                fragment.title = "Select Location";
                break;
        }

        // Rebuilds the checkmark rows from scratch each time, so reopened lists show the current
        // state.
        if(fragment != null) {
            fragment.fragmentListItemList = new ArrayList<>();
            fragment.hasCheckmarks = true;
            // Staff rows are checked when the member is assigned; the rows for the other lists are
            // checked by comparing with the current code or row text.
            for (Object obj : fragment.mFetchedData) {
                if (obj.getClass().equals(StaffMember.class)) {
                    StaffMember staffMember = (StaffMember) obj;
                    fragment.fragmentListItemList.add(new FragmentListItem(staffMember.getName(), mAssignedToStaff.contains(staffMember)));
                } else {
                    // Urgency rows show a colour instead of text, and the one matching the current
                    // code is checked.
                    if (position == 0) { // urgency
                        Integer urgencyColor = (Integer) obj;
                        fragment.fragmentListItemList.add(new FragmentListItem(urgencyColor, isSameUrgency(urgency, urgencyColor)));
                    } else if (position == 4) { // repeat
                        fragment.fragmentListItemList.add(new FragmentListItem(obj.toString(), repeatTextView.getText().equals(obj.toString())));
                    } else if (position == 6)
                        fragment.fragmentListItemList.add(new FragmentListItem(obj.toString(), displayInTextView.getText().equals(obj.toString())));
                }
            }
        }

        // The picker is placed over the whole content view under its tag; a list restored after
        // recreation is already attached.
        if(!isExistingFragment) {
            fragmentTransaction.replace(android.R.id.content, isList ? fragment : calendarFragment, isList ? DUTY_OPTIONS_FRAGMENT : CALENDAR_FRAGMENT);
            fragmentTransaction.commit();
        }

        // The Caldroid grid goes into the date picker's calendar_relative_view through the support
        // fragment manager, separate from the platform manager that holds the picker.
        if (fragment == null) {
            // date picker for start date, end date, or repeat until date
            calendarFragment.setDate(mSelectedDate);
            insertCalendar(null);
            androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.calendar_relative_view, mCaldroidFragment); // replace following R.id
            transaction.commit();
        }
    }

    /**
     * Parses a row's text back to a Date, and falls back to mSelectedDate when the text is empty
     * or cannot be parsed.
     */
    private Date convertSelectedDate(TextView field) {
        String text = field.getText().toString();
        Date date = mSelectedDate;
        // The text is passed to Constants.isNull to tell whether the row is blank.
        if (!Constants.isNull(text)) {
            try {
                date = Constants.dutyAddEditFormatter.parse(field.getText().toString());
            } catch (ParseException e) {
                Log.d(LOG_TAG, "Parse Exception: " + e);
            }
        }
        return date;
    }

    /**
     * Resolves a colour resource ID to a colour int.
     */
    private int customColor(int urgencyColor) {
        return ContextCompat.getColor(this, urgencyColor);
    }

    /**
     * The menu can be created after state is restored, so the items start hidden if a picker is
     * still showing.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_edit_duty, menu);
        mMenu = menu;
        // Also sets showingFragment again, to the same value it already had.
        toggleMenuItems(!showingFragment);
        return true;
    }

    /**
     * Save sends a request only when the subject is not empty; a new duty is saved and an existing
     * one is updated.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.save_duty:
                // A subject of zero length shows an alert instead of validating.
                if (subjectEditText.getText().length() > 0)
                    validateDuty(newDuty, !newDuty);
                else
                    showAlert(null, "Please enter a subject", this);
                break;
            case R.id.close_duty:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The response is handled in ProcessData, which fills mStaffMembers and then builds the detail
     * view; the sport comes from saved preferences.
     */
    private void fetchStaffMembers() {
        DutiesList reqList = new DutiesList(getApplicationContext(), this, "https://duties.example/MobileService.svc/GetStaffMembers");
        reqList.GetStaffMembers(getSavedPreferenceData("sportID"));
        reqList.execute();
    }

    /**
     * Checks the dates from the row texts and then optionally sends a save or update request; it
     * returns false only when a check fails.
     */
    private boolean validateDuty(boolean save, boolean update) {
        String dutyStartDate = startDateTextView.getText().toString(), dutyEndDate = endDateTextView.getText().toString(), repeatUntilDate = repeatUntilTextView.getText().toString();
        // Every date defaults to now, and any that come before a failed parse keep their parsed
        // value.
        Date sDate = Calendar.getInstance().getTime(), eDate = sDate, ruDate = sDate;
        try {
            sDate = Constants.dutyAddEditFormatter.parse(dutyStartDate);
            eDate = Constants.dutyAddEditFormatter.parse(dutyEndDate);
            ruDate = Constants.dutyAddEditFormatter.parse(repeatUntilDate);
        } catch (ParseException e) {
            Log.d(LOG_TAG, "Parse Exception: " + e);
        }

        // A start after its end is rejected, and the end row is put back to the date from when the
        // picker opened; an equal start and end pass.
        if (sDate.after(eDate)) {
            showAlert(null, "End date should be after the start date", this);
            if(previouslySelectedDate != null) {
                mSelectedDate = previouslySelectedDate;
                endDateTextView.setText(Constants.dutyAddEditFormatter.format(mSelectedDate));
            }
            return false;
        }
        // The until date is checked only for new repeating duties; it must not be before the start
        // or the end.
        if (newDuty && repeatOption > -1 && (ruDate.before(sDate) || ruDate.before(eDate))) {
            showAlert(null, "Until date/time should be after the duty date/time", this);
            if(previouslySelectedDate != null) {
                mSelectedDate = previouslySelectedDate;
                repeatUntilTextView.setText(Constants.dutyAddEditFormatter.format(mSelectedDate));
            }
            return false;
        }

        // A save sends every field, including the until date and the repeat code, with the dates
        // written in month/day/year form with meridian.
        if (save) {
            // save duty
            DutiesList reqList = new DutiesList(getApplicationContext(), this, "https://duties.example/MobileService.svc/SaveDuty");
            DutyPlayer player = players != null && players.size() == 1 ? players.get(0) : null; // only a single player is sent
            // The player is sent as type, a dash, then ID, or as an empty string when there is not
            // exactly one player.
            String duty_player = player != null ? player.getPlayerType() + "-" + player.getPlayerID() : "";
            dutyStartDate = Constants.monthDateYearMeridian.format(sDate);
            dutyEndDate = Constants.monthDateYearMeridian.format(eDate);
            repeatUntilDate = Constants.monthDateYearMeridian.format(ruDate);
            reqList.SaveDuty(getSavedPreferenceData("sportID"), dutyStartDate, dutyEndDate, repeatUntilDate, repeatOption, coachIDs, subjectEditText.getText().toString(), messageEditText.getText().toString(), urgency, dutyType, sendMail, duty_player);
            reqList.execute();
        } else if (update) {
            // update duty
            DutyPlayer player = players != null && players.size() == 1 ? players.get(0) : null; // only a single player is sent
            String duty_player = player != null ? player.getPlayerType() + "-" + player.getPlayerID() : "";
            DutiesList reqList = new DutiesList(getApplicationContext(), this, "https://duties.example/MobileService.svc/UpdateDuty");
            dutyStartDate = startDateTextView.getText().toString();
            dutyEndDate = endDateTextView.getText().toString();
            try {
                // If the row text cannot be parsed, the unconverted row text is sent as it is.
                dutyStartDate = Constants.monthDateYearMeridian.format(Constants.dutyAddEditFormatter.parse(dutyStartDate));
                dutyEndDate = Constants.monthDateYearMeridian.format(Constants.dutyAddEditFormatter.parse(dutyEndDate));
            } catch (ParseException e) {
                Log.d(LOG_TAG, "Parse Exception: " + e);
            }
            // An update sends an empty until date along with the existing duty ID and isComplete.
            reqList.UpdateDuty(getSavedPreferenceData("sportID"), dutyStartDate, dutyEndDate, "", repeatOption, dutyID, coachIDs, subjectEditText.getText().toString(), messageEditText.getText().toString(), urgency, dutyType, sendMail, isComplete, duty_player);
            reqList.execute();
        }
        // true tells confirmClicked that the picker may close.
        return true;
    }

    /**
     * A request object bound to one service endpoint; execute also starts ProcessData, whose
     * results are handled against this activity.
     */
    public class DutiesList extends GetDutiesData {
        public DutiesList(Context context, Context con, String url) {
            super(context, con, url);
        }

        /**
         * Runs the parent's execution and then a ProcessData task, whose onPostExecute receives
         * the JSON response.
         */
        @Override
        public void execute() {
            super.execute();
            new DutiesList.ProcessData().execute();
        }

        /**
         * Tells the two reply types apart by key: "Result" from a save or update, and "StaffList"
         * from the staff request.
         */
        public class ProcessData extends PostJsonData {
            @Override
            protected void onPostExecute(JSONObject json) {
                super.onPostExecute(json);

                if (json != null) {
                    if (json.has("Result")) {
                        try {
                            // Any first "result" value other than "0" counts as success, which
                            // closes the screen and shows a toast; a "0" leaves the form open
                            // without a message.
                            if (!json.getJSONArray("Result").getJSONObject(0).getString("result").equals("0")) {
                                // success
                                AddEditDutyActivity.this.onBackPressed();
                                Toast.makeText(AddEditDutyActivity.this.context, "Nice Save!", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Log.d(AddEditDutyActivity.this.LOG_TAG, "JSON Exception: " + e);
                        }
                    } else if (json.has("StaffList")) {
                        // Setting the list before setupDetailView is required, since both of its
                        // branches go through mStaffMembers.
                        mStaffMembers = getStaffMembers();
                        setupDetailView();
                        // Refills a list picker the system restored after recreation, now that the
                        // staff list and detail rows it reads exist.
                        if (showingFragment && getFragmentManager().findFragmentByTag(DUTY_OPTIONS_FRAGMENT) != null)
                            createFragment(null);
                    }
                }
            }
        }
    }
}
