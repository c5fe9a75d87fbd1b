/*
 * Builds JSON request bodies for duty operations and parses the server's duty, duty-year and staff
 * replies into lists held on the instance. Each public builder method only turns its arguments
 * into a JSON string in mParameters. execute() then hands that string to the base class, and the
 * inner PostJsonData task posts to mURL and calls processResult when a non-null reply arrives.
 * processResult picks a branch by which top-level key the reply has, so one instance can serve
 * every operation, but only the most recently built body is handed on.
 */
package com.altarex.present.requests;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.altarex.present.models.Duty;
import com.altarex.present.models.StaffMember;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles CRUD for Duties and gets Staff Members list
 */

public class GetDutiesData extends RequestService {
    private String LOG_TAG = GetDutiesData.class.getSimpleName();

    //urls
    private String mURL;

    //parameters
    private String mParameters;

    /**
     * Filled by processResult from a DutyList reply and cleared only by clearDuties, which
     * GetDutiesList calls first; other paths append to whatever is already here.
     */
    private ArrayList<Duty> mDuties;
    /**
     * Appended to on each StaffList reply and never cleared in this class, so staff lists from
     * repeated requests on one instance accumulate.
     */
    private ArrayList<StaffMember> mStaffMembers;
    /**
     * Set only from the first DutyYearList entry, and null until such a reply has been processed.
     */
    private String mDutyEndYear;
    private String mDutyStartYear;
    private Context mActivityContext;

    public GetDutiesData(Context applicationContext, Context activityContext, String url){
        super(null, applicationContext, activityContext);

        // Kept because processResult shows server messages as Toasts on this context.
        mActivityContext = activityContext;
        mURL = url;

        mDuties = new ArrayList<>();
        mStaffMembers = new ArrayList<>();
    }

    /**
     * Only prepares the body {"sportID": ...}; the staff list itself arrives later through the
     * StaffList branch of processResult. Returns whether mParameters holds a body.
     */
    public boolean GetStaffMembers(String sportId) {
        try {
            JSONObject innerObject = new JSONObject();
            innerObject.put("sportID", sportId);

            mParameters = innerObject.toString();
        } catch(JSONException ex) {
            Log.e(LOG_TAG, "JSON Exception: " + ex);
        }

        return mParameters != null;
    }

    /**
     * The argument order differs from UpdateDuty, where dutyId is the sixth argument.
     */
    public boolean SaveDuty(String sportId, String dutyStartDate, String dutyEndDate, String until, int repeat,
                       String coaches, String subject, String message, String urgency, int dutyType, int sendMail, String playerId ) {


        // Key spellings are sent exactly as written, so sportID and playerId keep their differing
        // case.
        try {
            JSONObject innerObject = new JSONObject();
            innerObject.put("sportID", sportId);
            innerObject.put("fromDate", dutyStartDate);
            innerObject.put("toDate", dutyEndDate);
            innerObject.put("untilDate", until);
            innerObject.put("repeat", repeat);
            innerObject.put("coaches", coaches);
            innerObject.put("subject", subject);
            innerObject.put("message", message);
            innerObject.put("urgency", urgency);
            innerObject.put("dutyType", dutyType);
            innerObject.put("sendMail", sendMail);
            innerObject.put("playerId", playerId);

            mParameters = innerObject.toString();
        } catch(JSONException ex) {
            Log.e(LOG_TAG, "JSON Exception: " + ex);
        }

        return mParameters != null;
    }

