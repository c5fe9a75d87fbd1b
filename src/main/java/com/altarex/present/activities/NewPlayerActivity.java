/*
 * Builds a form for a new player record of the type given in the TYPE extra, fills it from a
 * fetched field template, and posts the answers as JSON when the user saves. onCreate starts the
 * template request. Its reply calls postCalling, which groups the traits into sections and hands
 * them to an EditFragment. After a save, the created flag makes that same callback open the player
 * list instead. The save menu item validates every trait before savePlayer converts them, a
 * calendar overlay edits date traits, and a school search copies a school's address fields into
 * the form.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.altarex.present.R;
import com.altarex.present.adapters.EditAdapter;
import com.altarex.present.adapters.SearchAdapter;
import com.altarex.present.adapters.SectionAdapter;
import com.altarex.present.fragment.EditFragment;
import com.altarex.present.interfaces.CalendarShowAndClose;
import com.altarex.present.models.HighSchool;
import com.altarex.present.models.PlayerTrait;
import com.altarex.present.models.Position;
import com.altarex.present.requests.GetHighSchoolData;
import com.altarex.present.requests.GetPlayerListingData;
import com.altarex.present.utils.Constants;
import com.altarex.present.utils.AltaRexCaldroidFragment;
import com.altarex.present.utils.Validations;
import com.roomorama.caldroid.CaldroidListener;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.TransformerUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The overridden methods other than the lifecycle and menu ones are callbacks that the form
 * reaches through CalendarShowAndClose or the base activity. Most of them act on the rows and
 * traits held by firstFragment.
 */
public class NewPlayerActivity extends BaseActivity implements CalendarShowAndClose {
    /**
     * One request field serves two jobs. onCreate sets it to the template fetch, and savePlayer
     * replaces it with the save request. postCalling reads the fetched traits from whichever
     * instance is current.
     */
    private NewPlayer mContact;
    private Menu mMenu;
    /**
     * Starts as a bare fragment. postCalling replaces it with the one that holds the form, and the
     * save, calendar and school callbacks all reach the form through this field.
     */
    EditFragment firstFragment = new EditFragment();
    private SharedPreferences sharedPref;
    String mSportID;
    String mType;
    /**
     * Stays false until savePlayer posts. postCalling and the reply handler use it to tell a
     * template reply from a save reply.
     */
    boolean created = false;
    /**
     * The latest school search. Each call to getSchoolNames replaces it, and dataFetched reads the
     * results from it.
     */
    HighSchoolList mHigh;
    Context context;
    // For Calendar Fragment
    private Date mSelectedDate;
    private Calendar mCalendar;
    private AltaRexCaldroidFragment mCaldroidFragment;
    /**
     * Holds the keys "date" and "view" for the calendar cell highlighted last. selectDate
     * dereferences it, so setPreviousView must run before the first date is tapped.
     */
    private HashMap<String, Object> previousView;
    /**
     * A LinkedHashMap keeps the sections in the order they were fetched. The start offsets
     * computed in postCalling depend on that order.
     */
    private LinkedHashMap<String, ArrayList<PlayerTrait>> mTraits;
    /**
     * The flat list of form traits. It is saved across recreation, and on save it is refilled from
     * the fragment's current answers.
     */
    ArrayList<PlayerTrait> playerTraits;

    int year;
    int month;
    int day;
    /**
     * The trait being edited by the calendar. showCalendar sets it and parseSelectedDate writes
     * the chosen date into it.
     */
    PlayerTrait playerT;
    /**
     * The row that displays that trait's date. It is refreshed through the adapter when a date is
     * confirmed.
     */
    EditAdapter.ViewHolder dateHolder;
    /**
     * The row that started the current school search. dataFetched passes it back to the adapter
     * with the results.
     */
    EditAdapter.ViewHolder viewHolder;

    /**
     * The index handed to getSchoolNames, returned to the adapter alongside viewHolder.
     */
    int trait;

