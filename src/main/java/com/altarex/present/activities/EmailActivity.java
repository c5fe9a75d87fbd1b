/*
 * Lets a user compose one email to the players passed in the "Players" intent extra, attach server
 * documents, insert merge-field tokens into the body, and save the message through a POST request.
 * Each server call builds a new InteractionData, stores it in the interactionData field and runs
 * it. ProcessData.onPostExecute then picks a branch by which key the JSON reply contains: the
 * document list, warnings, flagged players or the save result. onCreate starts the document
 * request and, when the first recipient has receiver type "R", a compliance check whose reply
 * fills mViolationPlayers and drives the warning banner. Sending always goes through
 * validateEmail, which can route through the showAlert dialog before sendEmail.
 */
package com.altarex.present.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.altarex.present.R;
import com.altarex.present.adapters.AttachmentFragmentListItem;
import com.altarex.present.models.Document;
import com.altarex.present.models.Player;
import com.altarex.present.requests.GetInteractionData;
import com.altarex.present.utils.Constants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the attachment fragment's listener, so the fragment reports each tapped document to
 * onItemSelected here.
 */
public class EmailActivity extends BaseActivity implements AttachmentListFragment.OnFragmentInteractionListener {

    /**
     * Also read by the inner response classes through EmailActivity.this.
     */
    private String LOG_TAG = EmailActivity.class.getSimpleName();
    /**
     * attachFile and removeFragment find the attachment fragment by this tag, so both must use the
     * same value.
     */
    private final String ATTACHMENT_FRAGMENT_TAG = "ATTACHMENT_FRAGMENT";
    /**
     * Set to this in onCreate, so the inner response class can show a Toast from its callback.
     */
    Context context;
    String coachName, sportID;
    EditText subjectEditText, emailEditText;
    TextView warningTextView;
    /**
     * Overwritten by every new request, so it only refers to the most recently started one;
     * earlier requests still run and deliver their replies.
     */
    InteractionData interactionData;
    /**
     * Comes from the intent and is the list sendEmail serializes; removeRecipientsWithWarnings
     * removes entries from it in place.
     */
    ArrayList<Player> mSelectedRecipients;
    /**
     * One row per fetched document, appended when the document reply arrives; attachFile hands
     * this same list to the fragment.
     */
    ArrayList<AttachmentFragmentListItem> attachmentFragmentListItems;
    /**
     * attachments holds the documents toggled on in the picker, in toggle order; documentsList
     * stays null until the document reply is handled.
     */
    ArrayList<Document> attachments, documentsList;

    /**
     * Starts empty in onCreate; a compliance reply replaces it only when it is non-empty, and
     * removeRecipientsWithWarnings clears it.
     */
    private ArrayList<Player> mViolationPlayers;

