/*
 * Lets a user edit one player record whose kind (C, O, A or R, shown as Contact, Roster, Alumni or
 * Recruit) and ID arrive as intent extras, then saves, archives or deletes it through the mobile
 * service. onCreate flattens the grouped traits from ProfileActivity.mEditFields into one
 * PlayerTrait list plus section headers and hands both to EditFragment. The save menu item
 * validates each edited answer, and edit_save serialises every trait into a dynamicFields JSON
 * array that PlayerList posts. When a save, archive or delete request finishes, postCalling reads
 * back_to_profile to pick the next screen. The adapter calls back in for school lookups
 * (getSchoolNames, HighSchoolList, dataFetched), date picking (showCalendar, createFragment,
 * insertCalendar, then confirmClicked or cancelClicked) and copying a chosen school's details into
 * the rows after a school field (fillIn).
 */
package com.altarex.present.activities;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.altarex.present.R;
import com.altarex.present.adapters.AttachmentFragmentListItem;
import com.altarex.present.adapters.EditAdapter;
import com.altarex.present.adapters.SearchAdapter;
import com.altarex.present.adapters.SectionAdapter;
import com.altarex.present.fragment.EditFragment;
import com.altarex.present.interfaces.CalendarShowAndClose;
import com.altarex.present.models.HighSchool;
import com.altarex.present.models.PlayerTrait;
import com.altarex.present.models.Position;
import com.altarex.present.requests.GetHighSchoolData;
import com.altarex.present.requests.GetPlayerData;
import com.altarex.present.utils.Constants;
import com.altarex.present.utils.AltaRexCaldroidFragment;
import com.altarex.present.utils.Validations;
import com.roomorama.caldroid.CaldroidListener;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter-facing callbacks, so rows in EditFragment's list reach the school lookup,
 * the calendar and the menu through this activity.
 */
public class EditProfileActivity extends BaseActivity implements CalendarShowAndClose{
    /**
     * Request for the current save, archive or delete; each action builds a new one, and
     * PlayerList's finished task always ends in postCalling.
     */
    PlayerList mPlayer;
    /**
     * Latest school lookup; dataFetched reads its results, so only the most recent lookup's data
     * reaches the adapter.
     */
    HighSchoolList mHigh;

    int year;

    int month;

    int day;

    /**
     * Tag for the parse errors logged by the calendar code.
     */
    private final String LOG_TAG = "AddEditDutyActivity";

    /**
     * List of options the user selected
     */
    private ArrayList<Object> mSelectedOptions = new ArrayList<>();

    /**
     * Group name mapped to that group's traits, in insertion order; onCreate turns this order into
     * header offsets, so the row order depends on it.
     */
    private LinkedHashMap<String, ArrayList<Object>> mTraits;

    /**
     * Holds the "date" and "view" entries of the calendar cell last marked as selected; selectDate
     * reads it to unmark that cell, and it is null until setPreviousView or selectDate assigns it.
     */
    private HashMap<String, Object> previousView;

    /**
     * Calendar object to store the current date and time
     */
    private Calendar mCalendar;

    /**
     * Date object to keep track of the date selected on the calendar
     */
    private Date mSelectedDate;

    /**
     * The calendar fragment
     */
    private AltaRexCaldroidFragment mCaldroidFragment;
    /**
     * Holds the edit list; its traits are read at save time, and its adapter and RecyclerView are
     * used by the school, date and fill-in callbacks. It is assigned only in onCreate.
     */
    EditFragment firstFragment;
    /**
     * Kept so hideOrShow can toggle the save and cancel items; it stays null until
     * onCreateOptionsMenu has run.
     */
    private Menu mMenu;
    SharedPreferences sharedPref;
    /**
     * Player ID from the "ID" extra, sent as playerID in every request and passed back to the
     * profile screen.
     */
    String mID = "";
    /**
     * Player kind from the "TYPE" extra; it picks the title, which General fields are dropped, and
     * the playerType sent to the service.
     */
    String mType = "";
    /**
     * Sport ID read from preferences; edit_save parses it with Integer.parseInt, so it must hold a
     * decimal integer.
     */
    String mSportID = "";
    /**
     * One tag is used to add, find and remove the CalendarFragment, so createFragment,
     * closeFragment and addTimeToDate all reach the same fragment through it.
     */
    private final String CALENDAR_FRAGMENT = "CalendarFragment";

    /**
     * Schools returned by the latest lookup, passed on to the adapter in dataFetched.
     */
    ArrayList<HighSchool> highSchools = new ArrayList<>();
    /**
     * Flat list of editable traits shown in the fragment; it is stored under "Playertrait" in
     * onSaveInstanceState so edits survive the activity being recreated.
     */
    ArrayList<PlayerTrait> playerTraits;
    ArrayList<AttachmentFragmentListItem> attachmentFragmentListItems;

    /**
     * Row that started the latest school lookup; dataFetched hands the results back to this row.
     */
    EditAdapter.ViewHolder viewHolder;

    /**
     * Row that opened the calendar; parseSelectedDate writes the picked date into it.
     */
    EditAdapter.ViewHolder dateHolder;

    /**
     * Trait whose answer receives the picked date when the calendar is confirmed.
     */
    PlayerTrait playerT;

    RelativeLayout archiveDeleteRelativeLayout;

    /**
     * Chooses where postCalling goes: true after a save returns to the profile, false after
     * archive or delete opens the player list in a fresh task.
     */
    boolean back_to_profile = false;

