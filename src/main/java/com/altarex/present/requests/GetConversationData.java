/*
 * Builds request bodies for messaging operations, sends them to the URL given at construction, and
 * parses the varied JSON replies into lists and values. A caller first invokes one builder method,
 * which stores a JSON string in mParameters; SMSPermissible instead extends mURL and sets an empty
 * body. Then execute passes that body to the base class. PostJsonData or GetJsonData requests mURL
 * and, when a JSON object comes back, calls processResult, which dispatches on the first
 * recognised top-level key of the reply. Results land in shared fields read through the getters;
 * the lists are appended to and are not cleared between requests, except the violation list in one
 * branch.
 */
package com.altarex.present.requests;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.altarex.present.models.Group;
import com.altarex.present.models.TextMessage;
import com.altarex.present.models.TextMessageListingRecipient;
import com.altarex.present.models.TextSearchResultPlayer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetConversationData extends RequestService {

    private String LOG_TAG = "GetConversationData";

    private String mURL;
    private String mParameters;
    private Context mActivityContext;
    /**
     * Set only by the WarningMessageList and Data branches of processResult; otherwise it stays
     * null.
     */
    private String mWarningMessage;
    private ArrayList<TextMessage> mTextMessages;
    private ArrayList<TextMessageListingRecipient> mPlayersWithViolation;
    private ArrayList<TextSearchResultPlayer> mSearchResults;
    private ArrayList<Group> mGroups;
    /**
     * Stays 0 until a reply carries a Result array; read through getTotalMessages.
     */
    int totalMessages;

    public GetConversationData(Context appContext, Context activityContext, String urlString) {
        super(null, appContext, activityContext);
        mActivityContext = activityContext;
        mURL = urlString;
        mTextMessages = new ArrayList<>();
        mPlayersWithViolation = new ArrayList<>();
        mSearchResults = new ArrayList<>();
        mGroups = new ArrayList<>();
    }

    public ArrayList<TextMessage> getTextMessages() {
        return mTextMessages;
    }

    public ArrayList<TextMessageListingRecipient> getPlayersWithViolation() {
        return mPlayersWithViolation;
    }

    public ArrayList<TextSearchResultPlayer> getSearchResults() {
        return mSearchResults;
    }

    public ArrayList<Group> getGroups() {
        return mGroups;
    }

    /**
     * Like every builder here, it puts its arguments under fixed service key names. The return
     * value is true whenever mParameters holds any body, including one kept from an earlier
     * builder call if this call's put throws.
     */
    public boolean GetDiscussionsListSMS(String startRowIndex, String maximumRows, String playerType, String playerId, String coachId) {
        try {
            JSONObject jsonMain = new JSONObject();
            jsonMain.put("startRowIndex", startRowIndex);
            jsonMain.put("maximumRows", maximumRows);
            jsonMain.put("playerType", playerType);
            jsonMain.put("playerID", playerId);
            jsonMain.put("coachID", coachId);

            mParameters = jsonMain.toString();
        } catch (JSONException e) {
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }
        return mParameters != null;
    }

    public boolean GetComplianceRulesByOnePlayer(String contactType, String playerType, String playerId) {
        try {
            JSONObject jsonMain = new JSONObject();
            jsonMain.put("contactType", contactType);
            jsonMain.put("playerType", playerType);
            jsonMain.put("playerID", playerId);

            mParameters = jsonMain.toString();
        } catch (JSONException e) {
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }
        return mParameters != null;
    }

    /**
     * selectedRecipients is embedded as a nested JSON array rather than as a string.
     */
    public boolean GetComplianceRulesByPlayers(String contactType, String sportId, JSONArray selectedRecipients) {
        try {
            JSONObject jsonMain = new JSONObject();
            jsonMain.put("contactType", contactType);
            jsonMain.put("sportID", sportId);
            jsonMain.put("SelectedRecipients", selectedRecipients);

            mParameters = jsonMain.toString();
        } catch (JSONException e) {
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }
        return mParameters != null;
    }

    public boolean GetAllPlayersForSMS(String sportId, String startRowIndex, String maximumRows,
                                       String playerType, String quickSearch, String listId, String dynamicFields) {
        try {
            JSONObject jsonMain = new JSONObject();
            jsonMain.put("sportID", sportId);
            jsonMain.put("startRowIndex", startRowIndex);
            jsonMain.put("maximumRows", maximumRows);
            jsonMain.put("playerType", playerType);
            jsonMain.put("quickSearch", quickSearch);
            jsonMain.put("listID", listId);
            jsonMain.put("dynamicFields", dynamicFields);

            mParameters = jsonMain.toString();
        } catch (JSONException e) {
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }
        return mParameters != null;
    }

    public boolean GetWarboardList(String sportId, String playerType) {
        try {
            JSONObject jsonMain = new JSONObject();
            jsonMain.put("sportID", sportId);
            jsonMain.put("playerType", playerType);

            mParameters = jsonMain.toString();
        } catch (JSONException e) {
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }
        return mParameters != null;
    }

    public boolean ResendSms(String smsId) {
        try {
            JSONObject jsonMain = new JSONObject();
            jsonMain.put("SmsId", smsId);

            mParameters = jsonMain.toString();
        } catch (JSONException e) {
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }
        return mParameters != null;
    }

    /**
     * The whole array is sent under smsSpecified; the shape of its elements is up to the caller.
     */
    public boolean DeleteSms(JSONArray smsSpecified) {
        try {
            JSONObject jsonMain = new JSONObject();
            jsonMain.put("smsSpecified", smsSpecified);

            mParameters = jsonMain.toString();
        } catch (JSONException e) {
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }
        return mParameters != null;
    }

    public boolean SaveSms(String sportId, String message, JSONArray selectedRecipients, String coachName) {
        try {
            JSONObject jsonMain = new JSONObject();
            jsonMain.put("sportId", sportId);
            jsonMain.put("message", message);
            jsonMain.put("SelectedRecipients", selectedRecipients);
            jsonMain.put("coachName", coachName);

            mParameters = jsonMain.toString();
        } catch (JSONException e) {
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }
        return mParameters != null;
    }

    // mediaAttachment: {"data": <base64 string>, "mimeType": <mime type as string>}
    public boolean SaveMms(String sportId, String message, JSONArray selectedRecipients,
                           String coachName, JSONObject mediaAttachment) {
        // If mediaAttachment lacks data or mimeType, getString throws before mParameters is
        // reassigned, so any body from a previous call remains.
        try {
            JSONObject jsonMain = new JSONObject();
            jsonMain.put("sportId", sportId);
            jsonMain.put("message", message);
            jsonMain.put("SelectedRecipients", selectedRecipients);
            jsonMain.put("coachName", coachName);
            jsonMain.put("base64stringMedia", mediaAttachment.getString("data"));
            jsonMain.put("mimeType", mediaAttachment.getString("mimeType"));

            mParameters = jsonMain.toString();
            // Logs the full body at debug level, including the base64 media.
            Log.d(LOG_TAG, "PARAMETERS: " + mParameters);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }
        return mParameters != null;
    }

    /**
     * Joins the IDs with commas and appends a path to mURL: with sportId "5" and IDs ["12","34"]
     * the suffix is "sport/5/players/12,34", and an empty list leaves the path ending in
     * "players/". The suffix is added to the current mURL, so calling this twice on one instance
     * appends it twice.
     */
    public void SMSPermissible(String sportId, ArrayList<String> playerIds) {
        String playerIdsJoined = "";
        for (String id : playerIds) {
            if (!playerIdsJoined.isEmpty()) {
                playerIdsJoined += ",";
            }
            playerIdsJoined += id;
        }

        mURL += "sport/" + sportId + "/players/" + playerIdsJoined;
        mParameters = "";
    }

    /**
     * Call a builder method first; otherwise mParameters is still null when it is passed on.
     */
    public void execute() {
        super.setParameters(mParameters);
    }

    public void processResult() {

        // An unsuccessful request leaves every field unchanged.
        if (getRequestStatus() != RequestStatus.SUCCESS) {
            Log.e(LOG_TAG, "Request was unsuccessful");
            return;
        }

        try {
            JSONObject data = getData();

            if (data == null) return;

            // Keys are tested in order and only the first one present is handled. A reply with
            // PlayerDiscussionMediaUrlAsDictionary and a Result array parses both here, but one
            // with WarningMessageList and Data parses only the warnings.
            if (data.has("PlayerDiscussionMediaUrlAsDictionary")) {
                JSONArray arrayMessages = data.getJSONArray("PlayerDiscussionMediaUrlAsDictionary");
                for (int i = 0; i < arrayMessages.length(); i++) {
                    JSONObject row = arrayMessages.getJSONObject(i);
                    String rowDiscussion = row.getString("Row");
                    String id = row.getString("ID");
                    String incomingSmsId = row.getString("IncomingSMSID");
                    String comment = row.getString("Comment");
                    String replyMessage = row.getString("ReplyMessage");
                    String createDate = row.getString("CreateDate");
                    String replyDate = row.getString("ReplyDate");
                    String coachName = row.getString("CoachName");
                    String read = row.getString("Read");

                    JSONArray mediaUrlList;
                    // On Android a JSON null read with getString comes back as the text "null",
                    // which this check turns into a null list; an array reads as its JSON text and
                    // is then fetched with getJSONArray.
                    if (row.getString("MediaUrlList").equals("null")) {
                        mediaUrlList = null;
                    } else {
                        mediaUrlList = row.getJSONArray("MediaUrlList");
                    }

                    String rulesMessage = row.getString("RulesMessage");
                    String error = row.getString("Error");

                    TextMessage toAdd = new TextMessage(rowDiscussion, id, incomingSmsId, comment, replyMessage, createDate,
                            replyDate, coachName, read, mediaUrlList, rulesMessage, error);

                    mTextMessages.add(toAdd);
                }

                // A Result that is not an array is ignored here. Otherwise the first element's
                // result string becomes the total, so "37" gives 37. A non-numeric value throws
                // NumberFormatException, which the JSONException catch does not handle.
                if (data.has("Result") && data.get("Result") instanceof JSONArray) {

                    JSONArray results = data.getJSONArray("Result");
                    JSONObject obj = results.getJSONObject(0);
                    String result = obj.getString("result");

                    totalMessages = Integer.parseInt(result);


                }

            } else if (data.has("WarningMessageList")) {

                ArrayList<String> warnings = new ArrayList<>();

                JSONArray messages = data.getJSONArray("WarningMessageList");
                for (int i = 0; i < messages.length(); i++) {
                    JSONObject obj = messages.getJSONObject(i);
                    String warningMessage = obj.getString("WarningMessage");
                    warnings.add(warningMessage);
                }
                mWarningMessage = setWarningMessage(warnings);
            } else if (data.has("PlayerIdsList")) {
                JSONArray arrayRecipients = data.getJSONArray("PlayerIdsList");
                for (int i = 0; i < arrayRecipients.length(); i++) {
                    JSONObject obj = arrayRecipients.getJSONObject(i);
                    String playerIdString = obj.getString("playerId");
                    // For "45-7|extra" the part before the bar is "45-7", which splits into
                    // ["45","7"]; the constructor then gets "7" first and "45" second. A value
                    // with no hyphen gives a one-element array, and index 1 throws
                    // ArrayIndexOutOfBoundsException, which the catch does not handle.
                    String playerId = playerIdString.split("\\|")[0];
                    // Split into two pieces at the hyphen
                    String[] playerIdAndType = playerId.split("-");

                    TextMessageListingRecipient toAdd = new TextMessageListingRecipient(
                            playerIdAndType[1], playerIdAndType[0]);
                    mPlayersWithViolation.add(toAdd);
                }

            } else if (data.has("Data")) {

                JSONArray arrayRecipients = data.getJSONArray("Data");
                mWarningMessage = data.getString("ImpermissibleMessage");
                // Replaces the list instead of appending, so a caller still holding the list from
                // an earlier getPlayersWithViolation call does not see these entries.
                mPlayersWithViolation = new ArrayList<>();

                for (int i = 0; i < arrayRecipients.length(); i++) {
                    JSONObject obj = arrayRecipients.getJSONObject(i);
                    // Entries without SMSAllowed, or with it true, are skipped; only disallowed
                    // players are recorded, each with the fixed second argument "R".
                    if (obj.has("SMSAllowed")) {
                        boolean smsAllowed = obj.getBoolean("SMSAllowed");
                        if (!smsAllowed) {
                            TextMessageListingRecipient toAdd = new TextMessageListingRecipient(
                                    obj.getString("PlayerID"), "R");
                            mPlayersWithViolation.add(toAdd);
                        }
                    }
                }

                mWarningMessage = data.getString("ImpermissibleMessage");

            } else if (data.has("PlayerListSMS")) {
                // Both player list keys share one parser; PlayerListSMS wins when both are
                // present.
                addPlayersToSearchResults(data, "PlayerListSMS");
            } else if (data.has("PlayerList")) {
                addPlayersToSearchResults(data, "PlayerList");
            } else if (data.has("PlayerAddToGroups")) {

                JSONArray arrayGroups = data.getJSONArray("PlayerAddToGroups");

                for (int i = 0; i < arrayGroups.length(); i++) {
                    JSONObject obj = arrayGroups.getJSONObject(i);
                    // Unlike GetAdvanceSearchData, this reply's Added value is read and passed on
                    // to Group.
                    String added = obj.getString("Added");
                    String listID = obj.getString("ListID");
                    String listName = obj.getString("ListName");

                    Group toAdd = new Group(added, listID, listName);
                    mGroups.add(toAdd);
                }

            } else if (data.has("Result")) {

                // Same parsing as the Result array in the messages branch but without the array
                // type check, so a non-array Result throws JSONException and is logged.
                JSONArray results = data.getJSONArray("Result");
                JSONObject obj = results.getJSONObject(0);
                String result = obj.getString("result");

                totalMessages = Integer.parseInt(result);

            } else if (data.has("Message")) {
                String message = data.getString("Message");
                // Shows the service's message text to the user instead of storing it.
                Toast.makeText(mActivityContext, message, Toast.LENGTH_SHORT).show();
            } else {
                JSONArray results = data.getJSONArray("Result");
                JSONObject obj = results.getJSONObject(0);
                String result = obj.getString("result");

                if (result.equals("1"))
                    super.clearSavedPreferenceData();
            }
        } catch (JSONException e) {
            Log.e("Error with JSON", "exception: " + e);
        }
    }

    /**
     * A missing field throws JSONException, which stops the loop but keeps players already added.
     * The year key is spelled GradutionYear and must match the reply exactly.
     */
    private void addPlayersToSearchResults(JSONObject data, String playerList) {

        try {
            JSONArray players = data.getJSONArray(playerList);
            for (int i = 0; i < players.length(); i++) {
                JSONObject obj = players.getJSONObject(i);

                String cellPhoneNumber = obj.getString("CellPhoneNumber");
                String name = obj.getString("Name");
                String profileImage = obj.getString("ProfileImage");
                String receiverId = obj.getString("ReceiverID");
                String receiverType = obj.getString("ReceiverType");
                String row = obj.getString("Row");
                String gradYear = obj.getString("GradutionYear");

                TextSearchResultPlayer toAdd = new TextSearchResultPlayer(cellPhoneNumber, name,
                        profileImage, receiverId, receiverType, row, gradYear);
                mSearchResults.add(toAdd);
            }
        } catch (JSONException e) {
            Log.e("Error with JSON", "exception: " + e);
        }
    }

    /**
     * Returns the combined message, and processResult stores it. One warning comes back as is,
     * ["A","B"] becomes "A, B", and an empty list gives null.
     */
    private String setWarningMessage(ArrayList<String> warnings) {
        if (warnings.size() == 1)
            return warnings.get(0);
        else if (warnings.size() > 1)
            return TextUtils.join(", ", warnings);
        else
            return null;
    }

    public class PostJsonData extends RequestService.PostRequest {
        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            // The base class result handling runs first; processResult is skipped when no JSON
            // object came back.
            super.onPostExecute(jsonObject);

            if (jsonObject != null)
                GetConversationData.this.processResult();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            // Ignores the task arguments and always requests the outer mURL as it stands when the
            // task runs, so builder calls and SMSPermissible must finish before execution.
            return super.doInBackground(new String[]{GetConversationData.this.mURL});
        }
    }

    public int getTotalMessages() {
        return totalMessages;
    }

    public String getWarningMessage() {
        return mWarningMessage;
    }

    /**
     * Same flow as PostJsonData but built on GetRequest; it also reads mURL, so a URL extended by
     * SMSPermissible is the one requested.
     */
    public class GetJsonData extends GetRequest {
        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);

            if (jsonObject != null)
                GetConversationData.this.processResult();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            return super.doInBackground(new String[]{GetConversationData.this.mURL});
        }
    }
}