    /**
     * Sets only the visibility of the banner and of the remove button; the warning text is set
     * elsewhere. With 0 flagged players both are hidden, with 1 the banner shows but the button
     * stays hidden, and with 2 or more both show.
     */
    private void setWarningString() {
        boolean gone = mViolationPlayers.size() == 0;
        boolean oneRecipient = mViolationPlayers.size() <= 1;
        RelativeLayout warningView = (RelativeLayout) findViewById(R.id.warning_relative_layout);
        Button removeButton = (Button) findViewById(R.id.remove_button);
        warningView.setVisibility(gone ? View.GONE : View.VISIBLE);
        removeButton.setVisibility(oneRecipient ? View.GONE : View.VISIBLE);
        if (!oneRecipient) {
            // OR-ing the underline flag keeps any paint flags the button already has.
            removeButton.setPaintFlags(removeButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            removeButton.setText("Deselect these recruits");
        }
    }

    /**
     * Leaves the header text unchanged when the list is null or empty.
     */
    private void setupNameView() {
        if (mSelectedRecipients != null && !mSelectedRecipients.isEmpty()) {
            String recipientName = mSelectedRecipients.get(0).getName();
            // is this a recruit with first and last name?
            if (recipientName.contains(", ")) {
                // Reorders "Last, First" into "First Last", for example "Smith, John" becomes
                // "John Smith"; only the first two parts of the split are used.
                String[] nameArray = recipientName.split(", ");
                recipientName = nameArray[1] + " " + nameArray[0];
            }
            int others = mSelectedRecipients.size() - 1;
            // With 3 recipients this gives "John Smith and 2 others", with 2 "John Smith and 1
            // other", and with 1 just the name.
            String fullText = others > 0 ? recipientName + " and " + others + (others == 1 ? " other" : " others") : recipientName;
            ((TextView) findViewById(R.id.recipients_text_view)).setText(fullText);
        }
    }

    /**
     * Click handler for the remove button; each flagged player is removed with ArrayList.remove,
     * which matches by equals.
     */
    public void removeRecipientsWithWarnings(View view) {
        for (Player player : mViolationPlayers) {
            mSelectedRecipients.remove(player);
        }
        mViolationPlayers.clear();
        // If every recipient was flagged there is nothing left to send, so the screen is closed.
        if (mSelectedRecipients.size() == 0) {
            onBackPressed();
        } else {
            setupNameView();
        }
        // The flagged list is now empty, so this hides both the banner and the button.
        setWarningString();
    }

    private void hideWarningView() {
        RelativeLayout warningView = (RelativeLayout) findViewById(R.id.warning_relative_layout);
        warningView.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email);
        context = this;
        setTitle("New Email");

        sportID = getSavedPreferenceData("sportID");
        coachName = getSavedPreferenceData("coachName");
        mViolationPlayers = new ArrayList<>();
        warningTextView = (TextView) findViewById(R.id.warning_text_view);
        attachments = new ArrayList<>();
        attachmentFragmentListItems = new ArrayList<>();
        // Must hold at least one player, because get(0) below reads the first entry without
        // checking.
        mSelectedRecipients = getIntent().getParcelableArrayListExtra("Players");
        setupNameView();

        // The reply carries "DocumentList" and is handled by the first branch of ProcessData.
        interactionData = new InteractionData(getApplicationContext(), this, "https://mobile-service.example/MobileService.svc/GetDocuments");
        interactionData.GetDocuments(getSavedPreferenceData("sportID"));
        interactionData.execute("POST");

        // Only the first recipient's receiver type decides whether the compliance check runs for
        // the whole list.
        if (mSelectedRecipients.get(0).getReceiverType().equals("R")) {
            checkForPotentialViolations(mSelectedRecipients);
        }

        TextView mergeFieldsView = (TextView) findViewById(R.id.merge_fields);

        subjectEditText = (EditText) findViewById(R.id.subject);
        emailEditText = (EditText) findViewById(R.id.email_text);

        // Shown together with the merge menu so that a tap outside the menu closes it.
        final View clickLayer = findViewById(R.id.click_layer);
        final RelativeLayout mergeMenu = (RelativeLayout) findViewById(R.id.merge_menu);

        TextView firstNameView = (TextView) findViewById(R.id.first_name);
        TextView lastNameView = (TextView) findViewById(R.id.last_name);
        TextView fullNameView = (TextView) findViewById(R.id.full_name);
        TextView emailAddressView = (TextView) findViewById(R.id.email_address);
        TextView contactNumberView = (TextView) findViewById(R.id.contact_number);
        TextView cellNumberView = (TextView) findViewById(R.id.cell_number);
        TextView graduationYearView = (TextView) findViewById(R.id.graduation_year);
        TextView homeAddress1View = (TextView) findViewById(R.id.home_address_1);
        TextView homeAddress2View = (TextView) findViewById(R.id.home_address_2);
        TextView cityView = (TextView) findViewById(R.id.city);
        TextView stateView = (TextView) findViewById(R.id.state);
        TextView zipView = (TextView) findViewById(R.id.zip);
        TextView positionView = (TextView) findViewById(R.id.position);
        TextView senderNameView = (TextView) findViewById(R.id.sender_name);

        // Toggles the menu and the click layer together, so the two are always both visible or
        // both hidden.
        mergeFieldsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mergeMenu.getVisibility() != View.VISIBLE) {
                    mergeMenu.setVisibility(View.VISIBLE);
                    clickLayer.setVisibility(View.VISIBLE);
                } else {
                    mergeMenu.setVisibility(View.INVISIBLE);
                    clickLayer.setVisibility(View.INVISIBLE);
                }
            }
        });

        // The layer is only visible while the menu is open, so in practice a tap here closes the
        // menu.
        clickLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mergeMenu.getVisibility() != View.VISIBLE) {
                    mergeMenu.setVisibility(View.VISIBLE);
                    clickLayer.setVisibility(View.VISIBLE);
                } else {
                    mergeMenu.setVisibility(View.INVISIBLE);
                    clickLayer.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Tapping the body while the menu is open closes it, without inserting a token.
        emailEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mergeMenu.getVisibility() == View.VISIBLE) {
                    mergeMenu.setVisibility(View.INVISIBLE);
                    clickLayer.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Each merge-field handler below follows the same pattern: it replaces the current
        // selection with its token and then closes the menu.
        firstNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getSelectionStart and getSelectionEnd can return -1 when there is no selection,
                // so they are clamped to 0; min and max then handle a selection made backwards.
                int start = Math.max(emailEditText.getSelectionStart(), 0);
                int end = Math.max(emailEditText.getSelectionEnd(), 0);
                // The final argument is the token length ("[[FIRSTNAME]]" has 13 characters) and
                // must change with the token. For a selection from 5 to 9 those four characters
                // are replaced; with only a caret at 5 the token is inserted there.
                emailEditText.getText().replace(Math.min(start, end), Math.max(start, end), "[[FIRSTNAME]]", 0, 13);
                mergeMenu.setVisibility(View.INVISIBLE);
                clickLayer.setVisibility(View.INVISIBLE);
            }
        });

        lastNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int start = Math.max(emailEditText.getSelectionStart(), 0);
                int end = Math.max(emailEditText.getSelectionEnd(), 0);
                emailEditText.getText().replace(Math.min(start, end), Math.max(start, end), "[[LASTNAME]]", 0, 12);
                mergeMenu.setVisibility(View.INVISIBLE);
                clickLayer.setVisibility(View.INVISIBLE);
            }
        });

        fullNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int start = Math.max(emailEditText.getSelectionStart(), 0);
                int end = Math.max(emailEditText.getSelectionEnd(), 0);
                emailEditText.getText().replace(Math.min(start, end), Math.max(start, end), "[[NAME]]", 0, 8);
                mergeMenu.setVisibility(View.INVISIBLE);
                clickLayer.setVisibility(View.INVISIBLE);
            }
        });

        emailAddressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int start = Math.max(emailEditText.getSelectionStart(), 0);
                int end = Math.max(emailEditText.getSelectionEnd(), 0);
                emailEditText.getText().replace(Math.min(start, end), Math.max(start, end), "[[EMAIL]]", 0, 9);
                mergeMenu.setVisibility(View.INVISIBLE);
                clickLayer.setVisibility(View.INVISIBLE);
            }
        });

        contactNumberView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int start = Math.max(emailEditText.getSelectionStart(), 0);
                int end = Math.max(emailEditText.getSelectionEnd(), 0);
                emailEditText.getText().replace(Math.min(start, end), Math.max(start, end), "[[CONTACTNUMBER]]", 0, 17);
                mergeMenu.setVisibility(View.INVISIBLE);
                clickLayer.setVisibility(View.INVISIBLE);
            }
        });

        cellNumberView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int start = Math.max(emailEditText.getSelectionStart(), 0);
                int end = Math.max(emailEditText.getSelectionEnd(), 0);
                // "[[CELLPHONENUMBER]]" is 19 characters, matching the end index passed to
                // replace.
                emailEditText.getText().replace(Math.min(start, end), Math.max(start, end), "[[CELLPHONENUMBER]]", 0, 19);
                mergeMenu.setVisibility(View.INVISIBLE);
                clickLayer.setVisibility(View.INVISIBLE);
            }
        });

        graduationYearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int start = Math.max(emailEditText.getSelectionStart(), 0);
                int end = Math.max(emailEditText.getSelectionEnd(), 0);
                emailEditText.getText().replace(Math.min(start, end), Math.max(start, end), "[[GRADUATIONYEAR]]", 0, 18);
                mergeMenu.setVisibility(View.INVISIBLE);
                clickLayer.setVisibility(View.INVISIBLE);
            }
        });

        homeAddress1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int start = Math.max(emailEditText.getSelectionStart(), 0);
                int end = Math.max(emailEditText.getSelectionEnd(), 0);
                emailEditText.getText().replace(Math.min(start, end), Math.max(start, end), "[[HOMEADDRESS1]]", 0, 16);
                mergeMenu.setVisibility(View.INVISIBLE);
                clickLayer.setVisibility(View.INVISIBLE);
            }
        });

        homeAddress2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int start = Math.max(emailEditText.getSelectionStart(), 0);
                int end = Math.max(emailEditText.getSelectionEnd(), 0);
                emailEditText.getText().replace(Math.min(start, end), Math.max(start, end), "[[HOMEADDRESS2]]", 0, 16);
                mergeMenu.setVisibility(View.INVISIBLE);
                clickLayer.setVisibility(View.INVISIBLE);
            }
        });

        cityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int start = Math.max(emailEditText.getSelectionStart(), 0);
                int end = Math.max(emailEditText.getSelectionEnd(), 0);
                emailEditText.getText().replace(Math.min(start, end), Math.max(start, end), "[[CITY]]", 0, 8);
                mergeMenu.setVisibility(View.INVISIBLE);
                clickLayer.setVisibility(View.INVISIBLE);
            }
        });

        stateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int start = Math.max(emailEditText.getSelectionStart(), 0);
                int end = Math.max(emailEditText.getSelectionEnd(), 0);
                emailEditText.getText().replace(Math.min(start, end), Math.max(start, end), "[[STATE]]", 0, 9);
                mergeMenu.setVisibility(View.INVISIBLE);
                clickLayer.setVisibility(View.INVISIBLE);
            }
        });

        zipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int start = Math.max(emailEditText.getSelectionStart(), 0);
                int end = Math.max(emailEditText.getSelectionEnd(), 0);
                emailEditText.getText().replace(Math.min(start, end), Math.max(start, end), "[[ZIP]]", 0, 7);
                mergeMenu.setVisibility(View.INVISIBLE);
                clickLayer.setVisibility(View.INVISIBLE);
            }
        });

        positionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int start = Math.max(emailEditText.getSelectionStart(), 0);
                int end = Math.max(emailEditText.getSelectionEnd(), 0);
                emailEditText.getText().replace(Math.min(start, end), Math.max(start, end), "[[POSITION]]", 0, 12);
                mergeMenu.setVisibility(View.INVISIBLE);
                clickLayer.setVisibility(View.INVISIBLE);
            }
        });

        // Same pattern; "[[SENDERNAME]]" is 14 characters long.
        senderNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int start = Math.max(emailEditText.getSelectionStart(), 0);
                int end = Math.max(emailEditText.getSelectionEnd(), 0);
                emailEditText.getText().replace(Math.min(start, end), Math.max(start, end), "[[SENDERNAME]]", 0, 14);
                mergeMenu.setVisibility(View.INVISIBLE);
                clickLayer.setVisibility(View.INVISIBLE);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_email, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The send action goes through validation, so an empty subject or body raises a dialog
        // before anything is sent.
        if (id == R.id.send_email) {
            validateEmail();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Click handler that opens the document picker, doing nothing if a fragment with this tag is
     * already present.
     */
    public void attachFile(View view) {
        AttachmentListFragment fragment = (AttachmentListFragment) this.getFragmentManager().findFragmentByTag(ATTACHMENT_FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new AttachmentListFragment();
            fragment.title = "Documents";
            fragment.hasCheckmarks = true;
            // The fragment receives the activity's own list objects, so rows added later by the
            // document reply reach it too. documentsList is null if the reply has not arrived yet.
            fragment.fragmentListItemList = attachmentFragmentListItems;
            fragment.mFetchedData = documentsList;

            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Replacing android.R.id.content puts the picker over the activity's whole content
            // area.
            fragmentTransaction.replace(android.R.id.content, fragment, ATTACHMENT_FRAGMENT_TAG);
            fragmentTransaction.commit();
        }
    }

    /**
     * Toggles membership using ArrayList contains and remove, which match by equals, so tapping
     * the same document twice leaves it unattached.
     */
    @Override
    public void onItemSelected(Object data) {
        Document document = (Document) data;
        if (attachments.contains(document)) {
            attachments.remove(document);
        } else {
            attachments.add(document);
        }
    }

    public void confirmClicked(View view) {
        TextView attachmentCountView = (TextView) findViewById(R.id.attachment_count);
        int attachmentCount = attachments.size();
        // 0 attachments gives an empty label, 1 gives "1 file attached" and 3 gives "3 files
        // attached".
        String attachmentText = attachmentCount > 0 ? attachmentCount + (attachmentCount == 1 ? " file " : " files ") + "attached" : "";
        attachmentCountView.setText(attachmentText);
        removeFragment();
    }

    /**
     * Closes the picker without resetting attachments or the count label, so toggles made before
     * cancelling are kept.
     */
    public void cancelClicked(View view) {
        removeFragment();
    }

    /**
     * Looks up the fragment by the shared tag and removes it in its own transaction.
     */
    private void removeFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = fragmentManager.findFragmentByTag(ATTACHMENT_FRAGMENT_TAG);
        fragmentTransaction.remove(fragment);
        fragmentTransaction.commit();
    }

    /**
     * The Continue button resolves one problem at a time. An empty subject is set to "No Subject"
     * and validation runs again, which may raise the empty-body dialog. An empty body with a
     * subject present sends as is. So with both empty the user sees two dialogs and then the
     * message is sent with an empty body.
     */
    @Override
    public void showAlert(String title, final String string, Context context){

        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(string);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Continue",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if(subjectEditText.getText().length() == 0){
                            subjectEditText.setText("No Subject");
                            validateEmail();
                        } else if(emailEditText.getText().length() == 0) {
                            sendEmail();
                        }
                    }
                });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel Sending",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    /**
     * Passes a null title, so the dialog shows only the message; only when both fields are
     * non-empty is the email sent right away.
     */
    private void validateEmail() {
        String title = null;
        String message = "";

        if(subjectEditText.getText().length() == 0){
            message = "Email does not have a subject";
            showAlert(title, message, this);
        } else if(emailEditText.getText().length() == 0) {
            message = "Email does not have any content";
            showAlert(title, message, this);
        } else {
            sendEmail();
        }
    }

    /**
     * One player uses the single-player compliance request with the receiver's type and ID; more
     * than one sends an array of Type/ReceiverID objects plus the sport ID. An empty list starts
     * no request.
     */
    public void checkForPotentialViolations(ArrayList<Player> players) {
        if (players.size() == 1) {
            Player player = players.get(0);
            interactionData = new InteractionData(getApplicationContext(), this, "https://mobile-service.example/MobileService.svc/GetComplianceRulesByPlayer");
            interactionData.GetComplianceRulesByOnePlayer("L", player.getReceiverType(), player.getReceiverID());
            interactionData.execute("POST");
        } else if (players.size() > 1) {
            JSONArray contacts = new JSONArray();
            for(Player player : players) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("Type", player.getReceiverType());
                    jsonObject.put("ReceiverID", player.getReceiverID());
                } catch (JSONException e) {
                    Log.d(LOG_TAG, "JSON Exception" + e);
                }
                contacts.put(jsonObject);
            }
            interactionData = new InteractionData(getApplicationContext(), this, "https://mobile-service.example/MobileService.svc/GetComplianceRulesByPlayers");
            interactionData.GetComplianceRulesByPlayers("L", getSavedPreferenceData("sportID"), contacts);
            interactionData.execute("POST");
        }
    }

    /**
     * Serializes recipients and attachments into JSON arrays, then posts them; the reply's
     * "Result" key is handled in ProcessData.
     */
    public void sendEmail(){
        interactionData = new InteractionData(getApplicationContext(), this, "https://mobile-service.example/MobileService.svc/SaveMessage");

        JSONArray contacts = new JSONArray();
        // The try wraps the whole loop, so a JSONException stops adding the remaining recipients.
        try {
            for (Player player : mSelectedRecipients) {
                JSONObject current = new JSONObject();
                current.put("Type", player.getReceiverType());
                current.put("ReceiverID", player.getReceiverID());
                contacts.put(current);
            }
        } catch (JSONException e) {
            Log.d(LOG_TAG, "Json Exception: " + e);
        }
        JSONArray attachmentJSONArray = new JSONArray();
        for(Document attachment : attachments) {
            JSONObject jsonObject = new JSONObject();
            // Each attachment has its own try, so a failing document is left out while the others
            // are still added.
            try {
                jsonObject.put("DocID", attachment.getID());
                jsonObject.put("DocName", attachment.getName());
                jsonObject.put("DocUrl", attachment.getURL());
                attachmentJSONArray.put(jsonObject);
            } catch (JSONException e) {
                Log.e("Error with JSON", "exception here: " + e);
            }
        }

        // sportID comes from the field set in onCreate, while the coach name is read from
        // preferences again.
        interactionData.SaveMessage(sportID, subjectEditText.getText().toString(), emailEditText.getText().toString(), getSavedPreferenceData("coachName"), contacts, attachmentJSONArray);
        interactionData.execute("POST");
    }

    /**
     * setWarningString runs first and sets the banner by count alone. The banner is then shown
     * only if the message is not null by Constants.isNull and at least one player is flagged. The
     * text is set in either case.
     */
    private void populateWarningMessage(String warningMessage) {
        int hasWarning = !Constants.isNull(warningMessage) && mViolationPlayers.size() > 0 ? 1 : 0;

        setWarningString();

        RelativeLayout warningLayout = (RelativeLayout) findViewById(R.id.warning_relative_layout);
        warningLayout.setVisibility(hasWarning == 1 ? View.VISIBLE : View.GONE);
        warningTextView.setText(warningMessage);
    }

    /**
     * An inner class, so its callbacks can update this activity's views and fields directly.
     */
    public class InteractionData extends GetInteractionData{

        public InteractionData(Context appContext, Context activityContext, String url) {
            super(appContext, activityContext, url);
        }

        // The request type decides whether a POST or a GET task is started.
        public void execute(String request) {
            // Runs the inherited execute() first and then starts the task that matches the request
            // type; any other string starts no task.
            super.execute();
            if (request.equals("POST")) {
                new ProcessData().execute();
            } else if (request.equals("GET")) {
                new ProcessGetData().execute();
            }
        }
        //Populate data into interface
        public class ProcessData extends PostJsonData {

            /**
             * Only the first branch whose key is in the reply runs, so if a reply has several of
             * these keys, the order of the checks decides which is handled. A null reply is
             * ignored.
             */
            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                if (jsonObject != null) {
                    if (jsonObject.has("DocumentList")) {
                        // Rows are appended, not replaced, and each starts unchecked (false), so a
                        // second document reply would add the rows again.
                        documentsList = getDocuments();
                        for (Document document : documentsList) {
                            attachmentFragmentListItems.add(new AttachmentFragmentListItem(document.getName(), document.getUploadedDate(), false));
                        }
                    } else if (jsonObject.has("WarningMessageList")) {
                        // Shows the banner with the message from the reply, or hides it when that
                        // message is null.
                        RelativeLayout warningLayout = (RelativeLayout) findViewById(R.id.warning_relative_layout);
                        if(getWarningMessage() == null){
                            warningLayout.setVisibility(View.GONE);
                        } else {
                            warningLayout.setVisibility(View.VISIBLE);
                            warningTextView.setText(getWarningMessage());
                        }
                    } else if (jsonObject.has("PlayerIdsList")) {
                        // A reply with no flagged players keeps the previous list and leaves the
                        // banner as it was.
                        if (getPlayersWithViolation().size() > 0) {
                            mViolationPlayers = getPlayersWithViolation();
                            setWarningString();
                        }
                    } else if (jsonObject.has("Result")) {
                        try {
                            // Reads the "result" string of the first Result element as an integer.
                            // For example "1" closes the screen and shows a toast, while "0"
                            // leaves the user on the screen. Only JSONException is caught here.
                            if (Integer.parseInt(jsonObject.getJSONArray("Result").getJSONObject(0).getString("result")) > 0) {
                                onBackPressed();
                                Toast.makeText(EmailActivity.this.context, "That message is outta here!", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Log.d(EmailActivity.this.LOG_TAG, "JSON Exception: " + e);
                        }
                    }

                }
            }
        }
        /**
         * Used when execute is given "GET"; it acts only on replies that contain a "Data" key.
         */
        public class ProcessGetData extends GetJsonData {

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);

                if (jsonObject != null) {
                    if (jsonObject.has("Data")) {
                        parseData();
                    }
                }
            }

        }

        /**
         * Replaces the flagged list only when the inherited getter returns a non-empty list, then
         * updates the banner through populateWarningMessage.
         */
        private void parseData() {
            if (getPlayersWithViolation() != null && getPlayersWithViolation().size() > 0) {
                mViolationPlayers = getPlayersWithViolation();
            }
            populateWarningMessage(getWarningMessage());
        }
    }
}