    /**
     * Builds the editable trait list and its section headers, then shows them in EditFragment. The
     * header offsets and the trait filter must drop the same fields, or the headers fall out of
     * step with the rows.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        // Reads a static field of ProfileActivity, so that screen must have filled mEditFields
        // before this activity starts.
        mTraits = ProfileActivity.mEditFields.getAllTraits();
        sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        mSportID = getSavedPreferenceData("sportID");
        // The starting intent has to carry both "ID" and "TYPE" extras; every request and the
        // return to the profile rely on them.
        Bundle extras = getIntent().getExtras();
        mID = extras.getString("ID");
        mType = extras.getString("TYPE");
        // Switching on a String throws when the value is null, so a missing TYPE fails here; any
        // value other than the four listed keeps the default title.
        switch (mType) {
            case "C":

                setTitle("Edit Contact");
                break;
            case "O":

                setTitle("Edit Roster");
                break;
            case "A":

                setTitle("Edit Alumni");
                break;
            case "R":

                setTitle("Edit Recruit");
                break;
        }
        archiveDeleteRelativeLayout = (RelativeLayout) findViewById(R.id.archiveDeleteRelativeLayout);
        // The archive and delete buttons, whose onClick handlers are archive and delete below, are
        // shown for every player kind.
        archiveDeleteRelativeLayout.setVisibility(View.VISIBLE);

        attachmentFragmentListItems = new ArrayList<>();

        playerTraits = new ArrayList<>();
        // On a fresh start the traits are built from mTraits; after recreation the saved list is
        // reused so earlier edits stay, and the loop below only rebuilds the section headers.
        boolean addTraits = false;
        if (savedInstanceState != null) {
            playerTraits = (ArrayList<PlayerTrait>) savedInstanceState.getSerializable("Playertrait");


        } else {
            addTraits = true;
        }

        List<SectionAdapter.Section> sections = new ArrayList<>();
        int sectionPosition = 0;

        // Each group except "Priority Fields" adds one header whose position is the running count
        // of traits in the groups before it.
        for (Map.Entry<String, ArrayList<Object>> entry : mTraits.entrySet()) {

            String theKey = entry.getKey();
            // "Priority Fields" gets neither a header nor any traits in the edit list.
            if (!theKey.equals("Priority Fields")) {
                sections.add(new SectionAdapter.Section(sectionPosition, theKey, false));
                // The General offset subtracts the fields that the filter below removes. For R, A
                // and O, four fields are dropped (Created By, Registration Date, Last Contact
                // Date, Last Email); for other kinds only the last two are. For example, a General
                // group of 10 traits on a recruit moves the next header 6 rows on. This assumes
                // those fields sit in General and are all present.
                if (theKey.equals("General")) {

                    if (mType.equals("R") || mType.equals("A")||mType.equals("O")) {
                        sectionPosition += entry.getValue().size() - 4;
                    } else {
                        sectionPosition += entry.getValue().size() - 2;
                    }

                } else {
                    sectionPosition += entry.getValue().size();
                }

                // Only on a fresh start; a restored playerTraits already holds the filtered list,
                // and adding again would duplicate it.
                if (addTraits) {
                    for (Object object : mTraits.get(theKey)) {
                        PlayerTrait playerTrait = (PlayerTrait) object;
                        // The filter applies to every group, but the offsets above subtract only
                        // for General, so these field names are expected only in General.
                        if (mType.equals("R") || mType.equals("A")||mType.equals("O")) {
                            if (!playerTrait.getFieldName().equals("Created By") && !playerTrait.getFieldName().equals("Registration Date") && !playerTrait.getFieldName().equals("Last Contact Date") && !playerTrait.getFieldName().equals("Last Email")) {
                                playerTraits.add(playerTrait);
                            }
                        } else {
                            if (!playerTrait.getFieldName().equals("Last Contact Date") && !playerTrait.getFieldName().equals("Last Email")) {
                                playerTraits.add(playerTrait);
                            }
                        }
                    }
                }
            }
        }

        // Create a new Fragment to be placed in the activity layout
        if (findViewById(R.id.fragment_container) != null) {


            firstFragment = new EditFragment();
            firstFragment.setSections(sections);
            firstFragment.setmTraits(playerTraits);
            firstFragment.setmContext(this);

            // Add the fragment to the 'fragment_container' FrameLayout
            firstFragment.showFragment(true, R.id.fragment_container);
        }

    }

    /**
     * Keeps a reference to the inflated menu for hideOrShow; returning true makes the menu show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit_profile, menu);

        // This is a reference to the Menu
        mMenu = menu;

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        int id = item.getItemId();

        // Cancel returns to the profile without sending anything; edits that are not saved are
        // dropped.
        if (id == R.id.action_edit_cancel) {
            showProfileActivity();
            return true;
        } else if (id == R.id.action_edit_save) {
            // Reading the edited traits into the field also means onSaveInstanceState stores the
            // edited values from here on.
            playerTraits = firstFragment.getNewTraits();

            // Every trait is checked and message is overwritten on each failure, so only the last
            // failing trait in list order is reported. For example, an invalid email followed by
            // an empty name shows only the name message.
            boolean canProceed = true;
            String message = "";
            for (int i = 0; playerTraits.size() > i; i++) {
                PlayerTrait check = playerTraits.get(i);


                // General IDs -1 and -2 are the two name fields; unlike the rules below, they fail
                // on an empty answer.
                if ((check.getGeneralID().equals("-1") || check.getGeneralID().equals("-2")) && check.getAnswer().equals("")) {
                    message = "Please set a first and last name";
                    canProceed = false;
                }

                // The validation code picks one rule; answers that Constants.isNull accepts skip
                // the rule, so optional fields may be left blank.
                if (check.getValidation().equals("E")) {
                    if (!Constants.isNull(check.getAnswer())) {
                        if (!Validations.validEmailAddress(check.getAnswer())) {
                            message = "Email is invalid ";
                            canProceed = false;
                        }
                    }
                } else if (check.getValidation().equals("A")) {
                    if (!Constants.isNull(check.getAnswer())) {
                        if (!Validations.validAlphanumeric(check.getAnswer())) {
                            message = "Alphanumeric Entry invalid ";
                            canProceed = false;
                        }
                    }

                } else if (check.getValidation().equals("D")) {
                    if (!Constants.isNull(check.getAnswer())) {
                        if (!Validations.validDate(check.getAnswer())) {
                            message = "Date Entry Invalid ";
                            canProceed = false;
                        }
                    }
                } else if (check.getValidation().equals("N")) {
                    if (!Constants.isNull(check.getAnswer())) {
                        // For numeric fields, grad year (-12) must be exactly 4 characters, and
                        // contact (-9) and cell (-10) numbers must pass the phone check.
                        // validNumber then runs on every numeric answer, these included, so its
                        // message replaces the earlier one when both fail.
                        if (check.getGeneralID().equals("-12")) {
                            if (!(check.getAnswer().length() == 4)) {
                                message = "Grad Year Invalid ";
                                canProceed = false;
                            }

                        } else if (check.getGeneralID().equals("-9")) {
                            if (!Validations.validPhoneNumber(check.getAnswer())) {
                                message = "Contact Number Entry Invalid ";
                                canProceed = false;
                            }
                        } else if (check.getGeneralID().equals("-10")) {
                            if (!Validations.validPhoneNumber(check.getAnswer())) {
                                message = "Cell Phone Number Entry Invalid ";
                                canProceed = false;
                            }
                        }
                        if (!Validations.validNumber(check.getAnswer())) {
                            message = "Number Entry Invalid ";
                            canProceed = false;

                        }
                    }
                } else if (check.getValidation().equals("S")) {
                    if (!Constants.isNull(check.getAnswer())) {
                        if (!Validations.validString(check.getAnswer())) {
                            message = "Text Entry Invalid ";
                            canProceed = false;
                        }
                    }

                } else if (check.getValidation().equals("L") || check.getFieldType().equals("L")) {
                    if (!Constants.isNull(check.getAnswer())) {
                        if (!Validations.validUrl(check.getAnswer())) {
                            message = "Url Entry Invalid";
                            canProceed = false;

                        }
                    }
                } else if (check.getValidation().equals("R")) {
                    if (!Constants.isNull(check.getAnswer())) {
                        if (!Validations.validRichText(check.getAnswer())) {
                            message = "Rich Text Entry Invalid ";
                            canProceed = false;
                        }
                    }
                }

            }

            // Only a fully valid list is sent; edit_save reads the traits from the fragment again
            // itself.
            if (canProceed) {
                edit_save();
            } else {
                // The alert has an empty title and shows only the last failure message.
                showAlert("", message, this);
            }


            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Stores the flat trait list so onCreate can restore it; the list's elements must be
     * Serializable for the Bundle to hold them.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putSerializable("Playertrait", playerTraits);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Turns each trait into a JSON object with Answer, FieldID, FieldType and GeneralID, then
     * posts them all as dynamicFields. The answer format depends on the field type: Z traits merge
     * with the traits after them, C, R and D send position IDs, H sends feet and inches, and all
     * other types send the answer as it is.
     */
    public void edit_save() {

        playerTraits = firstFragment.getNewTraits();
        JSONArray dynamicArray = new JSONArray();
        for (int i = 0; i < playerTraits.size(); i++) {
            PlayerTrait current = playerTraits.get(i);

            if (current.getFieldType().equals("Z")) {
                // The answer is joined with the answers of the eight traits that follow it
                String newAnswer = current.getAnswer() + ";" + playerTraits.get(++i).getAnswer() +
                        ";" + playerTraits.get(++i).getAnswer()
                        + ";" + playerTraits.get(++i).getAnswer() + ";" +
                        playerTraits.get(++i).getAnswer() + ";" +
                        playerTraits.get(++i).getAnswer() + ";" +
                        playerTraits.get(++i).getAnswer() + ";" +
                        playerTraits.get(++i).getAnswer() + ";" +
                        playerTraits.get(++i).getAnswer();


                try {
                    JSONObject eachPlayer = new JSONObject();

                    eachPlayer.put("Answer", newAnswer);
                    eachPlayer.put("FieldID", current.getField_id());
                    eachPlayer.put("FieldType", current.getFieldType());
                    eachPlayer.put("GeneralID", current.getGeneralID());


                    // Putting at the current length appends the entry, so entries keep the trait
                    // order.
                    dynamicArray.put(dynamicArray.length(), eachPlayer);
                } catch (JSONException e) {
                    Log.e("Error with JSON", "exception here: " + e);
                }


            } else {

                // Choice-type answers are comma-separated display names that are sent as matching
                // position IDs.
                if (current.getFieldType().equals("C") || current.getFieldType().equals("R") || current.getFieldType().equals("D")) {


                    if (!current.getAnswer().equals("") && !current.getAnswer().equals((null))) {
                        // Splitting on commas leaves leading spaces, so each name is trimmed
                        // before it is looked up.
                        ArrayList<String> valuesOfCheckBox = new ArrayList<>(Arrays.asList(current.getAnswer().split(",")));
                        ArrayList<Position> positions = current.getPositions();
                        ArrayList<String> listPositions = current.getPositionNames();
                        String IdValue = "";
                        for (String name : valuesOfCheckBox) {

                            // A name is found by its index in getPositionNames, and the Position
                            // at the same index supplies the ID, so the two lists must be
                            // parallel. Names that are not found are skipped.
                            int index = listPositions.indexOf(name.trim());
                            int valueIndex = valuesOfCheckBox.indexOf(name);
                            if (index >= 0 && index < positions.size()) {

                                Position positionId = positions.get(index);
                                String idValue = positionId.getID();
                                // A comma follows each ID except the one for the last entry. For
                                // example, "QB, WR" with names [QB, WR] and IDs [3, 8] gives
                                // "3,8".
                                if (valueIndex < valuesOfCheckBox.size() - 1) {
                                    IdValue += idValue + ",";

                                } else {
                                    IdValue += idValue;
                                }
                            } else {
                                continue;
                            }

                        }

                        try {
                            JSONObject eachPlayer = new JSONObject();

                            eachPlayer.put("Answer", IdValue);
                            eachPlayer.put("FieldID", current.getField_id());
                            eachPlayer.put("FieldType", current.getFieldType());
                            eachPlayer.put("GeneralID", current.getGeneralID());


                            dynamicArray.put(dynamicArray.length(), eachPlayer);
                        } catch (JSONException e) {
                            Log.e("Error with JSON", "exception here: " + e);
                        }


                    } else {
                        try {
                            JSONObject eachPlayer = new JSONObject();

                            eachPlayer.put("Answer", current.getAnswer());
                            eachPlayer.put("FieldID", current.getField_id());
                            eachPlayer.put("FieldType", current.getFieldType());
                            eachPlayer.put("GeneralID", current.getGeneralID());


                            dynamicArray.put(dynamicArray.length(), eachPlayer);
                        } catch (JSONException e) {
                            Log.e("Error with JSON", "exception here: " + e);
                        }
                    }


                } else {
                    // Height is sent as feet and inches joined by a dot, with a blank part written
                    // as 0. For example, 5 and 11 give "5.11", and an empty feet with 11 inches
                    // gives "0.11".
                    if (current.getFieldType().equals("H")) {
                        String heightValue = "";
                        if (!current.getFeet().equals("")) {
                            heightValue += current.getFeet();
                        } else {
                            heightValue += "0";
                        }
                        if (!current.getInches().equals("")) {

                            heightValue += "." + current.getInches();
                        } else {
                            heightValue += ".0";
                        }


                        try {
                            JSONObject eachPlayer = new JSONObject();
                            eachPlayer.put("Answer", heightValue);
                            eachPlayer.put("FieldID", current.getField_id());
                            eachPlayer.put("FieldType", current.getFieldType());
                            eachPlayer.put("GeneralID", current.getGeneralID());
                            dynamicArray.put(dynamicArray.length(), eachPlayer);
                        } catch (JSONException e) {
                            Log.e("Error with JSON", "exception here: " + e);
                        }


                    } else {
                        try {
                            JSONObject eachPlayer = new JSONObject();
                            eachPlayer.put("Answer", current.getAnswer());
                            eachPlayer.put("FieldID", current.getField_id());
                            eachPlayer.put("FieldType", current.getFieldType());
                            eachPlayer.put("GeneralID", current.getGeneralID());
                            dynamicArray.put(dynamicArray.length(), eachPlayer);
                        } catch (JSONException e) {
                            Log.e("Error with JSON", "exception here: " + e);
                        }
                    }


                }

            }


        }


        // The sport ID goes out as a number; Integer.parseInt throws NumberFormatException, which
        // this JSONException handler does not catch.
        try {
            JSONObject finalPlayer = new JSONObject();
            finalPlayer.put("sportID", Integer.parseInt(mSportID));
            finalPlayer.put("playerID", mID);
            finalPlayer.put("playerType", mType);
            finalPlayer.put("dynamicFields", dynamicArray);
            // A new request object is made for each save, and its finished task calls postCalling.
            mPlayer = new PlayerList(getApplicationContext(), this, "https://api.example/MobileService.svc/UpdatePlayer");
            mPlayer.setParameters(finalPlayer.toString());
            mPlayer.execute();
            // Set after execute() so that postCalling, run when the post finishes, returns to the
            // profile.
            back_to_profile = true;

        } catch (JSONException e) {
            Log.e("Error with JSON", "exception here: " + e);
        }


    }