    /**
     * Sends the same fields as SaveDuty plus dutyID and isComplete; the id key is spelled dutyID
     * here, while DeleteDuty, GetDutyDetails and UpdateDutyStatus use dutyId.
     */
    public boolean UpdateDuty(String sportId, String dutyStartDate, String dutyEndDate, String until, int repeat,
                        String dutyId, String coaches, String subject, String message, String urgency, int dutyType,
                       int sendMail, int completed, String playerId) {
        try {
            JSONObject innerObject = new JSONObject();
            innerObject.put("sportID", sportId);
            innerObject.put("fromDate", dutyStartDate);
            innerObject.put("toDate", dutyEndDate);
            innerObject.put("untilDate", until);
            innerObject.put("repeat", repeat);
            innerObject.put("dutyID", dutyId);
            innerObject.put("coaches", coaches);
            innerObject.put("subject", subject);
            innerObject.put("message", message);
            innerObject.put("urgency", urgency);
            innerObject.put("dutyType", dutyType);
            innerObject.put("sendMail", sendMail);
            innerObject.put("isComplete", completed);
            innerObject.put("playerId", playerId);

            mParameters = innerObject.toString();
        } catch(JSONException ex) {
            Log.e(LOG_TAG, "JSON Exception: " + ex);
        }

        return mParameters != null;
    }

    public boolean DeleteDuty(String dutyId) {
        try {
            JSONObject innerObject = new JSONObject();
            innerObject.put("dutyId", dutyId);
            // The type value is sent as the string "1", not as a number.
            innerObject.put("type", "1");

            mParameters = innerObject.toString();
        } catch(JSONException ex) {
            Log.e(LOG_TAG, "JSON Exception: " + ex);
        }

        return mParameters != null;
    }

    public boolean GetDutiesList(String dutyDate, String sportId, String filter){
        // Cleared before the body is built, so afterwards the list holds only duties from this
        // reply, and it stays empty if the request fails.
        clearDuties();

        try {
            JSONObject innerObject = new JSONObject();
            innerObject.put("dutyDate", dutyDate);
            innerObject.put("sportID", sportId);
            innerObject.put("filter", filter);

            mParameters = innerObject.toString();
        } catch(JSONException ex) {
            Log.e(LOG_TAG, "JSON Exception: " + ex);
        }

        return mParameters != null;
    }

    public boolean GetDutyDetails(String dutyId, String sportId){
        try {
            JSONObject innerObject = new JSONObject();
            innerObject.put("dutyId", dutyId);
            innerObject.put("sportID", sportId);

            mParameters = innerObject.toString();
        } catch(JSONException ex) {
            Log.e(LOG_TAG, "JSON Exception: " + ex);
        }

        return mParameters != null;
    }

    public boolean UpdateDutyStatus(String dutyId, String dutyStatus) {
        try {
            JSONObject innerObject = new JSONObject();
            innerObject.put("dutyId", dutyId);
            innerObject.put("dutyStatus", dutyStatus);

            mParameters = innerObject.toString();
        } catch(JSONException ex) {
            Log.e(LOG_TAG, "JSON Exception: " + ex);
        }

        return mParameters != null;
    }

    /**
     * Returns the field itself, so callers see later appends and clears made by processResult.
     */
    public ArrayList<Duty> getDuties() {
        return mDuties;
    }

    public String getDutyEndYear() {
        return mDutyEndYear;
    }

    public String getDutyStartYear() {
        return mDutyStartYear;
    }

    public ArrayList<StaffMember> getStaffMembers() {
        return mStaffMembers;
    }

    public void clearDuties() {
        if(mDuties.size() > 0){
            mDuties.clear();
        }
    }

    @Override
    public void execute() {
        // Must follow a builder method, since it forwards whatever mParameters holds at that
        // moment; the network call itself runs in PostJsonData.
        super.setParameters( mParameters );
    }

