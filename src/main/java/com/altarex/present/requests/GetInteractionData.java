/*
 * Builds the request for one compliance and messaging call and then parses its JSON response into
 * notes, staff members, documents, an email, warning text or players flagged with a violation. One
 * builder method stores a JSON body in mParameters, and the permission builders also extend mURL
 * with path segments. execute() then hands that body to RequestService, and GetJsonData or
 * PostJsonData sends it to mURL. When the response arrives, processResult() reads whichever
 * top-level keys it carries and fills the matching fields, which callers read back through the
 * getters.
 */
package com.altarex.present.requests;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.altarex.present.models.Document;
import com.altarex.present.models.Email;
import com.altarex.present.models.EmailTrackingEntry;
import com.altarex.present.models.Note;
import com.altarex.present.models.Player;
import com.altarex.present.models.StaffMember;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GetInteractionData extends RequestService {
    private String LOG_TAG = "GetInteractionData";

    /**
     * Created in the constructor and only ever appended to by processResult(), so documents from
     * several responses on one instance build up in the same list.
     */
    private ArrayList<Document> mDocuments;
    /**
     * Stays null until a "Data" or "PlayerIdsList" response arrives, so getPlayersWithViolation()
     * can return null.
     */
    private ArrayList<Player> mPlayersWithViolation;
    /**
     * Stays null until a "StaffList" response is parsed, so getStaffMembers() can return null
     * before then.
     */
    private ArrayList<StaffMember> mStaffMembers;

    private Email mEmail;
    private Note mNote;

    /**
     * Request body written by whichever builder method ran last; execute() passes it on. It stays
     * null until a builder method succeeds.
     */
    private String mParameters;
    /**
     * Base address given to the constructor. The permission builders append path segments to it,
     * and both request classes read it when the request runs.
     */
    private String mURL;
    /**
     * Set by a "WarningMessageList" or "Data" response. It can be null, a single message or
     * several messages joined together.
     */
    private String mWarningMessage;
    private String noteType;

    /**
     * Kept so processResult() can show a Toast for a bare "Message" response.
     */
    private Context mActivityContext;

    /**
     * Passes null as the first RequestService argument and creates the document list up front, so
     * getDocuments() never returns null.
     */
    public GetInteractionData(Context context, Context activityContext, String url){
        super(null, context, activityContext);
        mActivityContext = activityContext;
        this.mURL = url;
        this.mDocuments = new ArrayList<Document>();
    }

    /**
     * The builder methods that follow all use one pattern: they put the arguments into a fresh
     * JSONObject under fixed key names and store its string form in mParameters. Key spelling and
     * case differ from call to call ("playerID" here, "playerId" elsewhere), and the body carries
     * each key exactly as spelled.
     */
    public boolean GetCommentDetails(String commentID, String playerID, String playerType){
        try {
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("commentID", commentID);
            jsonParam.put("playerID", playerID);
            jsonParam.put("playerType", playerType);
            this.mParameters = jsonParam.toString();
        } catch (JSONException e){
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }
        // Returns true once a body has been stored. If put() throws, the exception is only logged
        // and the method returns false, unless an earlier call on this instance already set
        // mParameters.
        return (this.mParameters != null);
    }
    public boolean GetStaffMembers(String sportID){
        try {
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("sportID", sportID);
            this.mParameters = jsonParam.toString();
        } catch (JSONException e){
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }
        return (this.mParameters != null);
    }
    public boolean GetLastCommentDate(String playerID, String playerType, String commentType){
        try {
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("playerId", playerID);
            jsonParam.put("playerType", playerType);
            jsonParam.put("commentType", commentType);
            this.mParameters = jsonParam.toString();
        } catch (JSONException e){
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }
        return (this.mParameters != null);
    }
    public boolean SaveComment(String sportId, String startDate, String endDate, String commentType,
                               String message, String numberCalled, String numberFrom, String createdBy,
                               JSONArray selectedReceivers){
        try {
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("sportId", sportId);
            jsonParam.put("startDate", startDate);
            jsonParam.put("endDate", endDate);
            jsonParam.put("commentType", commentType);
            jsonParam.put("message", message);
            jsonParam.put("numberCalled", numberCalled);
            jsonParam.put("numberFrom", numberFrom);
            jsonParam.put("createdBy", createdBy);
            // A JSONArray argument is nested as an array inside the body rather than as a string.
            jsonParam.put("SelectedRecipients", selectedReceivers);
            this.mParameters = jsonParam.toString();
        } catch (JSONException e){
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }
        return (this.mParameters != null);
    }
    public boolean UpdateComment(String sportId, String commentID, String startDate, String endDate,
                                 String commentType, String message, String numberCalled, String numberFrom,
                                 String createdBy, JSONArray selectedReceivers){
        try {
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("sportId", sportId);
            jsonParam.put("commentId", commentID);
            jsonParam.put("startDate", startDate);
            jsonParam.put("endDate", endDate);
            jsonParam.put("commentType", commentType);
            jsonParam.put("message", message);
            jsonParam.put("numberCalled", numberCalled);
            jsonParam.put("numberFrom", numberFrom);
            jsonParam.put("createdBy", createdBy);
            jsonParam.put("SelectedRecipients", selectedReceivers);
            this.mParameters = jsonParam.toString();
        } catch (JSONException e){
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }
        return (this.mParameters != null);
    }
    public boolean DeleteCommentReceiver(String commentID, String playerID, String playerType){
        try {
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("commentId", commentID);
            jsonParam.put("playerId", playerID);
            jsonParam.put("playerType", playerType);
            this.mParameters = jsonParam.toString();
        } catch (JSONException e){
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }
        return (this.mParameters != null);
    }
    public boolean GetComplianceRulesByOnePlayer(String contactType, String playerType, String playerID){
        try {
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("contactType", contactType);
            jsonParam.put("playerType", playerType);
            jsonParam.put("playerID", playerID);
            this.mParameters = jsonParam.toString();
        } catch (JSONException e){
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }
        return (this.mParameters != null);
    }
    /**
     * Sends the recipient array under "SelectedRecipients", the same key SaveComment and
     * SaveMessage use for their recipient lists.
     */
    public boolean GetComplianceRulesByPlayers(String contactType, String sportId,
                                                           JSONArray playerArray){
        try {
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("contactType", contactType);
            jsonParam.put("sportID", sportId);
            jsonParam.put("SelectedRecipients", playerArray);
            this.mParameters = jsonParam.toString();
        } catch (JSONException e){
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }
        return (this.mParameters != null);
    }
    /**
     * Requests documents with an empty name filter from index 0. "maxRows" goes out as the string
     * "1000", while "startIndex" is a JSON number.
     */
    public boolean GetDocuments(String sportID){
        try {
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("sportId", sportID);
            jsonParam.put("documentName", "");
            jsonParam.put("startIndex", 0);
            jsonParam.put("maxRows", "1000");
            this.mParameters = jsonParam.toString();
        } catch (JSONException e){
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }
        return (this.mParameters != null);
    }
    public boolean SaveMessage(String SportID, String subject, String message, String coachName,
                                           JSONArray playerArray, JSONArray documents){
        try {
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("sportId", SportID);
            jsonParam.put("subject", subject);
            jsonParam.put("message", message);
            jsonParam.put("coachName", coachName);
            jsonParam.put("SelectedRecipients", playerArray);
            jsonParam.put("SelectedDocuments", documents);
            this.mParameters = jsonParam.toString();
        } catch (JSONException e){
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }
        return (this.mParameters != null);
    }
    public boolean GetMessageTrackingDetails(String playerID, String playerType, String messageID, String sportID){
        try {
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("playerId", playerID);
            jsonParam.put("playerType", playerType);
            jsonParam.put("messageId", messageID);
            jsonParam.put("sportId", sportID);
            this.mParameters = jsonParam.toString();
        } catch (JSONException e){
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }
        return (this.mParameters != null);
    }
    public boolean DeleteMessageReceiver(String MessageID, String playerID, String playerType){
        try {
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("MessageID", MessageID);
            jsonParam.put("playerID", playerID);
            jsonParam.put("playerType", playerType);
            this.mParameters = jsonParam.toString();

        } catch (JSONException e){
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }
        return (this.mParameters != null);
    }
    /**
     * Builds the request for a single player. The sport and user ids go into the URL path, and
     * only the player id, date and time go into the body.
     */
    public boolean PhoneCallPermissible(String sport_id, String user_id, String player_id, String call_date,
                                     String call_time){
        try {
            JSONObject jsonObject = new JSONObject();
            // This appends to mURL rather than replacing it. Calling a permission builder twice on
            // one instance doubles the path, so each instance should build only one request.
            this.mURL = this.mURL + "sport/" + sport_id + "/user/" + user_id;
            jsonObject.put("player_id", player_id);
            jsonObject.put("call_date", call_date);
            jsonObject.put("call_time", call_time);
            this.mParameters = jsonObject.toString();
        } catch (JSONException e){
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }
        return (this.mParameters != null);
    }
    /**
     * Builds the same request for several players by joining their ids with commas into one
     * "player_id" string. For example, ["12", "34"] becomes "12,34", and an empty list sends "".
     */
    public boolean PhoneCallPermissible(String sport_id, String user_id, ArrayList<String> player_id,
                                 String call_date, String call_time){
        String player_ids = "";
        for (String id : player_id) {
            // The comma goes in only once something has been added, so no separator leads or
            // trails. This check also treats an empty id string as "nothing added yet".
            if (!player_ids.isEmpty()) {
                player_ids += ",";
            }
            player_ids += id;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            this.mURL = this.mURL + "sport/" + sport_id + "/user/" + user_id;
            jsonObject.put("player_id", player_ids);
            jsonObject.put("call_date", call_date);
            jsonObject.put("call_time", call_time);
            this.mParameters = jsonObject.toString();
        } catch (JSONException e){
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }
        return (this.mParameters != null);
    }
    /**
     * Passes every argument in the URL, as ".../sport/<sport_id>/players/12,34", and sets an empty
     * body. An empty id list leaves the URL ending in "/players/".
     */
    public void EmailPermissible(String sport_id, ArrayList<String> player_id){
        String player_ids = "";
        for (String id : player_id){
            if (!player_ids.isEmpty()){
                player_ids += ",";
            }
            player_ids+= id;
        }
        this.mURL = this.mURL + "sport/" + sport_id + "/players/" +player_ids;
        Log.i(LOG_TAG, ">>>> full: " + mURL);
        // An empty string, unlike null, still gives execute() a body to pass on.
        this.mParameters = "";
    }
    /**
     * Builds the same URL and empty body as EmailPermissible, but does not log the resulting URL.
     */
    public void SMSPermissible(String sport_id, ArrayList<String> player_id){
        String player_ids = "";
        for (String id : player_id){
            if (!player_ids.isEmpty()){
                player_ids += ",";
            }
            player_ids+= id;
        }
        this.mURL = this.mURL + "sport/" + sport_id + "/players/" +player_ids;
        this.mParameters = "";
    }
    public Note getNote(){
        return this.mNote;
    }
    public Email getEmail(){
        return this.mEmail;
    }
    public ArrayList<Document> getDocuments(){
        return this.mDocuments;
    }
    public ArrayList<StaffMember> getStaffMembers(){
        return this.mStaffMembers;
    }
    public String getWarningMessage(){
        return this.mWarningMessage;
    }
    public ArrayList<Player> getPlayersWithViolation() {
        return mPlayersWithViolation;
    }
    /**
     * Hands the stored body to RequestService only. The request itself is sent by GetJsonData or
     * PostJsonData, so a builder method has to run before this call.
     */
    public void execute(){
        super.setParameters(mParameters);
    }
    /**
     * Parses the response of a successful request. The first if/else chain picks exactly one of
     * CommentList, StaffList, WarningMessageList, Data or PlayerIdsList, in that order. The second
     * chain runs on its own and picks one of MessageList, DocumentList or a bare Message. A
     * JSONException stops parsing at that point, leaving any field already assigned or partly
     * filled as it is.
     */
    public void processResult(){
        if (getRequestStatus() == RequestStatus.SUCCESS){
            try {
                JSONObject data = getData();
                if (data.has("CommentList")){
                    // Only the first comment in the list is read. Any other entries are ignored.
                    JSONObject object = data.getJSONArray("CommentList").getJSONObject(0);

                    String commentedBy = object.getString("CoachName");
                    String commentedByID = object.getString("CoachORStaffID");

                    String comment = object.getString("Comment");
                    String commentID = object.getString("CommentID");
                    String phoneCalledNumber = object.getString("PhoneNumberCalled");
                    String phoneFromNumber = object.getString("PhoneNumberFrom");

                    String commentType = object.getString("commentType");
                    String endDateTime = object.getString("endDate");
                    String startDateTime = object.getString("startDate");

                    String violationMessage = "";
                    // isNull() is true both when the key is missing and when its value is JSON
                    // null, so the violation text stays "" in either case. Only the first
                    // violation message is used.
                    if (!data.isNull("ViolationMessageList")){
                        JSONArray array = data.getJSONArray("ViolationMessageList");
                        violationMessage = array.getJSONObject(0).getString("ViolationMessage");
                    }
                    mNote = new Note(commentID, commentType, commentedBy, commentedByID, phoneCalledNumber, phoneFromNumber, startDateTime, endDateTime, comment, violationMessage);
                } else if (data.has("StaffList")){
                    // A new list replaces any earlier one, so it holds only the staff members from
                    // this response.
                    mStaffMembers = new ArrayList<>();
                    JSONArray jsonArray = data.getJSONArray("StaffList");
                    for (int i = 0; i < jsonArray.length(); i++){
                        JSONObject object = jsonArray.getJSONObject(i);

                        String cellNumber = object.getString("CellNumber");
                        String id = object.getString("CoachORStaffID");
                        String contactNumber = object.getString("ContactNumber");
                        String emailAddress = object.getString("EmailAddress");
                        String name = object.getString("UserName");

                        StaffMember member = new StaffMember(cellNumber, id, contactNumber, emailAddress, name);
                        mStaffMembers.add(member);
                    }
                } else if (data.has("WarningMessageList")) {
                    ArrayList<String> warnings = new ArrayList<>();
                    JSONArray array = data.getJSONArray("WarningMessageList");
                    for (int i = 0; i < array.length(); i++){
                        String warning = array.getJSONObject(i).getString("WarningMessage");
                        warnings.add(warning);
                    }
                    String message = null;
                    // Zero warnings leaves the message null, one is used as is, and several are
                    // joined. For example, "A" and "B" become "A, B".
                    if (warnings.size() == 1){
                        message = warnings.get(0);
                    } else if (warnings.size() > 1){
                        //concat all messages
                        message = TextUtils.join(", ", warnings);
                    }
                    this.mWarningMessage = message;
                } else if (data.has("Data")){
                    mPlayersWithViolation = new ArrayList<>();
                    // The shape of "Data" depends on this key. When "ImpermissibleMessage" is
                    // present, "Data" is read as an array of per-player results. Without it,
                    // "Data" is read as an object carrying an "Error" array.
                    if (data.has("ImpermissibleMessage")) {
                        JSONArray array = data.getJSONArray("Data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            // Entries without an "EmailAllowed" flag are skipped, and only players
                            // with the flag set to false are added, all with the fixed type "R".
                            if (object.has("EmailAllowed")) {
                                if (!object.getBoolean("EmailAllowed")) {
                                    Player player = new Player(object.getString("PlayerID"), "R");
                                    mPlayersWithViolation.add(player);
                                }
                            }
                        }
                        String message = data.getString("ImpermissibleMessage");

                        this.mWarningMessage = message;
                    } else {
                        //phone call allowed check error
                        String message = data.getJSONObject("Data").getJSONArray("Error").getJSONObject(0).getString("new_flag_status_msg");
                        this.mWarningMessage = message;
                    }
                } else if (data.has("PlayerIdsList")){
                    mPlayersWithViolation = new ArrayList<>();
                    JSONArray players = data.getJSONArray("PlayerIdsList");
                    for (int i = 0; i < players.length(); i++){
                        String idString = players.getJSONObject(i).getString("playerId");
                        // the part before the first '|' holds "<type>-<id>"
                        String[] splitIdString = idString.split("\\|")[0].split("-");
                        Player player = new Player(splitIdString[1], splitIdString[0]);
                        mPlayersWithViolation.add(player);
                    }
                }
                if (data.has("MessageList")){
                    List<EmailTrackingEntry> tracking = new ArrayList<>();
                    // "MessageTrackingList" must be present whenever "MessageList" is; if it is
                    // missing, getJSONArray throws and no email is built. The tracking list is
                    // built once and shared by every email constructed below.
                    JSONArray array = data.getJSONArray("MessageTrackingList");
                    for (int i = 0; i < array.length(); i++){
                        JSONObject object = array.getJSONObject(i);
                        String action = object.getString("ActionPerformed");
                        String date = object.getString("ViewDate");

                        EmailTrackingEntry entry = new EmailTrackingEntry(action, date);
                        tracking.add(entry);
                    }

                    JSONArray messageList = data.getJSONArray("MessageList");
                    // Each pass overwrites mEmail, so only the last message in the list is kept.
                    for (int i = 0; i < messageList.length(); i++){
                        JSONObject object = messageList.getJSONObject(i);
                        String name = object.getString("CoachName");
                        String message = object.getString("Message");
                        String messageDate = object.getString("MessageDate");
                        String type = object.getString("MessageType");
                        String subject = object.getString("Subject");
                        String violationMessage = "";
                        // The same first violation message from the response is attached to every
                        // email, not one read per message.
                        if (!data.isNull("ViolationMessageList")){
                            JSONArray violation = data.getJSONArray("ViolationMessageList");
                            violationMessage = violation.getJSONObject(0).getString("ViolationMessage");
                        }
                        mEmail = new Email(name, message, messageDate, type, subject, tracking, violationMessage);
                    }
                } else if (data.has("DocumentList")) {
                    // The value is parsed again from its string form to check whether it is an
                    // array. If it is an object or a plain value, no documents are added.
                    JSONTokener tokener = new JSONTokener(data.get("DocumentList").toString());
                    Object document = tokener.nextValue();
                    if (document instanceof JSONArray) {
                        //passed data is an array
                        JSONArray array = data.getJSONArray("DocumentList");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);

                            String desc = object.getString("DocumentDescription");
                            String documentID = object.getString("DocumentID");
                            String documentName = object.getString("DocumentName");
                            String documentType = object.getString("DocumentTypeName");
                            String row = object.getString("Row");
                            String url = object.getString("DocumentURL");
                            String uploadedBy = object.getString("UploadedBy");
                            String uploadedDate = object.getString("UploadedDate");

                            Document doc = new Document(documentID, desc, documentName, documentType, url, row, uploadedBy, uploadedDate);
                            this.mDocuments.add(doc);
                        }
                    }
                } else if (data.has("Message") && !data.has("Data")){
                    String message = data.getString("Message");
                    Toast.makeText(mActivityContext, message, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Log.e("Error with JSON", "exception here: " + e);
            }
        } else {
            Log.e(LOG_TAG, "Request was unsuccessful");
        }
    }
    /**
     * GET variant of the request. It ignores any arguments passed to doInBackground and always
     * uses mURL, so mURL is read when the background work starts, after the builder methods have
     * run.
     */
    public class GetJsonData extends GetRequest {
        @Override
        protected void onPostExecute(JSONObject data) {
            super.onPostExecute(data);
            // A null result is passed to the superclass and then skipped here, so processResult()
            // runs only when a response object came back.
            if (data != null) {
                processResult();
            }
        }

        @Override
        protected JSONObject doInBackground(String...type) {
            return super.doInBackground(mURL);
        }
    }
    /**
     * POST variant, built the same way as GetJsonData. It also sends to mURL regardless of the
     * arguments, and it runs processResult() only on a non-null response.
     */
    public class PostJsonData extends PostRequest {
        @Override
        protected void onPostExecute(JSONObject data) {
            super.onPostExecute(data);
            if (data != null) {
                processResult();
            }
        }

        @Override
        protected JSONObject doInBackground(String... type) {
            return super.doInBackground(mURL);
        }
    }
}