    private final String LOG_TAG = "NewPlayerActivity";
    /**
     * The tag under which CalendarFragment is added, looked up and removed.
     */
    private final String CALENDAR_FRAGMENT = "CalendarFragment";
    ArrayList<HighSchool> highSchools = new ArrayList<HighSchool>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_contact);
        context = this;
        sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // getSavedPreferenceData comes from the base activity. Both the template and the save
        // requests are sent for this sport.
        mSportID = getSavedPreferenceData("sportID"); // Sport ID preference of current user
        created = false;
        Intent screen = getIntent();


        mType = screen.getStringExtra("TYPE");
        // A switch on a String throws NullPointerException when the extra is missing. Any code
        // other than these four leaves the default title.
        switch (mType) {
            case "C":
                setTitle("New Contact");
                break;
            case "O":
                setTitle("New Roster");
                break;
            case "A":
                setTitle("New Alumni");
                break;
            case "R":
                setTitle("New Recruit");
                break;
        }

        playerTraits = new ArrayList<>();
        // A non-empty restored list makes postCalling keep these traits instead of rebuilding them
        // from the template, so answers survive recreation.
        if (savedInstanceState != null){
            playerTraits = (ArrayList) savedInstanceState.getSerializable("Playertrait");
        }

        // The reply arrives in NewPlayer.ProcessData.onPostExecute. Because created is false at
        // that point, the reply builds the form.
        mContact = new NewPlayer(getApplicationContext(), this,
                "https://service.example/Mobile/MobileService.svc/GetSportTemplateFields", mSportID, mType);
        mContact.execute();
    }

    // Get the menu with its items
    @Override
    public boolean onCreateOptionsMenu (Menu menu){
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_new_contact, menu);
        // Kept so that hideOrShow can toggle the save and cancel items. hideOrShow needs this
        // field set before it is called.
        mMenu = menu;
        return true;
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // putSerializable needs every element of the list to be serializable when the state is
        // written. onCreate casts the value back to an ArrayList.
        savedInstanceState.putSerializable("Playertrait", playerTraits);
        super.onSaveInstanceState(savedInstanceState);
    }


    // Check which menu item has been picked
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.save_player) {
            // Each failing check overwrites this message. With several failures, only the message
            // from the last failing check in list order is shown.
            String toast = "";
            boolean save = true;

            // The fragment's current answers are checked here. savePlayer reads them again before
            // converting them.
            playerTraits = firstFragment.getNewTraits();
            for (int i = 0; playerTraits.size() > i; i++) {
                boolean invalid = false;
                PlayerTrait trait = playerTraits.get(i);
                // An empty answer on either of these two GeneralIDs blocks the save, even when the
                // validation switch below accepts it.
                if ((trait.getGeneralID().equals("-1") || trait.getGeneralID().equals("-2"))
                        && trait.getAnswer().equals("")) {
                    save = false;
                    invalid = true;
                    toast = "Please set a first and last name";
                }
                // Each check is skipped when Constants.isNull reports the answer as absent, so a
                // blank optional field passes its check.
                switch (trait.getValidation()) {
                    case "E":
                        if (!Constants.isNull(trait.getAnswer()) && !Validations.validEmailAddress(trait.getAnswer())) {
                            toast = "Email is invalid ";
                            invalid = true;
                        }
                        break;
                    case "A":
                        if (!Constants.isNull(trait.getAnswer()) && !Validations.validAlphanumeric(trait.getAnswer())) {
                            toast = "Alphanumeric Entry invalid ";
                            invalid = true;
                        }
                        break;
                    case "D":
                        if (!Constants.isNull(trait.getAnswer()) && !Validations.validDate(trait.getAnswer())) {
                            toast = "Date Entry Invalid ";
                            invalid = true;
                        }
                        break;
                    case "N":
                        if (!Constants.isNull(trait.getAnswer())) {
                            // This GeneralID must be exactly four characters long. For example,
                            // "1234" passes the length test and "123" fails it. Every "N" answer
                            // still goes through validNumber below.
                            if (trait.getGeneralID().equals("-12")) {
                                if (trait.getAnswer().length() != 4) {
                                    toast = "Grad Year Invalid ";
                                    invalid = true;
                                }
                            } else if (trait.getGeneralID().equals("-9")) {
                                // The two phone GeneralIDs both use validPhoneNumber and differ
                                // only in their message.
                                if (!Validations.validPhoneNumber(trait.getAnswer())) {
                                    toast = "Contact Number Entry Invalid ";
                                    invalid = true;
                                }
                            } else if (trait.getGeneralID().equals("-10")) {
                                if (!Validations.validPhoneNumber(trait.getAnswer())) {
                                    toast = "Cell Phone Number Entry Invalid ";
                                    invalid = true;
                                }
                            }
                            // This check applies to every "N" answer, including the phone and
                            // length cases above. A failure here overwrites their message, so an
                            // entry failing both shows "Number Entry Invalid ".
                            if (!Validations.validNumber(trait.getAnswer())) {
                                toast = "Number Entry Invalid ";
                                invalid = true;
                            }
                        }
                        break;
                    case "S":
                        if (!Constants.isNull(trait.getAnswer()) && !Validations.validString(trait.getAnswer())) {
                            toast = "Text Entry Invalid ";
                            invalid = true;
                        }
                        break;
                    // This branch runs only when the validation code is none of E, A, D, N or S.
                    // Codes other than L and R pass unchecked, unless the field type is "L".
                    default:
                        // a link field type is checked as a url whatever its validation
                        if (trait.getValidation().equals("L") || trait.getFieldType().equals("L")) {
                            if (!Constants.isNull(trait.getAnswer()) && !Validations.validUrl(trait.getAnswer())) {
                                toast = "Url Entry Invalid";
                                invalid = true;
                            }
                        } else if (trait.getValidation().equals("R")) {
                            if (!Constants.isNull(trait.getAnswer()) && !Validations.validRichText(trait.getAnswer())) {
                                toast = "Rich Text Entry Invalid ";
                                invalid = true;
                            }
                        }
                        break;
                }
                // invalid is set to true when a check fails, so true here blocks the save.
                if (invalid) {
                    save = false;
                }
            }
            // The save runs only when no trait set invalid and both required names are filled.
            // Otherwise a single alert with an empty title shows the last message.
            if (save) {
                savePlayer();
            } else {
                showAlert("", toast, this);
            }
            return true;
        } else if (id == R.id.cancel_player){
            // Cancel returns to the player list of the same type. FLAG_ACTIVITY_CLEAR_TOP finishes
            // the activities that sit above an existing PlayersActivity in the task instead of
            // stacking a new one.
            Bundle bundle = new Bundle();
            bundle.putString("TYPE", mType);
            Intent playersScreen = new Intent(this, PlayersActivity.class).putExtras(bundle);
            playersScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(playersScreen);
        }

        // The save branch returns true itself. The cancel branch falls through to here after
        // starting the list screen.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Calls the public no-argument method named by getter on each element through reflection and
     * collects the results. For example, a list of PlayerTrait with "getAnswer" yields their
     * answers, in list order.
     */
    public Collection resultsForGetter(ArrayList list, String getter) {
        return CollectionUtils.collect(list, TransformerUtils.invokerTransformer(getter));
    }

    //on Pressing save button, pull all info
    public void savePlayer(){
        // Post request that saves the player
        mContact = new NewPlayer(getApplicationContext(), this,
                "https://service.example/Mobile/MobileService.svc/SavePlayer", mSportID, mType);
        // call methods to get input
        JSONArray player = new JSONArray();

        // The answers are read from the fragment again so that edits made after validation are the
        // ones sent.
        playerTraits =  firstFragment.getNewTraits();
        PlayerTrait trait;
        String fieldType;

        // Receives one object per answer, each with Answer, FieldID, FieldType and GeneralID. For
        // a "Z" group, one object stands for nine traits.
        JSONArray jsonArray = new JSONArray();

        try {

            for (int i = 0; playerTraits.size() > i; i++) {
                trait = playerTraits.get(i);
                fieldType = trait.getFieldType();
                // The group needs eight traits after this one; fewer throw
                // IndexOutOfBoundsException. Adding 8 together with the loop's own increment steps
                // past the eight part traits, so none of them is sent on its own.
                if (fieldType.equals("Z")){
                    // this trait and the eight following ones form a single answer
                    String answer = trait.getAnswer() + ";" + playerTraits.get(i+1).getAnswer() + ";" +
                            playerTraits.get(i+2).getAnswer() + ";" + playerTraits.get(i+3).getAnswer() + ";" +
                            playerTraits.get(i+4).getAnswer() + ";" + playerTraits.get(i+5).getAnswer() + ";" +
                            playerTraits.get(i+6).getAnswer() + ";" + playerTraits.get(i+7).getAnswer() + ";" +
                            playerTraits.get(i+8).getAnswer();
                    JSONObject jsonobject = new JSONObject();
                    jsonobject.put("Answer", answer);
                    jsonobject.put("FieldID", trait.getField_id());
                    jsonobject.put("FieldType", trait.getFieldType());
                    jsonobject.put("GeneralID", trait.getGeneralID());
                    // put at index length() appends the object to the end of the array.
                    jsonArray.put(jsonArray.length(), jsonobject);
                    i += 8;
                }
                else if(fieldType.equals("C") || fieldType.equals("R") || fieldType.equals("D")) {
                    if (!trait.getAnswer().equals("") && !trait.getAnswer().equals(null)) {

                        String answer = "";
                        ArrayList<Position> positions;
                        ArrayList<String> positionNames;

                        // For example, "QB, WR" splits into "QB" and " WR". trim removes the
                        // space, each name's index in positionNames selects the Position at the
                        // same index, and the IDs are joined as "id1,id2". A name that is not in
                        // positionNames gives index -1, and get then throws.
                        List<String> additional = new ArrayList<>(Arrays.asList(trait.getAnswer().split(",")));

                        positions = trait.getPositions();
                        positionNames = trait.getPositionNames();


                        for (String x : additional) {
                            int position = positionNames.indexOf(x.trim());
                            // The comma test uses the first index of the name in the list. A comma
                            // follows the ID when that index is before the last slot.
                            int after = additional.indexOf(x);
                            String ID = positions.get(position).getID();
                            answer += ID;
                            if (after < additional.size()-1) {
                                answer += ",";
                            }
                        }
                        JSONObject jsonobject = new JSONObject();
                        jsonobject.put("Answer", answer);
                        jsonobject.put("FieldID", trait.getField_id());
                        jsonobject.put("FieldType", trait.getFieldType());
                        jsonobject.put("GeneralID", trait.getGeneralID());
                        jsonArray.put(jsonArray.length(), jsonobject);
                    } else {
                        // An empty answer is sent unchanged, without any ID lookup.
                        JSONObject jsonobject = new JSONObject();
                        jsonobject.put("Answer", trait.getAnswer());
                        jsonobject.put("FieldID", trait.getField_id());
                        jsonobject.put("FieldType", trait.getFieldType());
                        jsonobject.put("GeneralID", trait.getGeneralID());
                        jsonArray.put(jsonArray.length(), jsonobject);
                    }                    }
                else if(fieldType.equals("H")){
                    String answer = "";
                    if (!trait.getFeet().equals(""))
                        answer = trait.getFeet();
                    else
                        answer = "0";
                    if (!trait.getInches().equals(""))
                        answer += "." +trait.getInches();
                    else
                        answer += ".0";
                    JSONObject jsonobject = new JSONObject();
                    jsonobject.put("Answer", answer);
                    jsonobject.put("FieldID", trait.getField_id());
                    jsonobject.put("FieldType", trait.getFieldType());
                    jsonobject.put("GeneralID", trait.getGeneralID());
                    jsonArray.put(jsonArray.length(), jsonobject);
                }else {
                        // Every other field type sends its answer text unchanged.
                        JSONObject jsonobject = new JSONObject();
                        jsonobject.put("Answer", trait.getAnswer());
                        jsonobject.put("FieldID", trait.getField_id());
                        jsonobject.put("FieldType", trait.getFieldType());
                        jsonobject.put("GeneralID", trait.getGeneralID());
                        jsonArray.put(jsonArray.length(), jsonobject);
                    }


            }
        } catch (JSONException e) {

        }
        // The sport, the type and the converted answers are handed to the save request. The
        // request object was created above, before the conversion.
        mContact.setData(mSportID, mType,jsonArray);


        // The reply is handled in NewPlayer.ProcessData.onPostExecute.
        mContact.execute();
        // Once created is true, a reply that carries "Result" makes postCalling open the player
        // list instead of rebuilding the form.
        created = true;


    }

    public void postCalling() {
        // After a save, the list screen opens for the same type. Unlike cancel, no CLEAR_TOP flag
        // is set here.
        if(created) {
            Bundle bundle = new Bundle();
            bundle.putString("TYPE", mType);
            Intent playersScreen = new Intent(this, PlayersActivity.class).putExtras(bundle);
            startActivity(playersScreen);
        }else{


            // The template's traits are copied only when nothing was restored. Otherwise the
            // restored traits stay, and only the section headers are rebuilt.
            boolean clear = false;
            if (playerTraits.size() <= 0) {
                clear = true;
                playerTraits = new ArrayList<>();
            }

            List<SectionAdapter.Section> sections1 = new ArrayList<SectionAdapter.Section>();


            // Gets all traits organized into sections
            mTraits = mContact.getAllTraits();
            Iterator it = mTraits.entrySet().iterator();
            // i is the start offset of each section in the flat list, which counts only the traits
            // kept below.
            int i = 0;
            while (it.hasNext()) {
                Map.Entry pairs = (Map.Entry)it.next();
                String entry = (String)pairs.getKey();
                // The "Priority Fields" section gets no header, and its traits are never added to
                // the form.
                if(!entry.equals("Priority Fields") ) {
                    sections1.add(new SectionAdapter.Section(i, entry, false));
                    // The offset shrinks by the number of names the filter below drops: four for
                    // R, A and O, and two for any other type. For example, a General section of 10
                    // traits in a recruit form moves the next header by 6.
                    if (entry.equals("General") ){
                        if (mType.equals("R") || mType.equals("A") || mType.equals("O")) {
                            i += ((ArrayList) pairs.getValue()).size() - 4;
                        } else {
                            i += ((ArrayList) pairs.getValue()).size() - 2;
                        }
                    } else {
                        i += ((ArrayList) pairs.getValue()).size();
                    }
                    //remove last contact and last email because they dont belong in new player

                    if(clear) {
                        // The filter runs on the traits of every section, not only General.
                        for (PlayerTrait playerTrait : mTraits.get(entry)) {


                            // Types other than R, A and O drop two field names. Those three types
                            // also drop "Created By" and "Registration Date".
                            if (!mType.equals("R") && !mType.equals("A") && !mType.equals("O")) {
                                if (!playerTrait.getFieldName().equals("Last Contact Date") &&
                                        !playerTrait.getFieldName().equals("Last Email")) {
                                    playerTraits.add(playerTrait);
                                }
                            } else {
                                if (!playerTrait.getFieldName().equals("Created By") &&
                                        !playerTrait.getFieldName().equals("Registration Date") &&
                                        !playerTrait.getFieldName().equals("Last Contact Date") &&
                                        !playerTrait.getFieldName().equals("Last Email")) {
                                    playerTraits.add(playerTrait);
                                }
                            }
                        }
                    }

                }
            }

            // Only set up the fragment when its container exists
            if (findViewById(R.id.fragment_container) != null) {
                // Create the fragment with the sections and their corresponding traits
                firstFragment = new EditFragment();

                // The sections carry the offsets computed above, and the traits are the filtered
                // or restored list. A fresh fragment receives both before it is shown in the
                // container.
                firstFragment.setSections(sections1);
                firstFragment.setmTraits(playerTraits);
                firstFragment.setmContext(this);
                firstFragment.showFragment(true, R.id.fragment_container);
            }

        }
    }

    @Override
    public void getSchoolNames(String high, EditAdapter.ViewHolder viewH, int i) {
        // Stored so that dataFetched can give the results back to the row that asked. A newer
        // search overwrites these values and mHigh.
        trait = i;
        viewHolder = viewH;
        mHigh = new HighSchoolList(getApplicationContext(), this,
                "https://service.example/Mobile/MobileService.svc/GetSchool", high);
        mHigh.execute();
    }

    /**
     * Called when a school search reply arrives. It reads the results from mHigh, which holds the
     * latest search started.
     */
    public void dataFetched(){
        highSchools = mHigh.getHighSchools();
        firstFragment.getAdapter().passHighSchools(highSchools, viewHolder,trait, this);
    }

    @Override
    public void showCalendar(View view, EditAdapter.ViewHolder viewHolder, PlayerTrait playerTrait) {
        // Remembered so that confirming a date writes to this trait and refreshes this row.
        playerT = playerTrait;
        dateHolder = viewHolder;
        createFragment(view);

    }

    @Override
    public void hideOrShow(boolean hide) {
        // true makes the save and cancel items visible, and false hides them. mMenu must already
        // be set.
        mMenu.findItem(R.id.save_player).setVisible(hide);
        mMenu.findItem(R.id.cancel_player).setVisible(hide);

    }

    /**
     * createFragment passes null, which takes the branch that builds arguments. The restore branch
     * calls createFragment, which calls this method again with null and replaces
     * mCaldroidFragment.
     */
    private void insertCalendar(Bundle savedInstanceState) {
        // mCalendar is created once and holds the current date. The month-paging logic below
        // compares against it.
        if (mCalendar == null) {
            mCalendar = Calendar.getInstance();

        }
        Calendar calendar = Calendar.getInstance();
        // With no earlier choice, the calendar opens on the current date.
        if (mSelectedDate == null) {
            mSelectedDate = mCalendar.getTime();
        }
        calendar.setTime(mSelectedDate);

        mCaldroidFragment = new AltaRexCaldroidFragment();
        // Setup arguments
        if (savedInstanceState != null) {
            mCaldroidFragment.restoreStatesFromKey(savedInstanceState,
                    "CALDROID_SAVED_STATE");
            createFragment(null);
        } else {
            Bundle args = new Bundle();
            args.putInt("themeResource", R.style.AltaRexCalendar);
            // Calendar.MONTH counts from 0 while Caldroid's "month" argument counts from 1. For
            // example, the value 2 becomes 3.
            args.putInt("month", calendar.get(Calendar.MONTH) + 1);
            args.putInt("year", calendar.get(Calendar.YEAR));
            args.putBoolean("squareTextViewCell", false);

            args.putBoolean("enableClickOnDisabledDates", false);
            args.putString("minDate", "");

            mCaldroidFragment.setArguments(args);
        }

        // Setup listener
        final CaldroidListener listener = new CaldroidListener() {

            @Override
            public void onSelectDate(Date date, View view) {
                // update mSelectedDate and only change views if on the same month
                Calendar prevDate = Calendar.getInstance();
                // The previous month is read before mSelectedDate is replaced, so it can be
                // compared with the newly tapped date.
                prevDate.setTime(mSelectedDate);
                int prevMonth = getSelectedMonth();
                mSelectedDate = date;

                // Adds the time chosen in CalendarFragment to the tapped day.
                addTimeToDate();

                // prevDate is reused to hold the new date. A tap that stays in the same month
                // highlights the cell, and a tap into another month only refreshes the view.
                prevDate.setTime(mSelectedDate);
                if (prevDate.get(Calendar.MONTH) == prevMonth) {
                    // set previous view back to normal
                    /* just filling up map for generic method */

                    final HashMap<String, Object> curDate = new HashMap<String, Object>() {{
                        put("date", Constants.monthDateYearFormatter.format(date));
                        put("view", view);
                    }};
                    selectDate(curDate);
                }
                mCaldroidFragment.refreshView();
            }


            @Override
            public void onChangeMonth(int month, int year) {
                // Both dispMonth and Caldroid's month count from 1. Nothing changes when the
                // displayed month already matches the selected date.
                int dispMonth = getSelectedMonth() + 1;
                int realMonth = mCalendar.get(Calendar.MONTH) + 1;
                int curDay = mCalendar.get(Calendar.DAY_OF_MONTH);
                int curYear = mCalendar.get(Calendar.YEAR);
                if (dispMonth != month) {
                    // Pads to two digits. For example, 7 becomes "07" and 11 stays "11".
                    String newMonth = (month < 10) ? ("0" + month) : (Integer.toString(month));
                    // dont set the date after a different actual month
                    String newDay = (curDay < 10) ? ("0" + curDay) : (Integer.toString(curDay));
                    // Paging to the real current month and year selects today's day, and any other
                    // month selects day "01". For example, if today is day 15 of month 5, paging
                    // to month 6 gives "06/01/" plus the year, and paging back gives "05/15/" plus
                    // the year.
                    newDay = (month == realMonth && year == curYear) ? newDay : "01";
                    String newDateString =  newMonth + "/" + newDay + "/" + year;

                    try {
                        // The rebuilt string holds no time, so the selected time of day is reset.
                        // On a parse failure the old date is kept and only a log line is written.
                        mSelectedDate = Constants.monthDateYearFormatter.parse(newDateString);
                    } catch (ParseException e) {
                        Log.d(LOG_TAG, "Parse Exception: " + e);
                    }
                }
            }

        };
        mCaldroidFragment.setCaldroidListener(listener);
    }


    /**
     * Returns the month of mSelectedDate, counted from 0.
     */
    private int getSelectedMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(mSelectedDate);
        return calendar.get(Calendar.MONTH);
    }

    public Date getSelectedDate() {
        return mSelectedDate;
    }

    /**
     * Removes the highlight from the previously chosen cell before marking the new one, so only
     * one cell stays highlighted.
     */
    public void selectDate(HashMap<String, Object> curDate) {
        // check for previous set so only catches for current fragment session
        if(previousView.containsKey("view") && previousView.get("view") != null) {
            // color the previous date
            toggleDate(false, previousView);
        }
        // color the current date
        toggleDate(true, curDate);
        // The current cell becomes the one that the next selection un-highlights.
        previousView = curDate;
    }

    public void confirmClicked(View view){
      //gets the date selected on calendar and sets it to the correct trait.
        parseSelectedDate();
        // parseSelectedDate reads dateHolder and playerT, so showCalendar must have run earlier in
        // this session.
        closeFragment();
    }

    private String parseSelectedDate() {
        // The row's date string, the adapter refresh and the trait's answer all use the same
        // formatter. The saved answer therefore matches what the row shows.
        dateHolder.date = Constants.monthDateYearFormatter.format(mSelectedDate);
        firstFragment.getAdapter().setTimeForHolder(dateHolder);
        playerT.setAnswer(Constants.monthDateYearFormatter.format(mSelectedDate));
        return Constants.monthDateYearFormatter.format(mSelectedDate);
    }

    private void closeFragment() {
        //after selecting date, close the calendar fragment
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentManager.findFragmentByTag(CALENDAR_FRAGMENT);
        // The fragment is looked up by the tag that createFragment used.
        fragmentTransaction.remove(fragmentManager.findFragmentByTag(CALENDAR_FRAGMENT));
        fragmentTransaction.commit();
    }

    public void setPreviousView(HashMap<String, Object> previous) {
        this.previousView = previous;
    }

    /**
     * tag must hold "view" as the cell view and "date" as a string made by monthDateYearFormatter,
     * or the comparison with today never matches.
     */
    public void toggleDate(boolean selected, HashMap<String, Object> tag) {
        View view = (View) tag.get("view");
        String todayDate = Constants.monthDateYearFormatter.format(Calendar.getInstance().getTime());
        boolean isToday = (tag.get("date").equals(todayDate));
        int resColor;
        // A selected cell is drawn in white with the orange circle. An unselected cell is orange
        // when it is today and black otherwise.
        if (selected) {
            resColor = getResources().getColor(R.color.white);
        } else {
            resColor = getResources().getColor(((isToday) ? R.color.orange : R.color.black));
        }

        // select ? on : off
        ((ImageView) view.findViewById(R.id.orange_circle)).setVisibility((selected) ? View.VISIBLE : View.INVISIBLE);
        // set date number color
        ((TextView) view.findViewById(R.id.dateTextView)).setTextColor(resColor);
        //the underline gets the same color as the date number
        view.findViewById(R.id.dateUnderline).setBackgroundColor(resColor);
    }

    private void addTimeToDate() {
        // CalendarFragment must still be attached under this tag. Otherwise cFrag is null and the
        // call below throws.
        CalendarFragment cFrag = ((CalendarFragment) getFragmentManager().findFragmentByTag(CALENDAR_FRAGMENT));

        String newDate = Constants.monthDateYearFormatter.format(mSelectedDate) +
                " " + cFrag.getSelectedTime();
        try {
            // Parses the day plus a space plus the chosen time. On failure the date keeps the day
            // only, and the error is logged.
            mSelectedDate = Constants.calendarFragmentFormatter.parse(newDate);
        } catch (ParseException e) {
            Log.d(LOG_TAG, "Parse Exception: " + e);
        }
    }


    public void createFragment(View view) {
        // CalendarFragment replaces whatever fills the activity's content view, under the tag that
        // closeFragment and addTimeToDate look up.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        CalendarFragment fragment = new CalendarFragment();
        transaction.replace(android.R.id.content, fragment, CALENDAR_FRAGMENT);
        transaction.commit();

        // The date and the timer setting go to this instance after its transaction is committed.
        fragment.setDate(mSelectedDate);
        // give the fragment to not run the timer
        fragment.setTimerOff(true);

        // Initialize calendar
        this.insertCalendar(null);

        // The Caldroid fragment is an androidx fragment, so it goes through the support manager,
        // while CalendarFragment uses the platform one. Its container, calendar_relative_view,
        // must exist when the transaction runs.
        androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction t = fm.beginTransaction();
        t.replace(R.id.calendar_relative_view, mCaldroidFragment);
        t.commit();

    }

    @Override
    public void changeEdit(){
        // findViewByPosition returns null for rows that are not laid out, so only visible rows
        // switch to the edit box. Rows off screen are left as they are.
        RecyclerView rv = firstFragment.recyclerView;
        RecyclerView.LayoutManager layoutManager = rv.getLayoutManager();
        for (int i = 0; i< firstFragment.getmTraits().size();i++) {
            PlayerTrait pt = (PlayerTrait) firstFragment.getmTraits().get(i);
            LinearLayout child = (LinearLayout) layoutManager.findViewByPosition(i);
            if (child != null) {

                EditText edit = (EditText) child.findViewById(R.id.edit_message1);
                TextView unedit = (TextView) child.findViewById(R.id.undedit_able);
                // A row is switched only when it has both the edit box and the read-only label.
                if (edit != null && unedit != null) {
                RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) edit.getLayoutParams();
                RelativeLayout.LayoutParams ur = (RelativeLayout.LayoutParams) unedit.getLayoutParams();
                edit.setVisibility(View.VISIBLE);
                unedit.setVisibility(View.INVISIBLE);
                }

            }
        }
    }

    @Override
    public void fillIn(PlayerTrait traitParent, HighSchool h, boolean clear){
        // With clear true, the fields of school h are written into the traits and rows linked to
        // traitParent. With clear false, those fields are blanked and the rows become editable
        // again.
        RecyclerView rv = firstFragment.recyclerView;
        RecyclerView.LayoutManager layoutManager = rv.getLayoutManager();
        boolean scanning = false;
        if (clear) {
            for (int i = 0; i< firstFragment.getmTraits().size();i++) {

                // Sets the model answers for every trait that shares traitParent's field id and
                // has one of these eight names. This happens whether or not its row is on screen.
                for (int k = 0; k < firstFragment.getmTraits().size();k++) {

                    PlayerTrait pt = (PlayerTrait) firstFragment.getmTraits().get(k);
                    if (!pt.getField_id().equals(traitParent.getField_id())) {
                        continue;
                    }
                    switch (pt.getFieldName()) {
                        case "Address 1":
                            pt.setAnswer(h.getmAddress1());
                            break;
                        case "Address 2":
                            pt.setAnswer(h.getmAddress2());
                            break;
                        case "Address 3":
                            pt.setAnswer(h.getmAddress3());
                            break;
                        case "City":
                            pt.setAnswer(h.getmCity());
                            break;
                        case "State":
                            pt.setAnswer(h.getmState());
                            break;
                        case "Country":
                            pt.setAnswer(h.getmCountry());
                            break;
                        case "ZIP":
                            pt.setAnswer(h.getmZip());
                            break;
                        case "CEEB Code":
                            pt.setAnswer(h.getmCEEB());
                            break;
                    }
                }
                // pt is taken before the scanning block advances i, so the field-id test below
                // checks the trait at the index this pass started from.
                PlayerTrait pt = (PlayerTrait) firstFragment.getmTraits().get(i);
                // When the previous pass found the parent, up to eight consecutive traits from i
                // are matched to on-screen rows. i advances past each of them.
                if (scanning) {
                    for (int j = 0; j < 8; j++) {
                        PlayerTrait pt2;
                        int size = firstFragment.getmTraits().size();
                        // Running past the end of the list moves i on and stops scanning for the
                        // remaining turns.
                        try{
                            pt2 = (PlayerTrait) firstFragment.getmTraits().get(i);
                        } catch (IndexOutOfBoundsException e) {
                            i += 1;
                            scanning = false;
                            continue;
                        }
                        for (int k = 0; k < size; k++) {
                            LinearLayout child;
                            try {
                                child = (LinearLayout) layoutManager.findViewByPosition(k);
                            } catch (IndexOutOfBoundsException ind) {
                                break;
                            }
                            if (child != null) {
                                CharSequence text;
                                TextView temp;
                                EditText edit;
                                EditText unedit;
                                try {
                                    temp = (TextView) child.findViewById(R.id.text1);
                                    // Rows without a text1 label are skipped.
                                    if (temp == null) continue;
                                    text = temp.getText();
                                } catch (IndexOutOfBoundsException ind) {
                                    break;
                                }
                                try{
                                    // Rows are matched by their displayed label, so every visible
                                    // row whose label equals the field name shows the school value
                                    // as a read-only label.
                                    if (text.equals(pt2.getFieldName())) {
                                        edit = (EditText) child.findViewById(R.id.edit_message1);
                                        unedit = (EditText) child.findViewById(R.id.edit_message2);
                                        TextView undd = (TextView) child.findViewById(R.id.undedit_able);
                                        switch (pt2.getFieldName()) {
                                            case "Address 1":
                                                undd.setText(h.getmAddress1());
                                                pt2.setAnswer(h.getmAddress1());
                                                setUnedit(unedit, undd, edit);
                                                break;
                                            case "Address 2":
                                                undd.setText(h.getmAddress2());
                                                pt2.setAnswer(h.getmAddress2());
                                                setUnedit(unedit, undd, edit);
                                                break;
                                            case "Address 3":
                                                undd.setText(h.getmAddress3());
                                                pt2.setAnswer(h.getmAddress3());
                                                setUnedit(unedit, undd, edit);
                                                break;
                                            case "City":
                                                undd.setText(h.getmCity());
                                                pt2.setAnswer(h.getmCity());
                                                setUnedit(unedit, undd, edit);
                                                break;
                                            case "State":
                                                undd.setText(h.getmState());
                                                pt2.setAnswer(h.getmState());
                                                setUnedit(unedit, undd, edit);
                                                break;
                                            case "Country":
                                                undd.setText(h.getmCountry());
                                                pt2.setAnswer(h.getmCountry());
                                                setUnedit(unedit, undd, edit);
                                                break;
                                            case "ZIP":
                                                undd.setText(h.getmZip());
                                                pt2.setAnswer(h.getmZip());
                                                setUnedit(unedit, undd, edit);

                                                break;
                                            case "CEEB Code":
                                                undd.setText(h.getmCEEB());
                                                pt2.setAnswer(h.getmCEEB());
                                                setUnedit(unedit, undd, edit);
                                                break;
                                        }
                                    }
                                } catch (IndexOutOfBoundsException ind) {
                                    break;
                                }
                            }
                        }
                        i += 1;
                        scanning = false;
                    }
                }
                // A trait with the parent's field id turns scanning on for the next pass. The row
                // at position i, if its label matches, shows the school search box and hides the
                // edit box and the label.
                if (pt.getField_id().equals(traitParent.getField_id())) {
                    scanning = true;
                    for (int j = 0; j< firstFragment.getmTraits().size();j++) {
                        LinearLayout child = (LinearLayout) layoutManager.findViewByPosition(i);
                        if (child != null) {
                            TextView text = (TextView) child.findViewById(R.id.text1);
                            if (text != null) {
                                if (text.getText().equals(pt.getFieldName())) {
                                    EditText edit = (EditText) child.findViewById(R.id.edit_message1);
                                    EditText unedit = (EditText) child.findViewById(R.id.edit_message2);
                                    TextView undd = (TextView) child.findViewById(R.id.undedit_able);
                                    unedit.setVisibility(View.VISIBLE);
                                    edit.setVisibility(View.INVISIBLE);
                                    undd.setVisibility(View.INVISIBLE);

                                }
                            }
                        }
                    }
                }
            }

        } else {
            // The same walk as the fill branch, but answers and edit boxes are blanked, and rows
            // go back to the editable box through setView.
            for (int i = 0; i< firstFragment.getmTraits().size();i++) {

                // Blanks the model answers of the matching traits before any row is touched,
                // including rows that are not on screen.
                for (int k = 0; k < firstFragment.getmTraits().size();k++) {

                    PlayerTrait pt = (PlayerTrait) firstFragment.getmTraits().get(k);
                    if (!pt.getField_id().equals(traitParent.getField_id())) {
                        continue;
                    }
                    switch (pt.getFieldName()) {
                        case "Address 1":
                            pt.setAnswer("");
                            break;
                        case "Address 2":
                            pt.setAnswer("");
                            break;
                        case "Address 3":
                            pt.setAnswer("");
                            break;
                        case "City":
                            pt.setAnswer("");
                            break;
                        case "State":
                            pt.setAnswer("");
                            break;
                        case "Country":
                            pt.setAnswer("");
                            break;
                        case "ZIP":
                            pt.setAnswer("");
                            break;
                        case "CEEB Code":
                            pt.setAnswer("");
                            break;
                    }
                }

                PlayerTrait pt = (PlayerTrait) firstFragment.getmTraits().get(i);
                    // While scanning, each matched row has its text cleared and is switched back
                    // to editing.
                    if (scanning) {
                        for (int j = 0; j < 8; j++) {
                            PlayerTrait pt2;
                            int size = firstFragment.getmTraits().size();
                            try{
                                // Running past the end of the list ends the scan in the same way
                                // as the fill branch.
                                pt2 = (PlayerTrait) firstFragment.getmTraits().get(i);
                            } catch (IndexOutOfBoundsException e) {
                                i += 1;
                                scanning = false;
                                continue;
                            }
                            for (int k = 0; k < size; k++) {
                                LinearLayout child;
                                try {
                                    child = (LinearLayout) layoutManager.findViewByPosition(k);
                                } catch (IndexOutOfBoundsException ind) {
                                    break;
                                }
                                if (child != null) {
                                    CharSequence text;
                                    TextView temp;
                                    EditText edit;
                                    EditText unedit;
                                    try {
                                        temp = (TextView) child.findViewById(R.id.text1);
                                        if (temp == null) continue;
                                        text = temp.getText();
                                    } catch (IndexOutOfBoundsException ind) {
                                        break;
                                    }
                                    try{
                                        if (text.equals(pt2.getFieldName())) {
                                            edit = (EditText) child.findViewById(R.id.edit_message1);
                                            unedit = (EditText) child.findViewById(R.id.edit_message2);
                                            TextView undd = (TextView) child.findViewById(R.id.undedit_able);
                                            switch (pt2.getFieldName()) {
                                                case "Address 1":
                                                    edit.setText("");
                                                    pt2.setAnswer("");
                                                    setView(unedit, undd, edit);
                                                    break;
                                                case "Address 2":
                                                    edit.setText("");
                                                    pt2.setAnswer("");
                                                    setView(unedit, undd, edit);
                                                    break;
                                                case "Address 3":
                                                    edit.setText("");
                                                    pt2.setAnswer("");
                                                    setView(unedit, undd, edit);
                                                    break;
                                                case "City":
                                                    edit.setText("");
                                                    pt2.setAnswer("");
                                                    setView(unedit, undd, edit);
                                                    break;
                                                case "State":
                                                    edit.setText("");
                                                    pt2.setAnswer("");
                                                    setView(unedit, undd, edit);
                                                    break;
                                                case "Country":
                                                    edit.setText("");
                                                    pt2.setAnswer("");
                                                    setView(unedit, undd, edit);
                                                    break;
                                                case "ZIP":
                                                    edit.setText("");
                                                    pt2.setAnswer("");
                                                    setView(unedit, undd, edit);
                                                    break;
                                                case "CEEB Code":
                                                    edit.setText("");
                                                    pt2.setAnswer("");
                                                    setView(unedit, undd, edit);
                                                    break;
                                            }
                                        }
                                    } catch (IndexOutOfBoundsException ind) {
                                        break;
                                    }
                                }
                            }
                        i += 1;
                        scanning = false;
                    }
                }
                // The parent row shows the edit box again and hides the search box and the label.
                if (pt.getField_id().equals(traitParent.getField_id())) {
                    scanning = true;
                    for (int j = 0; j< firstFragment.getmTraits().size();j++) {
                        LinearLayout child = (LinearLayout) layoutManager.findViewByPosition(i);
                        if (child != null) {
                            TextView text = (TextView) child.findViewById(R.id.text1);
                            if (text != null) {
                                if (text.getText().equals(pt.getFieldName())) {
                                    EditText edit = (EditText) child.findViewById(R.id.edit_message1);
                                    EditText unedit = (EditText) child.findViewById(R.id.edit_message2);
                                    TextView undd = (TextView) child.findViewById(R.id.undedit_able);
                                    unedit.setVisibility(View.INVISIBLE);
                                    edit.setVisibility(View.VISIBLE);
                                    undd.setVisibility(View.INVISIBLE);

                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows only the editable box, for a field that has been cleared.
     */
    public void setView(EditText schoolSearch, TextView label, EditText edit) {
        schoolSearch.setVisibility(View.INVISIBLE);
        edit.setVisibility(View.VISIBLE);
        label.setVisibility(View.INVISIBLE);
    }
    /**
     * Shows only the read-only label, for a field filled from a school.
     */
    public void setUnedit(EditText schoolSearch, TextView label, EditText edit) {
        label.setVisibility(View.VISIBLE);
        edit.setVisibility(View.INVISIBLE);
        schoolSearch.setVisibility(View.INVISIBLE);
    }


    /**
     * view may be null. Otherwise its grandparent is cast to RelativeLayout, and the keyboard is
     * hidden when that layout has the number field.
     */
    public void cancelClicked(View view){
        if(view != null) {
            RelativeLayout r = (RelativeLayout) view.getParent().getParent();
            EditText edit = (EditText) r.findViewById(R.id.other_number_edit_text);
            if (edit != null) {
                hideKeyboard(edit);
            }
        }

        // Removing the calendar happens in either case, whether or not a view was passed.
        closeFragment();
    }

    @Override
    public int pixelConvert(int dp) {
        // The conversion uses this activity as its context.
        return Constants.densityPixelsToPixels(this, dp);
    }

    @Override
    public void showCalendar(View inflatedView, SearchAdapter.ViewHolder viewHolder, int position, PlayerTrait playerTrait) {

    }

    /**
     * Each instance sends one school search for the given name.
     */
    public class HighSchoolList extends GetHighSchoolData {
        //For getting the list of high schools

        public HighSchoolList(Context context, Context activityContext, String url, String name) {
            super(context, activityContext, url, name);
        }

        @Override
        public void execute() {
            super.execute();
            // Fetch the high schools
            ProcessData mProcessData = new ProcessData();
            mProcessData.execute();

        }

        public class ProcessData extends PostJsonData {

            public ProcessData() {
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                // dataFetched reads mHigh, so the results shown come from the latest search
                // started.
                dataFetched();

            }
        }
    }

    /**
     * Used both for the template fetch and for the save, with the same URL-and-sport constructor.
     */
    public class NewPlayer extends GetPlayerListingData {
        //For fetching the template fields and saving the player

        public NewPlayer(Context context, Context activityContext, String url, String sportID, String type) {
            super(context, activityContext, url, sportID, type, 0);
        }

        @Override
        public void execute() {
            super.execute();
            // Fetch the data
            ProcessData mProcessData = new ProcessData();
            mProcessData.execute();

        }

        public class ProcessData extends PostJsonData {

            public ProcessData() {
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                // postCalling runs before the result is read. After a template fetch it builds the
                // form, and after a save (created is true) it opens the player list, but only when
                // the reply holds the save's result: a failed save leaves the form as it is.
                if (!created || (jsonObject != null && jsonObject.has("Result")))
                    postCalling();
                // Only a reply that carries "Result" is read as a save result. A template reply
                // without it skips this block.
                if (jsonObject != null) {
                    if (jsonObject.has("Result")) {
                        try {
                            JSONArray result = jsonObject.getJSONArray("Result");
                            //This value will be more than 0 so long as save saved a new player
                            int newID = Integer.parseInt(result.getJSONObject(0).getString("result"));
                            if(newID > 0){
                                // Uses the activity stored in onCreate as the toast's context. The
                                // toast is requested after postCalling has already started the
                                // list screen.
                                Toast.makeText(context, "Nice Save!", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Log.d(LOG_TAG, "JSON Exception: " + e);
                        }
                    }

                }
            }

        }
    }


}
