/*
 * Runs a player search screen. On creation it requests the form's template fields for the saved
 * sport and the intent's TYPE. When the reply arrives, postCalling groups those fields into
 * sections and hands them to a SearchFragment. The send menu item validates the fragment's current
 * traits, and sendSearch packs the filled ones into a JSON array for a second request, whose reply
 * opens PlayersActivity with the results kept in the static mContact. Both requests run through
 * the inner SearchList, whose ProcessData callback routes each reply, and date fields open a
 * calendar overlay whose confirmed date is written back into the trait's Time1 or Time2.
 */
package com.altarex.present.activities;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.altarex.present.R;
import com.altarex.present.adapters.EditAdapter;
import com.altarex.present.adapters.SearchAdapter;
import com.altarex.present.adapters.SectionAdapter;
import com.altarex.present.fragment.SearchFragment;
import com.altarex.present.interfaces.CalendarShowAndClose;
import com.altarex.present.models.HighSchool;
import com.altarex.present.models.Player;
import com.altarex.present.models.PlayerTrait;
import com.altarex.present.models.Position;
import com.altarex.present.requests.GetSearchData;
import com.altarex.present.utils.Constants;
import com.altarex.present.utils.AltaRexCaldroidFragment;
import com.altarex.present.utils.Validations;
import com.heapanalytics.android.internal.HeapInternal;
import com.roomorama.caldroid.CaldroidListener;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements Serializable, CalendarShowAndClose {

    /**
     * Form type read from the intent's "TYPE" extra; it is passed to every request and to the
     * fragment, and the values "R", "A" and "O" are tested when sections are counted.
     */
    String mType;
    /**
     * Sport identifier read from saved preferences under "sportID" and sent with both the template
     * and the search request.
     */
    String mSportID;
    /**
     * Current request object; onCreate sets it for the template fetch, sendSearch replaces it for
     * the search, and postCalling asks it which of the two replied.
     */
    private SearchList mSearch;
    private Menu mMenu;
    private final String LOG_TAG = "SearchActivity";
    private final String CALENDAR_FRAGMENT = "CalendarFragment";

    private SharedPreferences sharedPref;

    private LinkedHashMap<String, ArrayList<PlayerTrait>> mTraits;

    /**
     * Map with "date" and "view" keys for the calendar cell highlighted last; it stays null until
     * setPreviousView is called.
     */
    private HashMap<String, Object> previousView;
    SearchFragment firstFragment;

    // Calendar Stuff...
    private Calendar mCalendar;
    /**
     * Date shown and chosen in the calendar; it carries the time merged in by addTimeToDate and is
     * formatted into the trait on confirm.
     */
    private Date mSelectedDate;
    private AltaRexCaldroidFragment mCaldroidFragment;
    PlayerTrait playerT;
    SearchAdapter.ViewHolder dateHolder;

    /**
     * Which end of a date range the open calendar edits: 0 writes Time1, any other value writes
     * Time2.
     */
    int typeOfDate;
    int trait;

    ArrayList<PlayerTrait> playerTraits;

    /**
     * Players from the last search response, assigned just before PlayersActivity starts; being
     * static, it is shared across instances and outlives this activity.
     */
    public static List<Player> mContact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // Clears any results left from an earlier search screen, since the list is static.
        mContact = new ArrayList<Player>();

        sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        mSportID = getSavedPreferenceData("sportID");
        mType = getIntent().getStringExtra("TYPE");
        setTitle("All Fields Search");
        playerTraits = new ArrayList<>();
        // After a rotation the entered traits come back under the same key that
        // onSaveInstanceState writes, so postCalling keeps them instead of rebuilding the list.
        if (savedInstanceState != null)
            playerTraits = (ArrayList<PlayerTrait>) savedInstanceState.getSerializable("Playertrait");
        // First request fetches the form's template fields; its reply reaches postCalling, which
        // builds the form.
        mSearch = new SearchList(getApplicationContext(), this,
                "https://mobile.example/MobileService.svc/GetSportTemplateFields", mSportID, mType);
        mSearch.execute();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);
        // Kept so hideOrShow can change the send item later; calls to hideOrShow before this point
        // would find no menu.
        mMenu = menu;

        return true;
    }

    /**
     * Saves the search fields so that if the user rotates the screen the field data isn't lost.
     */

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The key must match the one read in onCreate, or the entered values are lost on rotation.
        savedInstanceState.putSerializable("Playertrait", (Serializable) playerTraits);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Validates the entered search fields and, if they are all valid, sends the search
     * so that only the players who fulfill the criteria are returned.
     */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reports the menu click to the analytics library before the click is handled.
        HeapInternal.capture_android_app_Activity_onOptionsItemSelected(this, item);
        String error = "";
        boolean saved = true;

        int id = item.getItemId();

        // Until the form has arrived there is nothing to send.
        if (id == R.id.send_search && firstFragment != null) {
            // Takes the fragment's current traits; storing them in playerTraits also makes
            // onSaveInstanceState save the latest entries.
            playerTraits = firstFragment.getNewTraits();
            for (int i = 0; playerTraits.size() > i; i++) {
                PlayerTrait p = playerTraits.get(i);

                // For range fields, both ends are split on "/" and compared by the third part,
                // then the first, then the second. For example, parts 5,10,Y against 4,30,Y tie on
                // Y, and 5 > 4 marks the range invalid. A range with either end empty is not
                // checked.
                if (p.getFieldType().equals("X") || p.getFieldType().equals("A")){
                    if(!p.getTime1().equals("") && !p.getTime2().equals("")) {
                        String[] times1 = p.getTime1().split("/");
                        String[] times2 = p.getTime2().split("/");

                        if (Integer.parseInt(times1[2]) > Integer.parseInt(times2[2])){
                            error = "Please check and make your all dates are correct";
                            saved = false;
                        }else if (Integer.parseInt(times1[2]) == Integer.parseInt(times2[2])) {
                            if (Integer.parseInt(times1[0]) > Integer.parseInt(times2[0])) {
                                error = "Please check and make your all dates are correct";
                                saved = false;
                            } else if (Integer.parseInt(times1[0]) == Integer.parseInt(times2[0])) {
                                if (Integer.parseInt(times1[1]) > Integer.parseInt(times2[1])) {
                                    error = "Please check and make your all dates are correct";
                                    saved = false;
                                }
                            }
                        }
                    }
                }

                // Each validation code picks one validator, and only non-null answers are checked.
                // A failing trait overwrites error, so when several fields fail, only the last
                // message is shown, though saved stays false.
                if (p.getValidation().equals("E")) {
                    if (!Constants.isNull(p.getAnswer())) {
                        if (!Validations.validEmailAddress(p.getAnswer())) {
                            error = "Email is invalid ";
                            saved = false;
                        }
                    }
                } else if (p.getValidation().equals("A")) {
                    if (!Constants.isNull(p.getAnswer())) {
                        if (!Validations.validAlphanumeric(p.getAnswer())) {
                            error = "Alphanumeric Entry invalid ";
                            saved = false;
                        }
                    }
                } else if (p.getValidation().equals("D")) {
                    if (!Constants.isNull(p.getAnswer())) {
                        if (!Validations.validDate(p.getAnswer())) {
                            error = "Date Entry Invalid ";
                            saved = false;
                        }
                    }
                } else if (p.getValidation().equals("N")) {
                    if (!Constants.isNull(p.getAnswer())) {
                        if (!Validations.validNumber(p.getAnswer())) {
                            error = "Number Entry Invalid ";
                            saved = false;
                        }
                    }
                } else if (p.getValidation().equals("S")) {
                    if (!Constants.isNull(p.getAnswer())) {
                        if (!Validations.validString(p.getAnswer())) {
                            error = "Text Entry Invalid ";
                            saved = false;
                        }
                    }
                } else if (p.getValidation().equals("L")) {
                    if (!Constants.isNull(p.getAnswer())) {
                        if (!Validations.validUrl(p.getAnswer())) {
                            error = "Url Entry Invalid";
                            saved = false;
                        }
                    }
                } else if (p.getValidation().equals("R")) {
                    if (!Constants.isNull(p.getAnswer())) {
                        if (!Validations.validRichText(p.getAnswer())) {
                            error = "Rich Text Entry Invalid ";
                            saved = false;
                        }
                    }
                }
            }

            // Nothing is sent unless every trait passed; otherwise the alert shows the last error
            // found.
            if (saved) {
                sendSearch();
            } else {
                showAlert("", error, this);
            }
            // The click is consumed whether or not the search went out.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void hideOrShow(boolean hideShow) {
        // Shows or hides the send action; mMenu must already have been set by onCreateOptionsMenu.
        MenuItem item = mMenu.findItem(R.id.send_search);

        item.setVisible(hideShow);
    }

    /**
     * Builds a JSON array of the filled-in search criteria and sends it to the server.
     */

    public boolean sendSearch() {
        // Second request targets the players search; its reply goes through ProcessData to
        // postCalling, which then opens the results screen.
        mSearch = new SearchList(getApplicationContext(), this,
                "https://mobile.example/MobileService.svc/GetPlayers", mSportID, mType);
        List<PlayerTrait> traits = firstFragment.getNewTraits();
        try {
            JSONArray json = new JSONArray();

            // Only traits with an answer become JSON objects, each appended at index
            // json.length(). Every object has the same six keys, and the field type decides how
            // Answer is built.
            for (int i = 0; i < traits.size(); i++) {
                PlayerTrait p = traits.get(i);

                // Field type Z spans this trait and the following eight; join their answers into one json object.
                if (p.getFieldType().equals("Z")) {
                    // The pre-increments move i past the eight following traits, so the loop
                    // resumes after the group. If all nine answers are empty, the joined text is
                    // eight semicolons and the group is skipped.
                    String inputAnswer = p.getAnswer() + ";" + traits.get(++i).getAnswer()
                            + ";" + traits.get(++i).getAnswer() + ";" + traits.get(++i).getAnswer()
                            + ";" + traits.get(++i).getAnswer() + ";" + traits.get(++i).getAnswer()
                            + ";" + traits.get(++i).getAnswer() + ";" + traits.get(++i).getAnswer()
                            + ";" + traits.get(++i).getAnswer();

                    if (!inputAnswer.equals(";;;;;;;;")) {
                        JSONObject obj = new JSONObject();

                        obj.put("Answer", inputAnswer);
                        obj.put("AnswerText", p.getAnswer());
                        obj.put("ComparisonSign", "");
                        obj.put("FieldID", p.getField_id());
                        obj.put("FieldType", p.getFieldType());
                        obj.put("GeneralID", p.getGeneralID());
                        json.put(json.length(), obj);
                    }
                } else if (p.getFieldType().equals("C") || p.getFieldType().equals("R") || p.getFieldType().equals("D")) {
                    if (!p.getAnswer().equals("")) {
                        // Split on ", " so the names match the position names and the IDs can be looked up
                        String[] splitPositions = p.getAnswer().split(", ");
                        ArrayList<Position> temp = p.getPositions();
                        ArrayList<String> tempPositionNames = p.getPositionNames();
                        String userAnswer = "";

                        for (String split : splitPositions) {
                            int index = tempPositionNames.indexOf(split);
                            String positionID = temp.get(index).getID();
                            userAnswer += (userAnswer.length() > 0 ? "," : "") + positionID;
                        }

                        JSONObject obj = new JSONObject();

                        obj.put("Answer", userAnswer);
                        obj.put("AnswerText", p.getAnswer());
                        obj.put("ComparisonSign", "");
                        obj.put("FieldID", p.getField_id());
                        obj.put("FieldType", p.getFieldType());
                        obj.put("GeneralID", p.getGeneralID());
                        json.put(json.length(), obj);
                    }
                } else if (p.getFieldType().equals("H")) {
                    // Height is sent as feet, a dot, then inches, with an empty part replaced by
                    // 0. Feet "6" with no inches gives "6.0", and inches "2" with no feet gives
                    // "0.2".
                    if (!p.getFeet().equals("") || !p.getInches().equals("")) {
                        String height;
                        if (!p.getFeet().equals(""))
                            height = p.getFeet();
                        else
                            height = "0";
                        if (!p.getInches().equals(""))
                            height += "." + p.getInches();
                        else
                            height += ".0";
                        JSONObject obj = new JSONObject();
                        obj.put("Answer", height);
                        obj.put("AnswerText", p.getAnswer());
                        obj.put("ComparisonSign", p.getSign_set());
                        obj.put("FieldID", p.getField_id());
                        obj.put("FieldType", p.getFieldType());
                        obj.put("GeneralID", p.getGeneralID());
                        json.put(json.length(), obj);
                    }
                } else if (p.getFieldType().equals("X") || p.getFieldType().equals("A")) {
                    // Either end alone is enough to send a range; the missing end is left empty
                    // around the "-", as in "-" followed by Time2.
                    if (!p.getTime1().equals("") || !p.getTime2().equals("")) {
                        JSONObject obj = new JSONObject();

                        obj.put("Answer", p.getTime1() + "-" + p.getTime2());
                        obj.put("AnswerText", p.getTime1() + "-" + p.getTime2());
                        obj.put("ComparisonSign", "");
                        obj.put("FieldID", p.getField_id());
                        obj.put("FieldType", p.getFieldType());
                        obj.put("GeneralID", p.getGeneralID());
                        json.put(json.length(), obj);
                    }
                } else {
                    if (!p.getAnswer().equals("")) {
                        JSONObject obj = new JSONObject();

                        obj.put("Answer", p.getAnswer());
                        obj.put("AnswerText", p.getAnswer());
                        obj.put("ComparisonSign", p.getSign_set());
                        obj.put("FieldID", p.getField_id());
                        obj.put("FieldType", p.getFieldType());
                        obj.put("GeneralID", p.getGeneralID());
                        json.put(json.length(), obj);
                    }
                }
            }

            // The array of criteria goes to the request along with the sport and type before it
            // runs.
            mSearch.setSearch(mSportID, mType, json);
            mSearch.execute();
        } catch (JSONException e) {
            // A JSON failure is only logged; the request is then not executed.
            Log.e("Error with JSON", "exception here: " + e);
        }

        return true;
    }

    /**
     * Called by ProcessData when a reply carries no "Message" key. A non-search reply builds the
     * form, and a search reply opens PlayersActivity with the number found.
     */
    public void postCalling(int amountSearched) {
        if (!mSearch.ismSearched()) {
            boolean reset = false;

            // Resetting! Otherwise items in list will keep being added.
            if (playerTraits.size() <= 0) {
                playerTraits = new ArrayList<>();
                reset = true;
            }

            List<SectionAdapter.Section> sections = new ArrayList<>();
            int sectionNum = 0;

            // Template traits grouped by section name, in the LinkedHashMap's order, which fixes
            // the order of the headers.
            mTraits = mSearch.getAllTraits();

            for (Map.Entry<String, ArrayList<PlayerTrait>> entry : mTraits.entrySet()) {
                String entryName = entry.getKey();

                // "Priority Fields" adds no header and no traits to the form.
                if (!entryName.equals("Priority Fields")) {
                    // Each header records sectionNum, the running count of traits that came before
                    // it, so the adapter can place headers in the flat trait list.
                    sections.add(new SectionAdapter.Section(sectionNum, entryName, false));

                    // The "General" section counts one trait less than its size
                    sectionNum += entryName.equals("General") ? (mType.equals("R")
                            || mType.equals("A")
                            || mType.equals("O") ? entry.getValue().size() : entry.getValue().size()) - 1
                            : entry.getValue().size();
                    if (reset) {
                        for (PlayerTrait trait : mTraits.get(entryName)) {
                            if (mType.equals("R") || mType.equals("A")
                                    || mType.equals("O")) {
                                // "Profile Image" and "Last Email" are left out of the searchable
                                // fields for every form type.
                                if (!trait.getFieldName().equals("Profile Image") && !trait.getFieldName().equals("Last Email"))
                                    playerTraits.add(trait);
                            } else {
                                if (!trait.getFieldName().equals("Profile Image") && !trait.getFieldName().equals("Last Email"))
                                    playerTraits.add(trait);
                            }
                        }
                    }
                }
            }

            // The form is only built when the layout has the fragment container.
            if (findViewById(R.id.fragment_container) != null) {

                firstFragment = new SearchFragment();
                // Set the sections before the fragment's adapter is created so the headers show.
                firstFragment.setSections(sections);
                firstFragment.setmTraits(playerTraits);
                firstFragment.setmType(mSearch.getmType());
                firstFragment.setContext(this);

                // Add the fragment to the 'fragment_container' FrameLayout
                firstFragment.showFragment(true, R.id.fragment_container);
            }
        } else {
            Bundle extras = new Bundle();
            extras.putString("TYPE", mType);
            Intent intent = new Intent(SearchActivity.this, PlayersActivity.class).putExtras(extras);
            // Results are copied into the static list before the next screen starts.
            mContact = mSearch.getmContact();
            intent.putExtra("Searched", amountSearched);
            startActivity(intent);
        }
    }

    /*
        Section for methods involved with the calendar
     */

    @Override
    public void showCalendar(View view, SearchAdapter.ViewHolder dateHolder, int typeOfDate, PlayerTrait playerT) {
        // Records which trait, row holder and range end the calendar is for; parseSelectedDate
        // reads these three on confirm.
        this.typeOfDate = typeOfDate;
        this.playerT = playerT;
        this.dateHolder = dateHolder;

        createFragment(view);
    }


    /**
     * Builds a new calendar fragment and its listener each time it is called. mCalendar is
     * captured on the first call and serves as "today" from then on, and it also gives the default
     * selection.
     */
    private void insertCalendar(Bundle savedInstanceState) {

        // Setup caldroid fragment
        if (mCalendar == null)
            mCalendar = Calendar.getInstance();

        Calendar selected = Calendar.getInstance();

        if (mSelectedDate == null)
            mSelectedDate = mCalendar.getTime();

        selected.setTime(mSelectedDate);

        mCaldroidFragment = new AltaRexCaldroidFragment();

        if (savedInstanceState != null) {
            mCaldroidFragment.restoreStatesFromKey(savedInstanceState, "CALDROID_SAVED_STATE");

            createFragment(null);
        } else {
            Bundle args = new Bundle();
            args.putInt("themeResource", R.style.AltaRexCalendar);
            // Calendar.MONTH is zero-based, so 1 is added for the month argument.
            args.putInt("month", selected.get(Calendar.MONTH) + 1);
            args.putInt("year", selected.get(Calendar.YEAR));
            args.putBoolean("squareTextViewCell", false);
            args.putBoolean("enableClickOnDisabledDates", false);
            args.putString("minDate", "");

            mCaldroidFragment.setArguments(args);
        }

        CaldroidListener listener = new CaldroidListener() {

            @Override
            public void onSelectDate(Date date, View view) {
                // Holds the date selected before this tap, so its month can be compared with the
                // tapped date's month.
                Calendar previousDate = Calendar.getInstance();
                previousDate.setTime(mSelectedDate);

                // Get month before changing date
                int month = getSelectedMonth();

                // Change date and set time inside mSelectedDate
                mSelectedDate = date;
                // Merges the time from the CalendarFragment into the tapped date; mSelectedDate is
                // reparsed with that time.
                addTimeToDate();
                previousDate.setTime(mSelectedDate);

                // If date month is still the same as the current month displayed
                if (previousDate.get(Calendar.MONTH) == month) {
                    HashMap<String, Object> viewObject = new HashMap<String, Object>() {
                        {
                            put("date", Constants.monthDateYearFormatter.format(date));
                            put("view", view);
                        }
                    };

                    selectDate(viewObject);
                }

                mCaldroidFragment.refreshView();
            }

            @Override
            public void onChangeMonth(int month, int year) {
                // getSelectedMonth is zero-based, while the month passed in here is one-based,
                // hence the added 1.
                int selectedMonth = getSelectedMonth() + 1;

                int todaysMonth = mCalendar.get(Calendar.MONTH) + 1;
                int todaysDay = mCalendar.get(Calendar.DATE);
                int todaysYear = mCalendar.get(Calendar.YEAR);

                // If months don't match...
                if (selectedMonth != month) {
                    String monthToUpdate = month < 10 ? "0" + month : Integer.toString(month);
                    String dayToUpdate = todaysDay < 10 ? "0" + todaysDay : Integer.toString(todaysDay);

                    // if new month is same with today's month and same with today's year then day =
                    // todaysDay, else day = 01
                    // New months that aren't the current month will select day 01...
                    String day = month == todaysMonth && year == todaysYear ? dayToUpdate : "01";
                    String dateToParse = monthToUpdate + "/" + day + "/" + year;
                    try {
                        mSelectedDate = Constants.monthDateYearFormatter.parse(dateToParse);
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
     * Zero-based month of mSelectedDate; onSelectDate compares it against another zero-based
     * month.
     */
    private int getSelectedMonth() {
        Calendar date = Calendar.getInstance();
        date.setTime(mSelectedDate);
        return date.get(Calendar.MONTH);
    }

    public Date getSelectedDate() {
        return mSelectedDate;
    }

    /**
     * Removes the highlight from the previously highlighted cell if one is held, highlights the
     * new one, and remembers it for the next tap; previousView must be set before the first call.
     */
    public void selectDate(HashMap<String, Object> date) {
        // Toggle previous element if it's not null
        if (previousView.containsKey("view") && previousView.get("view") != null) {
            toggleDate(false, previousView);
        }

        toggleDate(true, date);
        previousView = date;
    }

    public void confirmClicked(View view) {
        // Reports the click to the analytics library, then writes the date into the trait before
        // removing the overlay.
        HeapInternal.capture_android_view_View_xml_onClick(this, view, "confirmClicked");
        parseSelectedDate();
        closeFragment();
    }

    /**
     * Formats mSelectedDate once into the row holder and into Time1 or Time2 according to
     * typeOfDate, then has the fragment's adapter redraw that holder; the same formatted text is
     * returned.
     */
    private String parseSelectedDate() {
        dateHolder.date = Constants.monthDateYearFormatter.format(mSelectedDate);

        if (typeOfDate == 0) {
            playerT.setTime1(Constants.monthDateYearFormatter.format(mSelectedDate));
        } else {
            playerT.setTime2(Constants.monthDateYearFormatter.format(mSelectedDate));
        }

        firstFragment.getAdapter().setTimeForHolder(dateHolder, typeOfDate);

        return Constants.monthDateYearFormatter.format(mSelectedDate);
    }

    /**
     * Removes the overlay added by createFragment, found by the same tag.
     */
    private void closeFragment() {
        FragmentManager fm = getFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();

        // Remove calendar fragment.
        ft.remove(fm.findFragmentByTag(CALENDAR_FRAGMENT));

        ft.commit();
    }

    public void setPreviousView(HashMap<String, Object> previousView) {
        this.previousView = previousView;
    }

    /**
     * Selected cells get white text and underline and a visible circle. Otherwise the circle is
     * hidden, and the colour is orange when the cell's "date" string equals today's date formatted
     * the same way, or black if not.
     */
    public void toggleDate(boolean selected, HashMap<String, Object> dateObject) {
        // Obtain resources
        View layout = (View) dateObject.get("view");

        Calendar today = Calendar.getInstance();
        String todaysDate = Constants.monthDateYearFormatter.format(today.getTime());

        boolean isToday = dateObject.get("date").equals(todaysDate);

        // Set color for xml based on information passed
        // If selected make color white,
        // else if isToday set color orange,
        // else color is black.
        int color = getResources().getColor(selected ? R.color.white : (isToday ? R.color.orange : R.color.black));

        ImageView orangeCircle = (ImageView) layout.findViewById(R.id.orange_circle);
        orangeCircle.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);

        TextView textView = (TextView) layout.findViewById(R.id.dateTextView);
        textView.setTextColor(color);

        View underline = layout.findViewById(R.id.dateUnderline);
        underline.setBackgroundColor(color);
    }

    /**
     * Joins the formatted date with the time held by the fragment under the calendar tag and
     * parses both with the combined formatter. If parsing fails, mSelectedDate keeps the date
     * without that time.
     */
    private void addTimeToDate() {
        CalendarFragment frag = (CalendarFragment) getFragmentManager().findFragmentByTag(CALENDAR_FRAGMENT);
        String dateText = Constants.monthDateYearFormatter.format(mSelectedDate);
        String parseString = dateText + " " + frag.getSelectedTime();
        try {
            mSelectedDate = Constants.calendarFragmentFormatter.parse(parseString);
        } catch (ParseException e) {
            Log.d(LOG_TAG, "Parse Exception: " + e);
        }
    }

    /**
     * Puts a CalendarFragment over the whole content area under the calendar tag, presets its date
     * and turns off the hour and minute entry. A newly built calendar grid then goes into
     * calendar_relative_view through the support fragment manager.
     */
    public void createFragment(View v) {
        HeapInternal.capture_android_view_View_xml_onClick(this, v, "createFragment");
        FragmentManager fm = getFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();
        // Create a new Fragment to be placed in the activity layout
        CalendarFragment cf = new CalendarFragment();

        // Place the calendar fragment over the activity content
        ft.replace(android.R.id.content, cf, CALENDAR_FRAGMENT);
        ft.commit();

        // Disable the time entry for hour and minute
        cf.setDate(mSelectedDate);
        cf.setTimerOff(true);

        // A null state always takes the branch that sets fresh arguments, so the grid opens on the
        // month of mSelectedDate.
        insertCalendar(null);

        final androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.calendar_relative_view, mCaldroidFragment);
        transaction.commit();
    }

    /**
     * Reports the click to the analytics library, closes any keyboard opened from the number
     * field, and closes the overlay without changing the trait.
     */
    public void cancelClicked(View view) {
        HeapInternal.capture_android_view_View_xml_onClick(this, view, "cancelClicked");
        // Hide the keyboard if you click done. Also hide on cancel
        if (view != null) {
            // Expects the button's grandparent to be the RelativeLayout that holds
            // other_number_edit_text.
            RelativeLayout ll = (RelativeLayout) view.getParent().getParent();
            EditText editText = (EditText) ll.findViewById(R.id.other_number_edit_text);

            if (editText != null)
                hideKeyboard(editText);
        }

        closeFragment();
    }

    /**
     * Request wrapper that uses this activity as its context, so replies can reach postCalling and
     * show toasts.
     */
    public class SearchList extends GetSearchData implements Serializable {

        public SearchList(Context context, Context activity, String url, String sportID, String mType) {
            super(context, activity, url, sportID, mType);
        }

        @Override
        public void execute() {
            // Runs the parent's setup and then starts ProcessData, which posts the request and
            // handles the reply.
            super.execute();
            new ProcessData().execute();
        }

        public class ProcessData extends PostJsonData {
            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);

                // Read before the reply is checked; it is passed on only in the postCalling
                // branch.
                int amountSearched = getTotalPlayers();

                // A "Message" key means the server sent a message. It is shown as a toast, and
                // neither the form nor the results screen follows; nor do they without a reply.
                if (jsonObject == null) {
                    return;
                } else if (jsonObject.has("Message")) {
                    try {
                        Toast.makeText(SearchActivity.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    postCalling(amountSearched);
                }
            }
        }
    }

    /*******************END CALENDAR SPACE*****************************/

    @Override
    public void getSchoolNames(String s, EditAdapter.ViewHolder schoolView, int i) {

    }

    /**
     * Has no effect in this activity.
     */
    @Override
    public void changeEdit() {

    }

    /**
     * Has no effect in this activity.
     */
    @Override
    public void fillIn(PlayerTrait trait, HighSchool school, boolean school1) {

    }

    /**
     * Converts a density-independent size to pixels for this activity's screen.
     */
    @Override
    public int pixelConvert(int constant) {
        return Constants.densityPixelsToPixels(this, constant);
    }

    /**
     * Has no effect here; only the SearchAdapter overload opens the calendar.
     */
    @Override
    public void showCalendar(View view, EditAdapter.ViewHolder dates, PlayerTrait playerT) {

    }

}