    @Override
    public void processResult() {

        // Any status but SUCCESS only logs, leaving all lists and years unchanged.
        if(getRequestStatus() == RequestStatus.SUCCESS) {

            try {
                JSONObject result = getData();

                //duty list & duty years
                if (result.has("DocumentElement")) {
                    // DocumentElement carries either DutyList or DutyYearList; if both are
                    // present, only DutyList is read.
                    JSONObject playerData = result.getJSONObject("DocumentElement");
                    if (playerData.has("DutyList")) {
                        JSONArray dutiesList = playerData.getJSONArray("DutyList");
                        // A missing field throws JSONException, which ends the loop; duties added
                        // before it stay in mDuties.
                        for (int idx = 0; idx < dutiesList.length(); ++idx) {
                            JSONObject duty = dutiesList.getJSONObject(idx);

                            String coachORStaffRecieverId = duty.getString("CoachORStaffRecieverID");
                            JSONObject dutyAssignment = duty.getJSONObject("DutyAssignment");
                            String dutyEndDate = duty.getString("DutyEndDate");
                            String dutyId = duty.getString("DutyID");
                            String dutyStartDate = duty.getString("DutyStartDate");
                            String dutyType = duty.getString("DutyType");
                            // Carriage returns become newlines, with "\r " replaced first so the
                            // following space is dropped: "a\r b\rc" becomes "a\nb\nc".
                            String message = duty.getString("Message").replace("\r ", "\n").replace("\r", "\n");
                            String messageId = duty.getString("MessageID");
                            String multiDay = duty.getString("MultiDay");
                            String playerId = duty.getString("PlayerID");
                            // A JSON null for Players comes back from getString as "null"; that
                            // case becomes an empty array instead of making getJSONArray throw.
                            JSONArray players = duty.getString("Players").equals("null") ? new JSONArray() : duty.getJSONArray("Players");
                            // All whitespace is stripped, so "1, 2 ,3" becomes "1,2,3".
                            String repeat = duty.getString("Repeat").replaceAll("\\s", "");
                            String subject = duty.getString("Subject");
                            String until = duty.getString("Until");
                            String urgency = duty.getString("Urgency");
                            String dutyStatus = duty.getString("dutyStatus");

                            Duty newDuty = new Duty(coachORStaffRecieverId, dutyAssignment, dutyEndDate, dutyId, dutyStartDate, dutyType
                                    , message, messageId, multiDay, playerId, players, repeat, subject, until, urgency, dutyStatus);
                            mDuties.add(newDuty);
                        }
                    } else if (playerData.has("DutyYearList")) {
                        JSONArray dutyYearList = playerData.getJSONArray("DutyYearList");
                        // Only the first entry is read; an empty array throws JSONException, which
                        // is logged below.
                        JSONObject dutyYearListObj = dutyYearList.getJSONObject(0);
                        mDutyEndYear = dutyYearListObj.getString("DutyEndYear");
                        mDutyStartYear = dutyYearListObj.getString("DutyStartYear");

                    }
                } else if(result.has("StaffList")){
                    JSONArray staffList = result.getJSONArray("StaffList");
                    for(int idx = 0; idx < staffList.length(); ++idx){
                        JSONObject staffMember = staffList.getJSONObject(idx);

                        String cellNumber = staffMember.getString("CellNumber");
                        String coachORStaffId = staffMember.getString("CoachORStaffID");
                        String contactNumber = staffMember.getString("ContactNumber");
                        String emailAddress = staffMember.getString("EmailAddress");
                        String userName = staffMember.getString("UserName");

                        StaffMember newStaffMember = new StaffMember(cellNumber, coachORStaffId, contactNumber, emailAddress, userName);
                        mStaffMembers.add(newStaffMember);
                    }
                } else if(result.has("Message")){
                    // Reached only when neither DocumentElement nor StaffList is present; the text
                    // is shown to the user as a short Toast.
                    String message = result.getString("Message");
                    Toast.makeText(mActivityContext, message, Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException jsonEx) {
                Log.e("Error with JSON" ,"exception here: "+jsonEx);
            }
        } else {
            Log.e(LOG_TAG, "Request was unsuccessful");
        }
    }

    public class PostJsonData extends PostRequest {
        public PostJsonData() {
            super();
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);

            // A null result skips processResult entirely, so the lists and years stay as they
            // were.
            if(result != null) {
                processResult();
            }
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // The params passed to the task are ignored; the URL given to the constructor is
            // always used.
            return super.doInBackground(mURL);
        }
    }

    public class ProcessData extends PostJsonData {
        public ProcessData() {
            super();
        }

        /**
         * Only calls the parent, so this class behaves exactly like PostJsonData.
         */
        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);

        }
    }
}