    /**
     * Asks for confirmation and, only on Yes, posts the player ID and type to the archive
     * endpoint. It returns true at once, before the user answers.
     */
    public boolean archive(View view) {

        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Archive")
                .setMessage("Do you want to archive this player?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String archiveURL = "https://api.example/MobileService.svc/ArchivePlayers";
                        mPlayer = new PlayerList(getApplicationContext(), EditProfileActivity.this, archiveURL);
                        try {
                            JSONObject archivePlayers = new JSONObject();
                            archivePlayers.put("playerID", mID);
                            archivePlayers.put("playerType", mType);


                            mPlayer.setParameters(archivePlayers.toString());
                            mPlayer.execute();
                        } catch (JSONException e) {
                            Log.e("JSON ERROR", e.toString());
                        }

                        // False makes postCalling open the player list in a fresh task rather than
                        // return to the archived player's profile.
                        back_to_profile = false;

                    }
                })


                .setNegativeButton("No", null)
                .show();

        return true;
    }

    /**
     * Same flow as archive, but against the delete endpoint; the request body holds the same two
     * keys.
     */
    public boolean delete(View view) {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Delete")
                .setMessage("Do you want to delete this player?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String deleteURL = "https://api.example/MobileService.svc/DeletePlayers";
                        mPlayer = new PlayerList(getApplicationContext(), EditProfileActivity.this, deleteURL);
                        try {
                            JSONObject archivePlayers = new JSONObject();
                            archivePlayers.put("playerID", mID);
                            archivePlayers.put("playerType", mType);


                            mPlayer.setParameters(archivePlayers.toString());
                            mPlayer.execute();
                        } catch (JSONException e) {
                            Log.e("JSON ERROR", e.toString());
                        }


                        // False sends postCalling to the player list, since the deleted player's
                        // profile is not returned to.
                        back_to_profile = false;


                    }
                })


                .setNegativeButton("No", null)
                .show();

        return true;
    }

    /**
     * Player request that, once its data task finishes, hands control back to postCalling.
     */
    public class PlayerList extends GetPlayerData {

        public PlayerList(Context context, Context caller, String url) {

            super(context, caller, url);


        }

        @Override
        public void execute() {
            // super.execute() runs first, and then the ProcessData task is started.
            super.execute();
            new ProcessData().execute();

        }

        public class ProcessData extends PostJsonData {

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                postCalling();


            }

        }
    }

    /**
     * Reopens the profile with the same ID and type. With FLAG_ACTIVITY_CLEAR_TOP, an existing
     * ProfileActivity in the task is brought forward and the activities above it, this one
     * included, are finished.
     */
    private void showProfileActivity() {
        Bundle bundle = new Bundle();

        bundle.putString("ID", mID);
        bundle.putString("TYPE", mType);
        Intent intent = new Intent(this, ProfileActivity.class).putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }

    /**
     * Runs after each save, archive or delete request. The new-task plus clear-task flags drop the
     * whole back stack, so Back cannot reach screens of an archived or deleted player.
     */
    public void postCalling() {
        if (back_to_profile) {
            showProfileActivity();
            Toast.makeText(this, "Nice Save!", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(this, PlayersActivity.class).putExtra("TYPE", mType);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    /**
     * Index of the trait that asked for schools, passed back to the adapter with the results.
     */
    int trait;
    /**
     * Remembers the requesting row and trait, then starts a lookup for the typed school name. A
     * later call replaces both, so results go to the row that asked most recently.
     */
    @Override
    public void getSchoolNames(String highSchoolName, EditAdapter.ViewHolder holder, int traitSelected) {
        trait = traitSelected;
        viewHolder = holder;
        mHigh = new HighSchoolList(getApplicationContext(), this, "https://api.example/MobileService.svc/GetSchool", highSchoolName);
        mHigh.execute();
    }

    /**
     * School lookup whose finished task calls dataFetched, in the same way PlayerList calls
     * postCalling.
     */
    public class HighSchoolList extends GetHighSchoolData {

        public HighSchoolList(Context context, Context caller, String url, String data) {

            super(context, caller, url, data);


        }

        @Override
        public void execute() {
            super.execute();
            new ProcessData().execute();

        }

        public class ProcessData extends GetHighSchoolData.PostJsonData {



            @Override
            protected void onPostExecute(JSONObject result) {
                // The superclass handles the result before dataFetched reads the schools from
                // mHigh.
                super.onPostExecute(result);
                dataFetched();

            }




        }
    }

    /**
     * Hands the fetched schools, together with the row and trait saved in getSchoolNames, to the
     * adapter.
     */
    public void dataFetched() {
        highSchools = mHigh.getHighSchools();
        firstFragment.getAdapter().passHighSchools(highSchools, viewHolder, trait, this);
    }


/**
 * Shows or hides save and cancel together; mMenu must already be set by onCreateOptionsMenu.
 */
@Override
public void hideOrShow(boolean condition) {

    mMenu.findItem(R.id.action_edit_cancel).setVisible(condition);
    mMenu.findItem(R.id.action_edit_save).setVisible(condition);
}

    /**
     * Saves the trait and row first, because confirmClicked writes the picked date into them after
     * the calendar closes.
     */
    @Override
    public void showCalendar(View view, EditAdapter.ViewHolder holder, PlayerTrait theTrait) {
        playerT = theTrait;
        dateHolder = holder;
        createFragment(view);
    }

    /**
     * Creates the calendar fragment and its listener
     * @param bundle        The saved calendar state, or null
     */
    private void insertCalendar(Bundle bundle) {

        // mCalendar keeps the time of the first call, and onChangeMonth later uses it as "today".
        if (mCalendar == null) {
            mCalendar = Calendar.getInstance();
        }
        Calendar newCalendar = Calendar.getInstance();

        // The selected date defaults to that time only once and then persists, so the calendar
        // reopens on the date last picked or paged to.
        if (mSelectedDate == null) {
            mSelectedDate = mCalendar.getTime();
        }

        newCalendar.setTime(mSelectedDate);

        // The Calendar that will be used throughout the life cycle of the calendar.
        mCaldroidFragment = new AltaRexCaldroidFragment();

        if (bundle == null) {

            // Arguments to start the calendar on the selected month
            Bundle args = new Bundle();
            args.putInt(AltaRexCaldroidFragment.THEME_RESOURCE, R.style.AltaRexCalendar);
            // Calendar.MONTH counts from 0, while Caldroid's MONTH argument counts from 1, hence
            // the +1; for example, March is 2 in Calendar and is passed as 3.
            args.putInt(AltaRexCaldroidFragment.MONTH, newCalendar.get(Calendar.MONTH) + 1);
            args.putInt(AltaRexCaldroidFragment.YEAR, newCalendar.get(Calendar.YEAR));
            args.putBoolean(AltaRexCaldroidFragment.SQUARE_TEXT_VIEW_CELL, false);
            args.putBoolean(AltaRexCaldroidFragment.ENABLE_CLICK_ON_DISABLED_DATES, false);
            args.putString(AltaRexCaldroidFragment.MIN_DATE, "");

            mCaldroidFragment.setArguments(args);
        } else {
            // With a saved state, the fragment restores from the "CALDROID_SAVED_STATE" key, and
            // createFragment is run again.
            mCaldroidFragment.restoreStatesFromKey(bundle, "CALDROID_SAVED_STATE");
            createFragment(null);
        }

        // Listener for the calendar to tell it what to do when a date is selected or the calendar month is changed
        final CaldroidListener listener = new CaldroidListener() {

            @Override
            public void onSelectDate(final Date date, View view) {

                Calendar dateCalendar = Calendar.getInstance();
                dateCalendar.setTime(mSelectedDate);
                int month = getSelectedMonth();	/* This is the month of the previous date
												   selection. Get it before setting the
												   new date */

                mSelectedDate = date;
                addTimeToDate();

                dateCalendar.setTime(mSelectedDate);

                if (dateCalendar.get(Calendar.MONTH) == month) {

                    HashMap<String, Object> new_map = new HashMap<String, Object>() {
                        {
                            // These two keys are the ones selectDate and toggleDate read.
                            put("date", Constants.monthDateYearFormatter.format(date));
                            put("view", view);
                        }
                    };

                    selectDate(new_map);
                }

                // Redraws the grid so it matches the new selection.
                mCaldroidFragment.refreshView();
            }

            @Override
            public void onChangeMonth(int month, int year) {


                int selectedMonth = getSelectedMonth() + 1;
                int nowMonth = mCalendar.get(Calendar.MONTH) + 1;
                int day = mCalendar.get(Calendar.DAY_OF_MONTH);
                int thisYear = mCalendar.get(Calendar.YEAR);


                if (selectedMonth != month) {
                    // Month and day are padded to two digits, for example 3 becomes "03", to build
                    // the month/day/year text that monthDateYearFormatter parses.
                    String monthNumber			= month < 10 ? "0" + month : Integer.toString(month);
                    String dayOfMonth			= day < 10 ? "0" + day : Integer.toString(day);
                    String newSelectedDayOfMonth= (month == nowMonth && year == thisYear) ? dayOfMonth : "01"; // Today's day in the current month, otherwise the first

                    String newDateString = monthNumber + "/" + newSelectedDayOfMonth + "/" + year;

                    try {
                        // The parsed date carries no chosen time; time is added only by a tap
                        // through addTimeToDate. If parsing fails, the earlier selection stays.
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
     * Gets the selected month
     * @return          The selected month, as an int
     */
    private int getSelectedMonth() {

        Calendar cal = Calendar.getInstance();
        cal.setTime(mSelectedDate);

        return cal.get(Calendar.MONTH);
    }

    /**
     * Public method to return the selected date.
     * @return          The selected date
     */
    public Date getSelectedDate() {
        return mSelectedDate;
    }

    /**
     * Marks the given date cell as selected and the previously
     * selected one as unselected
     * @param date_map      A hash map that contains the date and its cell view
     */
    public void selectDate(HashMap<String, Object> date_map) {

        // Reset the selected date's color
        if(previousView.containsKey("view") && previousView.get("view") != null) {
            toggleDate(false, previousView);
        }

        toggleDate(true, date_map);
        previousView = date_map;

    }

    /**
     * Click listener for confirming the selected date
     * @param v             The calling view
     */
    public void confirmClicked(View v) {

        parseSelectedDate();
        closeFragment();

    }

    /**
     * Writes the selected date to the date holder and trait
     * and returns it as a formatted string
     * @return              The selected date as a formatted string
     */
    private String parseSelectedDate() {

        dateHolder.date = Constants.monthDateYearFormatter.format(mSelectedDate);

        firstFragment.getAdapter().setTimeForHolder(dateHolder);
        playerT.setAnswer(Constants.monthDateYearFormatter.format(mSelectedDate));

            return Constants.monthDateYearFormatter.format(mSelectedDate);


    }

    /**
     * Closes the fragment
     */
    private void closeFragment() {

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment calendarFragment = fragmentManager.findFragmentByTag(CALENDAR_FRAGMENT);
        transaction.remove(calendarFragment);
        transaction.commit();

    }

    /**
     * Click listener when the user cancels the calendar
     * @param v
     */
    public void cancelClicked(View v) {

        if(v!=null) {
            RelativeLayout layout = (RelativeLayout) v.getParent().getParent();
            EditText value = (EditText)layout.findViewById(R.id.other_number_edit_text);
            if(value!=null)
            {
                hideKeyboard(value);
            }
        }


        mSelectedOptions.clear();

        closeFragment();
    }

    /**
     * @param map        The previous view
     */
    public void setPreviousView(HashMap<String, Object> map) {

        previousView = map;
    }

    /**
     * Toggles the date on the calendar to appear selected
     * or unselected
     * @param selected      Whether or not the cell should be selected
     * @param new_map       The new view
     */
    public void  toggleDate(boolean selected, HashMap<String, Object> new_map) {

        View cellview = (View)new_map.get("view");

        String todayDateString = Constants.monthDateYearFormatter.format(Calendar.getInstance().getTime());

        boolean isToday = new_map.get("date").equals(todayDateString);
        // The underline uses the same color as the text.
        int textColorId = selected ? R.color.white : isToday ? R.color.orange : R.color.black;
        int decimalColor = getResources().getColor(textColorId);
        ImageView background = (ImageView)cellview.findViewById(R.id.orange_circle);
        background.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        ((TextView)cellview.findViewById(R.id.dateTextView)).setTextColor(decimalColor);
        cellview.findViewById(R.id.dateUnderline).setBackgroundColor(decimalColor);

    }

    /**
     * Adds the time chosen in the calendar fragment to the selected date
     */
    private void addTimeToDate() {

        CalendarFragment fragment = (CalendarFragment) getFragmentManager().findFragmentByTag(CALENDAR_FRAGMENT);

        String dateAsString = Constants.monthDateYearFormatter.format(mSelectedDate);

        try {

            mSelectedDate = Constants.calendarFragmentFormatter.parse(dateAsString + " " + fragment.getSelectedTime());

        } catch (ParseException e) {

            Log.d(LOG_TAG, "Parse Exception: " + e);
        }

    }

    /**
     * Starts the calendar fragment upon user click
     * @param view          The Calendar View that we want to add to our scene
     */
    public void createFragment(View view) {

        // Add the Calendar fragment to the screen
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        CalendarFragment calendarFragment = new CalendarFragment();


        transaction.replace(android.R.id.content, calendarFragment, CALENDAR_FRAGMENT);
        transaction.commit();

        // The date and timer setting are given to the fragment right after the commit that
        // schedules adding it.
        calendarFragment.setDate(mSelectedDate);
        calendarFragment.setTimerOff(true);

        // Each opening builds a new Caldroid fragment and listener from the current mSelectedDate.
        insertCalendar(null);

        androidx.fragment.app.FragmentTransaction supportTransaction = getSupportFragmentManager().beginTransaction();
        supportTransaction.replace(R.id.calendar_relative_view, mCaldroidFragment);
        supportTransaction.commit();

    }

    /**
     * Switches every laid-out row to its editable text box and hides its read-only text.
     * findViewByPosition returns null for rows that are not laid out, so rows scrolled off screen
     * are left unchanged.
     */
    @Override
    public void changeEdit() {
        RecyclerView.LayoutManager linearLayoutManager = firstFragment.recyclerView.getLayoutManager();
        for (int i = 0; i < firstFragment.getmTraits().size(); i++) {

            // Get the current layout
            LinearLayout layoutToCheck = (LinearLayout) linearLayoutManager.findViewByPosition(i);




            if (layoutToCheck != null) {
                EditText edit = (EditText) layoutToCheck.findViewById(R.id.edit_message1);
                TextView unedit = (TextView) layoutToCheck.findViewById(R.id.undedit_able);
                if (edit != null && unedit != null) {
                    edit.setVisibility(View.VISIBLE);
                    unedit.setVisibility(View.INVISIBLE);
                }

            }

        }
    }

    /**
     * Copies a picked school's details into the traits and rows that follow the school field, or
     * clears them when canEdit is false. Rows are found by matching their title text with the
     * trait's field name, so only rows that are laid out change on screen, while trait answers are
     * set whether or not their rows are visible.
     */
    @Override
    public void fillIn(PlayerTrait mTrait, HighSchool high, boolean canEdit) {
        boolean fillInFound = false;
        RecyclerView.LayoutManager linearLayoutManager = firstFragment.recyclerView.getLayoutManager();
        int numberOfViews = firstFragment.getmTraits().size();
        for (int i = 0; i < numberOfViews; i++) {
            // canEdit chooses between filling from the school (true) and clearing (false); the two
            // branches walk the list in the same way.
            if (canEdit) {
                // First pass, on data only: traits that share the school trait's field ID and
                // carry one of the eight detail names get the school's value.
                for (int x = 0; x < numberOfViews; x++) {
                    PlayerTrait current = firstFragment.getmTraits().get(x);
                    if (current.getField_id().equals(mTrait.getField_id())) {
                        switch (current.getFieldName()) {
                            case "CEEB Code":
                                current.setAnswer(high.getmCEEB());
                                break;
                            case "Country":
                                current.setAnswer(high.getmCountry());
                                break;
                            case "Address 1":
                                current.setAnswer(high.getmAddress1());
                                break;
                            case "Address 2":
                                current.setAnswer(high.getmAddress2());
                                break;
                            case "Address 3":
                                current.setAnswer(high.getmAddress3());
                                break;
                            case "ZIP":
                                current.setAnswer(high.getmZip());
                                break;
                            case "City":
                                current.setAnswer(high.getmCity());
                                break;
                            case "State":
                                current.setAnswer(high.getmState());
                                break;
                        }

                    }
                }

                // Taken before the fill loop moves i, so the match check below still tests the
                // trait at the index this iteration started on.
                PlayerTrait current = firstFragment.getmTraits().get(i);
                // After the school field's row is handled, this pass walks the eight positions
                // after it. The i++ below advances the outer index so those positions are not
                // visited again. Rows are matched by title text against the trait at i, and
                // only rows that are laid out can be found.
                if (fillInFound) {
                    // Fill the school's details into the fields that follow the school field
                    for (int y = 0; y < 8; y++) {
                        PlayerTrait previous;
                        try {

                            // Fewer than eight traits may follow; a position past the end is
                            // skipped, and i still advances.
                            previous = firstFragment.getmTraits().get(i);
                        } catch (IndexOutOfBoundsException e) {
                            i++;
                            continue;
                        }

                        for (int z = 0; z < numberOfViews; z++) {

                            LinearLayout layoutToCheck;
                            try {
                                layoutToCheck = (LinearLayout) linearLayoutManager.findViewByPosition(z);
                            } catch (IndexOutOfBoundsException e) {
                                break;
                            }
                            if (layoutToCheck != null) {
                                TextView title_up;
                                try {
                                    title_up = (TextView) layoutToCheck.findViewById(R.id.text1);
                                } catch (IndexOutOfBoundsException e) {
                                    break;
                                }
                                if (title_up != null) {
                                    try {
                                        // Only a row whose title equals this trait's field name is
                                        // changed, so each detail reaches the row that shows the
                                        // same field.
                                        if (title_up.getText().equals(previous.getFieldName())) {
                                            EditText edit = (EditText) layoutToCheck.findViewById(R.id.edit_message1);
                                            EditText edited = (EditText) layoutToCheck.findViewById(R.id.edit_message2);
                                            TextView unedit = (TextView) layoutToCheck.findViewById(R.id.undedit_able);
                                            switch (previous.getFieldName()) {
                                                case "CEEB Code":
                                                    unedit.setText(high.getmCEEB());
                                                    previous.setAnswer(high.getmCEEB());
                                                    // The school's value appears in the read-only text
                                                    // and both editors are hidden, so the detail cannot
                                                    // be typed over while the school is set.
                                                    setUnedit(edited, unedit, edit);
                                                    break;
                                                case "Country":
                                                    unedit.setText(high.getmCountry());
                                                    previous.setAnswer(high.getmCountry());
                                                    setUnedit(edited, unedit, edit);
                                                    break;
                                                case "Address 1":
                                                    unedit.setText(high.getmAddress1());
                                                    previous.setAnswer(high.getmAddress1());
                                                    setUnedit(edited, unedit, edit);
                                                    break;
                                                case "Address 2":
                                                    unedit.setText(high.getmAddress2());
                                                    previous.setAnswer(high.getmAddress2());
                                                    setUnedit(edited, unedit, edit);
                                                    break;
                                                case "Address 3":
                                                    unedit.setText(high.getmAddress3());
                                                    previous.setAnswer(high.getmAddress3());
                                                    setUnedit(edited, unedit, edit);
                                                    break;
                                                case "ZIP":
                                                    unedit.setText(high.getmZip());
                                                    previous.setAnswer(high.getmZip());
                                                    setUnedit(edited, unedit, edit);
                                                    break;
                                                case "City":
                                                    unedit.setText(high.getmCity());
                                                    previous.setAnswer(high.getmCity());
                                                    setUnedit(edited, unedit, edit);
                                                    break;
                                                case "State":
                                                    unedit.setText(high.getmState());
                                                    previous.setAnswer(high.getmState());
                                                    setUnedit(edited, unedit, edit);
                                                    break;

                                            }
                                        }
                                    } catch (IndexOutOfBoundsException e) {
                                        break;
                                    }

                                }

                            }


                        }

                        i++;
                    }

                    fillInFound = false;
                }


                // When the row for this trait is the school field itself, its alternate editor
                // edit_message2 is shown in place of the normal editor and read-only text.
                if (current.getField_id().equals(mTrait.getField_id())) {
                    for (int j = 0; j < numberOfViews; j++) {


                        LinearLayout layoutToCheck = (LinearLayout) linearLayoutManager.findViewByPosition(i);
                        if (layoutToCheck != null) {
                            TextView titleView = (TextView) layoutToCheck.findViewById(R.id.text1);
                            if (titleView != null && titleView.getText().equals(current.getFieldName())) {
                                EditText edit = (EditText) layoutToCheck.findViewById(R.id.edit_message1);
                                EditText edited = (EditText) layoutToCheck.findViewById(R.id.edit_message2);
                                TextView unedit = (TextView) layoutToCheck.findViewById(R.id.undedit_able);

                                edited.setVisibility(View.VISIBLE);
                                edit.setVisibility(View.INVISIBLE);
                                unedit.setVisibility(View.INVISIBLE);

                            }
                        }

                    }

                    // Makes the next iteration fill the rows that follow the school field.
                    fillInFound = true;
                }

            } else {
                // Clearing mirrors the fill: matching traits lose their answers, and their rows
                // get back the normal editor.
                for (int x = 0; x < numberOfViews; x++) {
                    PlayerTrait current = firstFragment.getmTraits().get(x);
                    if (current.getField_id().equals(mTrait.getField_id())) {
                        switch (current.getFieldName()) {
                            case "CEEB Code":
                                current.setAnswer("");
                                break;
                            case "Country":
                                current.setAnswer("");
                                break;
                            case "Address 1":
                                current.setAnswer("");
                                break;
                            case "Address 2":
                                current.setAnswer("");
                                break;
                            case "Address 3":
                                current.setAnswer("");
                                break;
                            case "ZIP":
                                current.setAnswer("");
                                break;
                            case "City":
                                current.setAnswer("");
                                break;
                            case "State":
                                current.setAnswer("");
                                break;
                        }

                    }
                }

                PlayerTrait current = firstFragment.getmTraits().get(i);
                if (fillInFound) {

                    // Clear the fields that follow the school field
                    for (int y = 0; y < 8; y++) {
                        PlayerTrait previous;
                        try {

                            // Same bounds handling as in the fill branch: missing positions are
                            // skipped while i still advances.
                            previous = firstFragment.getmTraits().get(i);
                        } catch (IndexOutOfBoundsException e) {
                            i++;
                            continue;
                        }

                        for (int z = 0; z < numberOfViews; z++) {

                            View layoutChild;
                            try {
                                layoutChild = linearLayoutManager.findViewByPosition(z);
                            } catch (IndexOutOfBoundsException e) {
                                break;
                            }
                            LinearLayout layoutToCheck;
                            try {
                                layoutToCheck = (LinearLayout) layoutChild;
                            } catch (IndexOutOfBoundsException e) {
                                break;
                            }
                            if (layoutToCheck != null) {
                                TextView title_up;
                                try {
                                    title_up = (TextView) layoutToCheck.findViewById(R.id.text1);
                                } catch (IndexOutOfBoundsException e) {
                                    break;
                                }
                                if (title_up != null) {
                                    try {
                                        if (title_up.getText().equals(previous.getFieldName())) {
                                            EditText edit = (EditText) layoutToCheck.findViewById(R.id.edit_message1);
                                            EditText edited = (EditText) layoutToCheck.findViewById(R.id.edit_message2);
                                            TextView unedit = (TextView) layoutToCheck.findViewById(R.id.undedit_able);


                                            switch (previous.getFieldName()) {
                                                case "CEEB Code":
                                                    edit.setText("");
                                                    previous.setAnswer("");
                                                    // Returns the row to its normal editable state with
                                                    // an empty text, so the user can type the detail by
                                                    // hand.
                                                    setView(edited, unedit, edit);
                                                    break;
                                                case "Country":
                                                    edit.setText("");
                                                    previous.setAnswer("");
                                                    setView(edited, unedit, edit);
                                                    break;
                                                case "Address 1":
                                                    edit.setText("");
                                                    previous.setAnswer("");
                                                    setView(edited, unedit, edit);
                                                    break;
                                                case "Address 2":
                                                    edit.setText("");
                                                    previous.setAnswer("");
                                                    setView(edited, unedit, edit);
                                                    break;
                                                case "Address 3":
                                                    edit.setText("");
                                                    previous.setAnswer("");
                                                    setView(edited, unedit, edit);
                                                    break;
                                                case "ZIP":
                                                    edit.setText("");
                                                    previous.setAnswer("");
                                                    setView(edited, unedit, edit);
                                                    break;
                                                case "City":
                                                    edit.setText("");
                                                    previous.setAnswer("");
                                                    setView(edited, unedit, edit);
                                                    break;
                                                case "State":
                                                    edit.setText("");
                                                    previous.setAnswer("");
                                                    setView(edited, unedit, edit);
                                                    break;

                                            }
                                        }
                                    } catch (IndexOutOfBoundsException e) {
                                        break;
                                    }

                                }

                            }


                        }

                        i++;
                    }

                    fillInFound = false;
                }


                if (current.getField_id().equals(mTrait.getField_id())) {
                    for (int j = 0; j < numberOfViews; j++) {


                        // The school field's row goes back to its normal editor once the school is
                        // cleared.
                        LinearLayout layoutToCheck = (LinearLayout) linearLayoutManager.findViewByPosition(i);
                        if (layoutToCheck != null) {
                            TextView titleView = (TextView) layoutToCheck.findViewById(R.id.text1);
                            if (titleView != null && titleView.getText().equals(current.getFieldName())) {
                                EditText edit = (EditText) layoutToCheck.findViewById(R.id.edit_message1);
                                EditText edited = (EditText) layoutToCheck.findViewById(R.id.edit_message2);
                                TextView unedit = (TextView) layoutToCheck.findViewById(R.id.undedit_able);

                                edited.setVisibility(View.INVISIBLE);
                                edit.setVisibility(View.VISIBLE);
                                unedit.setVisibility(View.INVISIBLE);

                            }
                        }

                    }

                    // Makes the next iteration clear the eight rows that follow.
                    fillInFound = true;
                }


            }


        }


    }

    /**
     * Editable state: only edit_message1 is visible. The arguments are (edited, unedit, edit), the
     * same order as in setUnedit.
     */
    public void setView(EditText edited, TextView unedit, EditText edit) {
        edited.setVisibility(View.INVISIBLE);
        edit.setVisibility(View.VISIBLE);
        unedit.setVisibility(View.INVISIBLE);
    }

    /**
     * Read-only state: only the text view is visible, and both editors are hidden.
     */
    public void setUnedit(EditText edited, TextView unedit, EditText edit) {
        unedit.setVisibility(View.VISIBLE);
        edit.setVisibility(View.INVISIBLE);
        edited.setVisibility(View.INVISIBLE);

    }


    /**
     * Converts density-independent pixels to pixels through Constants, with this activity as the
     * context.
     */
    @Override
    public int pixelConvert(int dp) {
        return Constants.densityPixelsToPixels(this, dp);
    }

    @Override
    public void showCalendar(View view, SearchAdapter.ViewHolder holder, int i, PlayerTrait theTrait) {}
}
