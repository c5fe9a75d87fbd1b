/*
 * Shows the phone numbers for one player and starts the call-note flow when a number is tapped.
 * The intent bundle supplies the Player and, optionally, a list of extra labelled numbers. For
 * receiver type "R" the requests run as a chain: compliance rules (which show or hide a warning),
 * then player details (which fill the contact, cell and extra number rows), then the last outgoing
 * call date. Other types start the chain at player details. placePhoneCall hands the player, the
 * last-call text and the warning text to either a dialer screen or the note editor.
 */
package com.altarex.present.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altarex.present.R;
import com.altarex.present.models.Player;
import com.altarex.present.models.PlayerDetail;
import com.altarex.present.requests.GetInteractionData;
import com.altarex.present.requests.GetPlayerData;
import com.altarex.present.utils.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneCallActivity extends BaseActivity {

    private final String LOG_TAG = "PhoneCallActivity";

    Player mPlayer;
    TextView fatherNumberTextView, motherNumberTextView, guardianNumberTextView, otherContact1NumberTextView, otherContact2NumberTextView, contactNumberTextView, cellNumberTextView, warningTextView, lastCallDateTextView;
    RelativeLayout motherNumberRelativeLayout, fatherNumberRelativeLayout, guardianNumberRelativeLayout, otherContact1NumberRelativeLayout, otherContact2NumberRelativeLayout, contactNumberRelativeLayout, cellNumberRelativeLayout, otherPhoneNumbersRelativeLayout, lastCallDateRelativeLayout;
    /**
     * Each map is expected to hold one of the keys "Mother Phone", "Father Phone", "Guardian
     * Phone", "Other Contact 1 Phone" or "Other Contact 2 Phone". It stays null when the bundle
     * has no "otherPhoneNumbers" entry.
     */
    private ArrayList<HashMap<String, String>> otherPhoneNumbers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_call);

        // Action bar title
        setTitle("Number to Call");

        // Get the bundle from the previous activity
        Bundle bundle = getIntent().getExtras();
        // The caller must pass "Player": mPlayer is dereferenced without a check at the end of
        // onCreate and in every request.
        if (bundle.containsKey("Player")) {
            mPlayer = bundle.getParcelable("Player");
        }
        if (bundle.containsKey("otherPhoneNumbers")) {
            otherPhoneNumbers = (ArrayList<HashMap<String, String>>) bundle.getSerializable("otherPhoneNumbers");
        }

        // Set up the views
        warningTextView = (TextView) findViewById(R.id.warning_text_view);
        lastCallDateRelativeLayout = (RelativeLayout) findViewById(R.id.last_call_date_relative_layout);
        lastCallDateTextView = (TextView) findViewById(R.id.last_call_date);
        contactNumberRelativeLayout = (RelativeLayout) findViewById(R.id.contact_number_layout);
        contactNumberTextView = (TextView) findViewById(R.id.contact_number_text_view);
        cellNumberRelativeLayout = (RelativeLayout) findViewById(R.id.cell_number_layout);
        cellNumberTextView = (TextView) findViewById(R.id.cell_number_text_view);
        otherPhoneNumbersRelativeLayout = (RelativeLayout) findViewById(R.id.other_phone_numbers_relative_layout);

        // The views for the extra numbers are looked up only when extra numbers exist, so those
        // fields stay null otherwise. The player-details handler tests the same condition before
        // writing to them.
        if (otherPhoneNumbers != null && otherPhoneNumbers.size() > 0) {
            otherPhoneNumbersRelativeLayout.setVisibility(View.VISIBLE);
            // Set up the rest of the phone numbers views
            motherNumberRelativeLayout = (RelativeLayout) findViewById(R.id.mother_number_layout);
            motherNumberTextView = (TextView) findViewById(R.id.mother_number_text_view);
            fatherNumberRelativeLayout = (RelativeLayout) findViewById(R.id.father_number_layout);
            fatherNumberTextView = (TextView) findViewById(R.id.father_number_text_view);
            guardianNumberRelativeLayout = (RelativeLayout) findViewById(R.id.guardian_number_layout);
            guardianNumberTextView = (TextView) findViewById(R.id.guardian_number_text_view);
            otherContact1NumberRelativeLayout = (RelativeLayout) findViewById(R.id.other_contact_1_number_layout);
            otherContact1NumberTextView = (TextView) findViewById(R.id.other_contact_1_number_text_view);
            otherContact2NumberRelativeLayout = (RelativeLayout) findViewById(R.id.other_contact_2_number_layout);
            otherContact2NumberTextView = (TextView) findViewById(R.id.other_contact_2_number_text_view);

        }

        // Type "R" gets the compliance check first, and its response then calls fetchPlayerData.
        // Other types skip that request, so warningTextView keeps whatever text the layout gives
        // it.
        if (mPlayer.getReceiverType().equals("R")) {
            checkForPotentialViolations();
        } else {
            fetchPlayerData();
        }
    }


    // Data Fetching Methods
    public void checkForPotentialViolations() {
        Date date = new Date();
        Constants.monthDateYearFormatter.format(date);
        Constants.timeFormatter.format(date);

        // Asks for the compliance rules of comment type "C" for this single receiver. The reply
        // has "Data" or "WarningMessageList" and is handled in ProcessPostData.
        InteractionData getCallRules = new InteractionData(getApplicationContext(), this, "https://mobile.example/MobileService/MobileService.svc/GetComplianceRulesByPlayer");
        getCallRules.GetComplianceRulesByOnePlayer("C", mPlayer.getReceiverType(), mPlayer.getReceiverID());
        // The "POST" argument is what starts ProcessPostData. Without it the request is sent but
        // no response handler runs.
        getCallRules.execute("POST");
    }

    private void fetchLastCallDate() {
        // Asks for the date of the receiver's last comment of type "C". The reply comes back under
        // "Result" and is passed to determineLastDate.
        InteractionData lastCallDateData = new InteractionData(getApplicationContext(), this, "https://mobile.example/MobileService/MobileService.svc/GetLastCommentDate");
        lastCallDateData.GetLastCommentDate(mPlayer.getReceiverID(), mPlayer.getReceiverType(), "C");
        lastCallDateData.execute("POST");
    }

    /**
     * An empty answer means there was no earlier outgoing call, so the row is hidden. Any other
     * text is shown as sent after a prefix: an answer X becomes "Last Outgoing Call: X".
     */
    private void determineLastDate(String response) {
        String date = response;
        if (date.length() > 0) {
            // There was a previous phone call
            lastCallDateRelativeLayout.setVisibility(View.VISIBLE);
            String lastCallDateString = "Last Outgoing Call: " + date;
            lastCallDateTextView.setText(lastCallDateString);
        } else {
            // No previous outgoing call
            lastCallDateRelativeLayout.setVisibility(View.GONE);
        }
    }

    private void fetchPlayerData() {
        PlayerData player = new PlayerData(getApplicationContext(), this, "https://mobile.example/MobileService/MobileService.svc/GetPlayerDetails");
        // The sport id comes from saved preferences, not from the intent. The reply is handled by
        // PlayerData.ProcessData, which goes on to fetch the last call date.
        player.GetPlayerDetails(mPlayer.getReceiverID(), mPlayer.getReceiverType(), getSavedPreferenceData("sportID"));
        player.execute();
    }

    /**
     * Called with the tapped row, whose tag picks the number. Both targets get a one-player list,
     * "new" and "phoneCall" set to true, and the current texts of the last-call and warning views.
     * If their responses have not arrived yet, those texts are whatever the views hold at that
     * moment.
     */
    public void placePhoneCall(View view) {
        String numberToCall = "";
        Bundle bundle = new Bundle();
        ArrayList<Player> playerList = new ArrayList<>(Collections.singletonList(mPlayer));
        bundle.putParcelableArrayList("Players", playerList);
        bundle.putBoolean("new", true);
        bundle.putBoolean("phoneCall", true);
        bundle.putString("lastCallDate", lastCallDateTextView.getText().toString());
        bundle.putString("warning", warningTextView.getText().toString());

        // The "other" tag opens the dialer without a number. Every other tag reads the number from
        // the matching view, whose text was already passed through Constants.formatPhoneNumber.
        if (view.getTag().equals("other")) {
            Intent intent = new Intent(this, DialerActivity.class)
                    .putExtras(bundle);
            startActivity(intent);
        } else {
            // A tag that matches no case leaves numberToCall as the empty string.
            switch (view.getTag().toString()) {
                case "mother":
                    numberToCall = motherNumberTextView.getText().toString();
                    break;
                case "father":
                    numberToCall = fatherNumberTextView.getText().toString();
                    break;
                case "guardian":
                    numberToCall = guardianNumberTextView.getText().toString();
                    break;
                case "contact":
                    numberToCall = contactNumberTextView.getText().toString();
                    break;
                case "cell":
                    numberToCall = cellNumberTextView.getText().toString();
                    break;
                case "otherContact1":
                    numberToCall = otherContact1NumberTextView.getText().toString();
                    break;
                case "otherContact2":
                    numberToCall = otherContact2NumberTextView.getText().toString();
                    break;
            }
            // The note editor starts only when Constants.isNull does not hold for the chosen text.
            if (!Constants.isNull(numberToCall)) {
                bundle.putString("numberToCall", numberToCall);
                Intent intent = new Intent(this, AddEditNoteActivity.class)
                        .putExtras(bundle);
                startActivity(intent);
            }
        }

    }


    // Inner Classes
    public class PlayerData
            //This class adds the response processing callback to the origin GetPlayers requester
            extends GetPlayerData {

        public PlayerData(Context ac, Context nav, String endpoint) {
            super(ac, nav, endpoint);
        }

        /**
         * Starts the request and then the response processor, in that order.
         */
        @Override
        public void execute() {
            super.execute();
            new ProcessData().execute();
        }

        public class ProcessData extends PostJsonData {
            //This class handles the JSON response of this GetPlayers request
            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                // Only a response containing "PlayerDetails" fills the views and goes on to the
                // last-call-date request. Any other response ends the chain there.
                if (jsonObject != null && jsonObject.has("PlayerDetails")) {
                    PlayerDetail playerDetail = getPlayerDetail();
                    String contactNumber = playerDetail.getContactNumber();
                    String cellNumber = playerDetail.getCellPhoneNumber();
                    // A missing number makes its row unclickable, so placePhoneCall is not reached
                    // from it, and its text view keeps its layout text.
                    if (Constants.isNull(contactNumber)) {
                        contactNumberRelativeLayout.setClickable(false);
                    } else {
                        contactNumberTextView.setText(Constants.formatPhoneNumber(playerDetail.getContactNumber()));
                    }
                    if (Constants.isNull(cellNumber)) {
                        cellNumberRelativeLayout.setClickable(false);
                    } else {
                        cellNumberTextView.setText(Constants.formatPhoneNumber(playerDetail.getCellPhoneNumber()));
                    }
                    if (otherPhoneNumbers != null && otherPhoneNumbers.size() > 0) {
                        // Within one map, the keys are tested in a fixed order and only the first
                        // match is used. For example, a map holding both "Mother Phone" and
                        // "Father Phone" sets only the mother number. A later map with the same
                        // key overwrites the earlier number.
                        for (HashMap<String, String> map : otherPhoneNumbers) {
                            if (map.containsKey("Mother Phone")) {
                                String number = map.get("Mother Phone");
                                motherNumberTextView.setText(Constants.formatPhoneNumber(number));
                            } else if (map.containsKey("Father Phone")) {
                                String number = map.get("Father Phone");
                                fatherNumberTextView.setText(Constants.formatPhoneNumber(number));
                            } else if (map.containsKey("Guardian Phone")) {
                                String number = map.get("Guardian Phone");
                                guardianNumberTextView.setText(Constants.formatPhoneNumber(number));
                            } else if (map.containsKey("Other Contact 1 Phone")) {
                                String number = map.get("Other Contact 1 Phone");
                                otherContact1NumberTextView.setText(Constants.formatPhoneNumber(number));
                            } else if (map.containsKey("Other Contact 2 Phone")) {
                                String number = map.get("Other Contact 2 Phone");
                                otherContact2NumberTextView.setText(Constants.formatPhoneNumber(number));
                            }
                        }
                    }
                    //fetch last call date
                    fetchLastCallDate();
                }
            }
        }
    }

    public class InteractionData
            //This class adds the response processing callback to the origin InteractionData requester
            extends GetInteractionData {

        public InteractionData(Context ac, Context nav, String endpoint) {
            super(ac, nav, endpoint);
        }

        /**
         * This overload is the one used in this class, always with "POST". Any other method string
         * sends the request but never processes the reply.
         */
        public void execute(String HTTPMethod) {
            super.execute();

            if (HTTPMethod.equals("POST")) {
                new ProcessPostData().execute();
            }
        }

        public class ProcessPostData extends PostJsonData {
            //This class handles the JSON response of this InteractionData request
            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                //InteractionData will come back in 2 scenarios
                //1. Compliance rules (Data or WarningMessageList)
                //2. Last comment date (Result)
                if (jsonObject != null) {
                    // Whether the warning is shown or hidden, the handler then calls
                    // fetchPlayerData. So for type "R" the number rows are filled only after the
                    // compliance reply arrives.
                    if (jsonObject.has("Data") || jsonObject.has("WarningMessageList")) {
                        RelativeLayout warningRelativeLayout = (RelativeLayout) findViewById(R.id.warning_relative_layout);

                        //check for warning message
                        String warningMessage = getWarningMessage();

                        // A null warning hides the row. Any non-null text, even an empty one,
                        // makes the row visible.
                        if (warningMessage == null) {
                            warningRelativeLayout.setVisibility(View.GONE);
                        } else {
                            warningRelativeLayout.setVisibility(View.VISIBLE);

                            warningTextView.setText(getWarningMessage());
                        }
                        //Fetch Player Data

                        fetchPlayerData();
                    } else if (jsonObject.has("Result")) {
                        try {
                            // Reads the "result" string of the first array element. An empty array
                            // or a missing field throws JSONException, which is only logged, and
                            // the last-call row is left unchanged.
                            JSONArray resultArray = jsonObject.getJSONArray("Result");
                            JSONObject resultObject = resultArray.getJSONObject(0);
                            String answer = resultObject.getString("result");
                            determineLastDate(answer);
                        } catch (JSONException ex) {
                            Log.d(LOG_TAG, "JSON Exception: " + ex);
                        }
                    }
                }
            }
        }
    }
}
