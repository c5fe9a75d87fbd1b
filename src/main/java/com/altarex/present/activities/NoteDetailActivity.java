package com.altarex.present.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altarex.present.R;
import com.altarex.present.models.Note;
import com.altarex.present.models.Player;
import com.altarex.present.requests.GetInteractionData;
import com.altarex.present.utils.Constants;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one note's details and lets the user edit or delete it. The note is loaded from the server
 * on every resume, so returning from the edit screen reloads it.
 */
public class NoteDetailActivity extends BaseActivity {

    private final String LOG_TAG = "EmailDetailActivity";
    Player mPlayer;
    Note mNote;
    String mNoteType, mNoteID, mSportID;
    InteractionData noteDetail;
    TextView noteTypeTextView, createdByTextView, numberCalledTextView, startDateTextView, messageTextView, numberCalledFromTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_detail);

        // Other Setup
        setTitle("Note Detail"); // Action Bar Title

        // Set Up Player View
        noteTypeTextView = (TextView) findViewById(R.id.note_type_text_view);
        createdByTextView = (TextView) findViewById(R.id.created_by_text_view);
        numberCalledTextView = (TextView) findViewById(R.id.number_called_text_view);
        numberCalledFromTextView = (TextView) findViewById(R.id.called_from_text_view);
        startDateTextView = (TextView) findViewById(R.id.start_date_text_view);
        messageTextView = (TextView) findViewById(R.id.message_text_view);
    }

    /**
     * Reads the intent extras under lower-case keys ("player", "noteID", "sportID", "noteType")
     * each time the screen resumes, then requests the comment details again.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Get the player from the intent
        mPlayer = getIntent().getExtras().getParcelable("player");
        mNoteID = getIntent().getExtras().getString("noteID");
        mSportID = getIntent().getExtras().getString("sportID");
        mNoteType = getIntent().getExtras().getString("noteType");

        //make request
        InteractionData commentDetails = new InteractionData(getApplicationContext(), this, "https://mobile.example/MobileService/MobileService.svc/GetCommentDetails");
        commentDetails.GetCommentDetails(mNoteID, mPlayer.getReceiverID(), mPlayer.getReceiverType());
        commentDetails.execute();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_note_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.edit_note:
                editNote();
                break;

            case R.id.close_note:
                NoteDetailActivity.this.onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Needs mNote, which is set only once the details response has arrived: until then it does
     * nothing. The intent's note id is written into the note before it is passed on. "new" false
     * opens the editor for an existing note, with a one-player list under "Players".
     */
    private void editNote() {
        if (mNote == null)
            return;
        // Start the Edit Note Activity
        Bundle bundle = new Bundle();
        mNote.setNoteID(mNoteID);
        bundle.putSerializable("Note", mNote);
        ArrayList<Player> playerList = new ArrayList<>(Arrays.asList(mPlayer));
        bundle.putParcelableArrayList("Players", playerList);
        bundle.putBoolean("new", false);

        Intent intent = new Intent(this, AddEditNoteActivity.class).putExtras(bundle);
        startActivity(intent);
    }

    private void populateNoteView() {
        RelativeLayout violationRelatitveLayout = (RelativeLayout) findViewById(R.id.violation_layout);
        // The violation row is shown only when the note has a violation.
        if (Constants.isNull(mNote.getViolation())){
            violationRelatitveLayout.setVisibility(View.GONE);
        } else {
            violationRelatitveLayout.setVisibility(View.VISIBLE);
            TextView violationTextView = (TextView) findViewById(R.id.violation_text_view);
            violationTextView.setText(mNote.getViolation());
        }

        // Type
        noteTypeTextView.setText(Constants.getFullCommentType(mNote.getType()));

        // Created By
        String createdByText = "Created by " + mNote.getCoachName();
        createdByTextView.setText(createdByText);

        // Start Date: reformatted when it parses in either format, otherwise shown as sent
        String uncleanDate = mNote.getStartDate();
        Date date = null;
        try {
            date = Constants.monthDateYearSecondsFormatter.parse(uncleanDate);
        } catch (ParseException e) {
            try {
                date = Constants.rawACSDateFormatter.parse(uncleanDate);
            } catch (ParseException ex) {
                Log.d(LOG_TAG, "Parse Exception: " + ex);
            }
        }
        if (date != null) {
            String formattedDate = Constants.monthDateShortYearFormatter.format(date) + " at " + Constants.timeFormatter.format(date);
            uncleanDate = formattedDate;
        }
        // Lower-casing applies to both the unchanged and the reformatted string.
        startDateTextView.setText(uncleanDate.toLowerCase());

        // Outgoing Callback Number
        String number = mNote.getNumberCalled();
        if (Constants.isNull(number)) {
            numberCalledTextView.setVisibility(View.GONE);
        } else {
            numberCalledTextView.setVisibility(View.VISIBLE);
            // Type "Q" is labelled as texted; every other type is labelled as called.
            String numberCalledBy = mNote.getType().equals("Q") ? "Number Texted " : "Number Called ";
            numberCalledTextView.setText(numberCalledBy + number);
        }

        // Incoming Callback Number
        String number2 = mNote.getNumberCalledFrom();
        if (Constants.isNull(number2)) {
            numberCalledFromTextView.setVisibility(View.GONE);
        } else {
            numberCalledFromTextView.setVisibility(View.VISIBLE);
            String numberCalledBy = "Called From ";
            numberCalledFromTextView.setText(numberCalledBy + number2);
        }

        // Message
        messageTextView.setText(Html.fromHtml(mNote.getMessage()));
    }

    /**
     * Called from the layout with the tapped view. It uses the intent's note id, so it works
     * before the details response has arrived.
     */
    public void deleteNote(View view) {
        //send delete note request
        noteDetail = new InteractionData(getApplicationContext(), this, "https://mobile.example/MobileService/MobileService.svc/DeleteCommentReceiver");
        noteDetail.DeleteCommentReceiver(mNoteID, mPlayer.getReceiverID(), mPlayer.getReceiverType());
        noteDetail.execute();

    }

    // Inner Classes
    public class InteractionData
            //This class adds the response processing callback to the origin InteractionData requester
            extends GetInteractionData {

        public InteractionData(Context ac, Context nav, String endpoint) {
            super(ac, nav, endpoint);
        }

        /**
         * Runs the parent's execute first, then starts the ProcessData task whose onPostExecute
         * handles the reply.
         */
        @Override
        public void execute() {
            super.execute();
            new ProcessData().execute();
        }

        public class ProcessData extends PostJsonData {
            //This class handles the JSON response of this InteractionData request
            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);

                if (jsonObject != null) {
                    // One callback serves both requests, told apart by the top-level key:
                    // "CommentList" for the details and "Result" for a delete. A null response is
                    // ignored.
                    if (jsonObject.has("CommentList")) { //GetCommentDetails
                        mNote = getNote();
                        populateNoteView();
                    } else if (jsonObject.has("Result")) { //DeleteComment
                        //check for positive result
                        try {
                            JSONArray resultArray = jsonObject.getJSONArray("Result");
                            JSONObject resultObject = resultArray.getJSONObject(0);
                            String answer = resultObject.getString("result");
                            // Only a result of "1" closes the screen. Any other value, an empty
                            // Result array or a JSON error leaves it open, and the error is only
                            // logged.
                            if (answer.equals("1")) {
                                NoteDetailActivity.this.onBackPressed();
                            }
                        } catch (JSONException ex) {
                            Log.d(LOG_TAG, "JSON Exception: " + ex);
                        }
                    }
                }
            }
        }
    }
}
