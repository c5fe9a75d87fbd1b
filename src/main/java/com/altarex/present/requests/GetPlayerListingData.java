/*
 * Builds JSON request bodies for player lists, searches, group lists, saves and sport template
 * fields, and parses the JSON reply into players, a total count and per-template trait lists. A
 * caller either uses a constructor that prebuilds a body or calls one builder method, then calls
 * execute(), which hands the stored body to RequestService through setParameters. The nested
 * PostJsonData posts to mURL and, when the reply is non-null, calls processResult, which checks
 * getRequestStatus() and reads getData(). processResult decides what the reply holds from its
 * top-level keys and fills mPlayers, totalPlayers or the two trait maps. Callers then read those
 * through the getters.
 */
package com.altarex.present.requests;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.altarex.present.models.Player;
import com.altarex.present.models.PlayerTrait;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one request body at a time in mParameters, and each builder overwrites it, so only the
 * latest builder call reaches execute().
 */
public class GetPlayerListingData extends RequestService {


    /**
     * Request task bound to this instance: it always posts to this object's mURL and sends each
     * reply through processResult.
     */
    public class PostJsonData extends RequestService.PostRequest {

        @Override
        protected void onPostExecute(JSONObject jData) {
            // The base handler runs first, and processResult then reads getRequestStatus() and
            // getData(); a null reply skips parsing entirely.
            super.onPostExecute(jData);

            if(jData != null) {

                processResult();
            }

        }

        @Override
        protected JSONObject doInBackground(String... urls) {

            // The urls passed in are ignored; the constructor's mURL is always used.
            return super.doInBackground(mURL);

        }


    }

    /**
     * Adds no behaviour of its own, so it acts the same as PostJsonData.
     */
    public class ProcessData extends PostJsonData {

        @Override
        protected void onPostExecute(JSONObject jData) {
            super.onPostExecute(jData);


        }
    }
    private String LOG_TAG = "GetPlayerListingData";

    /**
     * Created only by the first and the template constructors; nothing in this class adds to it,
     * so getGeneralTraits returns it as created, or null.
     */
    private List<PlayerTrait> mGeneralTraits;
    /**
     * Filled by processResult from a PlayerList reply; the template constructor leaves it null.
     */
    private List<Player> mPlayers;
    private Context mActivityContext;
    private String mURL;

    /**
     * Keyed by TemplateName in the order templates arrive; a repeated name replaces the list but
     * keeps its first position, as LinkedHashMap does.
     */
    private LinkedHashMap<String, ArrayList<PlayerTrait>> mAllTraits;
    private LinkedHashMap<String, ArrayList<PlayerTrait>> mSectionedTraits;

    /**
     * Serialized JSON body; null until a constructor or builder stores one.
     */
    private String mParameters;

    /**
     * The lists and both trait maps are created here, so any builder method can follow.
     * mParameters stays null until a builder method runs.
     */
    public GetPlayerListingData(Context applContext, Context activityContext, String url) {

        // Every constructor passes null as the first RequestService argument; the body is supplied
        // later by execute().
        super(null, applContext, activityContext);

        mActivityContext = activityContext;

        mURL = url;

        mPlayers = new ArrayList<>();
        mGeneralTraits = new ArrayList<>();
        mAllTraits = new LinkedHashMap<>();
        mSectionedTraits = new LinkedHashMap<>();

    }

    //GetPlayersForGroup
    public GetPlayerListingData(Context applContext, Context activityContext, String url, String strSportID, String strPlayerType) {

        // Prebuilds the same body GetPlayers would give for startRowIndex "0" and an empty quick
        // search. mGeneralTraits is not created here.
        super(null, applContext, activityContext);

        mActivityContext = activityContext;

        mURL = url;

        mAllTraits = new LinkedHashMap<>();
        mSectionedTraits = new LinkedHashMap<>();
        mPlayers = new ArrayList<>();


        try{
            JSONObject parameters = new JSONObject();

            parameters.put("playerType", strPlayerType);
            parameters.put("sportID", strSportID);
            parameters.put("maximumRows", "1000");
            parameters.put("listID", "0-");
            parameters.put("startRowIndex", "0");
            parameters.put("quickSearch", "");
            parameters.put("dynamicFields", "");

            mParameters = parameters.toString();

        }
        catch(JSONException je){
            Log.e(LOG_TAG, "JSON Exception: " + je);
        }

    }


    //GetSportTemplateFields
    public GetPlayerListingData(Context applContext, Context activityContext, String url, String strSportID, String strplayerType, int mod) {
            // Prebuilds the GetSportTemplateFields body with a fixed mode; mPlayers is not created
            // here, only the trait containers.
            super(null, applContext, activityContext);

            mActivityContext = activityContext;

            mURL = url;

            mGeneralTraits = new ArrayList<>();
            mAllTraits = new LinkedHashMap<>();
            mSectionedTraits = new LinkedHashMap<>();



            try{
                JSONObject parameters = new JSONObject();

                parameters.put("sportID",strSportID);
                parameters.put("playerType",strplayerType);
                parameters.put("mode", "3"); // MODE WAS HARD CODED TO 3

                mParameters = parameters.toString();

                mParameters = parameters.toString();
            }
            catch(JSONException e){

                Log.e(LOG_TAG, "JSON Exception: " + e);
            }


    }


    //GetPlayersWithSearchCriteria
    public GetPlayerListingData(Context applContext, Context activityContext, String url, String strsportID
            , String strSearchString , String strkeywordDisplay, String strcategorySport, String strclassYear) {
        // Prebuilds the GetPlayersWithSearchCriteria body with dynamicCount "0" and empty position
        // and dynamic expressions. mGeneralTraits is not created here.
        super(null, applContext, activityContext);

        mActivityContext = activityContext;

        mURL = url;

        mAllTraits = new LinkedHashMap<>();
        mSectionedTraits = new LinkedHashMap<>();
        mPlayers = new ArrayList<>();



        try{

            JSONObject parameters = new JSONObject();

            // The category argument is sent under the playerType key.
            parameters.put("playerType", strcategorySport);
            parameters.put("sportID", strsportID);
            parameters.put("maximumRows", "1000");
            parameters.put("keywordDisplay", strkeywordDisplay);
            parameters.put("startRowIndex", "0");
            parameters.put("searchExpression", strSearchString);
            parameters.put("dynamicCount", "0");
            parameters.put("positionExpression", "");
            parameters.put("dynamicExpression", "");

            mParameters = parameters.toString();



        }
        catch(JSONException e){

            Log.e(LOG_TAG, "JSON Exception: " + e);
        }



    }



    public List<Player> getPlayers(){
        return mPlayers;
    }

    public List<PlayerTrait> getGeneralTraits(){
        return mGeneralTraits;
    }

    /**
     * Public and also set by processResult from the count in a PlayerList reply's Result array; it
     * keeps 0 until either happens.
     */
    public int totalPlayers;

    public int getTotalPlayers() {
        return totalPlayers;
    }

    public void setTotalPlayers(int totalPlayers) {
        this.totalPlayers = totalPlayers;
    }

    /**
     * strRowCount is sent as startRowIndex, not as maximumRows, which stays fixed at "1000".
     */
    public boolean GetPlayers(String strSportID, String strcategorySport, String strRowCount, String strPlayerSearch ) {

        try{
            JSONObject parameters = new JSONObject();

            parameters.put("playerType", strcategorySport);
            parameters.put("sportID", strSportID);
            parameters.put("maximumRows", "1000");
            parameters.put("listID", "0-");
            parameters.put("startRowIndex", strRowCount );
            parameters.put("quickSearch", strPlayerSearch);
            parameters.put("dynamicFields", "");

            mParameters = parameters.toString();

        }
        catch(JSONException e){

            Log.e(LOG_TAG, "JSON Exception: " + e);
        }

        // True whenever mParameters is non-null, which also holds when a body from an earlier call
        // is still stored after a JSONException here.
        if(mParameters != null) return true;
        else return false;
    }

    //SavePlayer
    public boolean SavePlayer (String strSportID, String strcategorySport , JSONArray subDynamicFields) {


                try{
                    JSONObject parameters = new JSONObject();

                    parameters.put("sportID",strSportID);
                    parameters.put("playerType",strcategorySport);
                    parameters.put("dynamicFields",subDynamicFields);

                    mParameters = parameters.toString();
                }
                catch(JSONException e){
                    Log.e(LOG_TAG, "JSON Exception: " + e);
                }

                if(mParameters != null) return true;
                else return false;
    }


    /**
     * Like GetPlayers with startRowIndex "0" and no quick search, except that listID comes from
     * the caller instead of the fixed value.
     */
    public boolean GetPlayersForGroup(String strsportID, String strcategorySport, String strgroupId) {

        try{

            JSONObject parameters = new JSONObject();

            parameters.put("playerType", strcategorySport);
            parameters.put("sportID", strsportID);
            parameters.put("maximumRows", "1000");
            parameters.put("listID", strgroupId);
            parameters.put("startRowIndex", "0");
            parameters.put("quickSearch", "");
            parameters.put("dynamicFields", "");

            mParameters = parameters.toString();


        }
        catch(JSONException e){

            Log.e(LOG_TAG, "JSON Exception: " + e);
        }

        if(mParameters != null ) return true;
        else return false;
    }


    /**
     * All arguments pass straight into the body; a null argument leaves its key out, because
     * JSONObject.put removes the key when the value is null.
     */
    public boolean GetPlayersWithSearchCriteria(String cat, String sportID,String strKeyWord , String strSearchExpress , String dynCount , String strpositionExpression, String  strDynamicExpression ) {

        try{

            JSONObject parameters = new JSONObject();

            parameters.put("playerType",  cat);
            parameters.put("sportID",sportID);
            parameters.put("maximumRows", "1000");
            parameters.put("keywordDisplay",  strKeyWord);
            parameters.put("startRowIndex", "0");
            parameters.put("searchExpression", strSearchExpress);
            parameters.put("dynamicCount", dynCount);
            parameters.put("positionExpression", strpositionExpression);
            parameters.put("dynamicExpression", strDynamicExpression);

            mParameters = parameters.toString();

        }
        catch(JSONException e){

            Log.e(LOG_TAG, "JSON Exception: " + e);
        }

        if(mParameters != null ) return true;
        else return false;
    }



    /**
     * Same keys as the template constructor, but here the mode comes from the caller.
     */
    public boolean GetSportTemplateFields(String strSportID, String strCategorySport, String strMode) {

        try{
            JSONObject parameters = new JSONObject();

            parameters.put("sportID",strSportID);
            parameters.put("playerType",strCategorySport);
            parameters.put("mode", strMode);

            mParameters = parameters.toString();
        }
        catch(JSONException e){
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }

        if(mParameters != null) return true;
        else return false;
    }



    /**
     * Only stores the last built body in the base class; mParameters itself is left as it is, so a
     * later builder call replaces it.
     */
    public void execute() {

        super.setParameters(mParameters);
    }

    public LinkedHashMap<String, ArrayList<PlayerTrait>> getAllTraits() {
        // The lists in this map are the same objects as those in getSectionedTraits, so a change
        // through one map shows in the other.
        return mAllTraits;
    }

    public LinkedHashMap<String, ArrayList<PlayerTrait>> getSectionedTraits() {
        return mSectionedTraits;
    }

    /**
     * Needed before loading a fresh list, because processResult appends non-empty player lists to
     * what mPlayers already holds.
     */
    public void clearPlayers() {
        mPlayers.clear();
    }

    //GetListOfPlayers
    public boolean getListOfPlayers(String strSportID, String strRowCount, String strListID, String strStartRowIndex, String strQuickSearch, String strDynamicFields ) {

        // The only builder where the caller sets maximumRows; playerType is always "C".
        try{

            JSONObject parameters = new JSONObject();

            parameters.put("playerType", "C");
            parameters.put("sportID", strSportID);
            parameters.put("maximumRows", strRowCount );
            parameters.put("listID", strListID);
            parameters.put("startRowIndex", strStartRowIndex);
            parameters.put("quickSearch", strQuickSearch);
            parameters.put("dynamicFields", strDynamicFields);

            mParameters = parameters.toString();
        }
        catch(JSONException e){
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }

        if(mParameters != null) return true;
        else return false;
    }

    /**
     * Dispatches on the reply's keys in a fixed order (PlayerList, then Template, then Message,
     * otherwise a bare Result), so only one branch runs. A failed status only logs and leaves
     * every stored list and map as it was.
     */
    public void processResult(){

        if(getRequestStatus() == RequestStatus.SUCCESS) {

            try {
                JSONObject result = getData();

                // Player listing reply: rows become Player objects and an optional Result array
                // carries the total count.
                if (result.has("PlayerList")) {


                    JSONArray playerList = result.getJSONArray("PlayerList");

                        // An empty list clears earlier players; a non-empty one is added after
                        // them, so pages pile up until clearPlayers runs.
                        if(playerList.length() == 0){
                            mPlayers.clear();
                        }
                        else {
                            for (int i = 0; i < playerList.length(); ++i) {

                                JSONObject player = playerList.getJSONObject(i);

                                // Each key is required: a missing one throws JSONException and
                                // ends parsing, and players already added from earlier rows stay
                                // in mPlayers.
                                String mCellPhoneNumber = player.getString("CellPhoneNumber");
                                String mGradutionYear = player.getString("GradutionYear");
                                String mName = player.getString("Name");
                                String mOrganization = player.getString("Organization");
                                String mEmailAddress = player.getString("EmailAddress");
                                String mPosition = player.getString("Position");
                                String mProfileImage = player.getString("ProfileImage");
                                String mRank = player.getString("Rank");
                                String mReceiverID = player.getString("ReceiverID");
                                String mReceiverType = player.getString("ReceiverType");

                                Player newPlayer = new Player(mCellPhoneNumber, mGradutionYear, mName, mOrganization, mEmailAddress,
                                        mPosition, mProfileImage, mRank, mReceiverID, mReceiverType);


                                mPlayers.add(newPlayer);
                            }
                        }

                    // The total is read from the first Result element, so a page of 20 rows can
                    // still report, for example, "result": "153" as totalPlayers 153.
                    if (result.has("Result")){
                        JSONArray resultArray = result.getJSONArray("Result");

                        JSONObject totalResult = resultArray.getJSONObject(0);

                        String count = totalResult.getString("result");

                        totalPlayers = Integer.parseInt(count);
                        }

                }
                else if(result.has("Template")) {
                        // Template reply: each template becomes one ordered trait list stored
                        // under its TemplateName.
                        JSONArray templates = result.getJSONArray("Template");

                        for (int i = 0; i < templates.length(); ++i) {
                            JSONObject template = templates.getJSONObject(i);

                            JSONArray playerfields = template.getJSONArray("PlayerFields");
                            String mTemplateName = template.getString("TemplateName");

                            // A new list for each template, so the templates never share traits.
                            ArrayList<PlayerTrait> traits = new ArrayList<>();

                            for (int x = 0; x < playerfields.length(); ++x) {

                                JSONObject fields = playerfields.getJSONObject(x);


                                String mAnswer = fields.getString("Answer");
                                String mFieldID = fields.getString("FieldID");
                                String mFieldName = fields.getString("FieldName");
                                String mFieldType = fields.getString("FieldType");
                                String mGeneralID = fields.getString("GeneralID");
                                String mIsRequired = fields.getString("IsRequired");
                                String mIsUnEditable = fields.getString("IsUnEditable");
                                String mSearchType = fields.getString("SearchType");
                                String mValidation = fields.getString("Validation");

                                // For these five types a field may carry nested choice data, and
                                // one field can yield zero to three traits.
                                if (mFieldType.equals("C") || mFieldType.equals("R") || mFieldType.equals("Q") || mFieldType.equals("K") || mFieldType.equals("D")) {

                                    // Read as a string first; org.json turns a JSON null into the
                                    // text "null", which is how an absent value is detected here
                                    // and below.
                                    String multiFieldValue = fields.getString("MultiFieldValue");

                                    // Present nested data is re-read as an object whose fields
                                    // member has CoachOrStaff, FieldValue and SportPosition
                                    // entries, each checked on its own.
                                    if (!multiFieldValue.equals("null")) {
                                        JSONObject multiFields = fields.getJSONObject("MultiFieldValue");
                                        JSONObject coachStaffFields = multiFields.getJSONObject("fields");

                                        // Coach or staff entries become three parallel arrays
                                        // (names, ids, emails) with the same index for each
                                        // person, stored in a single trait.
                                        if (!coachStaffFields.getString("CoachOrStaff").equals("null")) {
                                            JSONArray coachStaff = coachStaffFields.getJSONArray("CoachOrStaff");


                                            String mUserName[] = new String[coachStaff.length()];
                                            String mCoachId[] = new String[coachStaff.length()];
                                            String mEmailAddresses[] = new String[coachStaff.length()];

                                            for (int q = 0; q < coachStaff.length(); ++q) {
                                                JSONObject content = coachStaff.getJSONObject(q);

                                                mCoachId[q] = content.getString("CoachORStaffID");
                                                mUserName[q] = content.getString("UserName");
                                                mEmailAddresses[q] = content.getString("EmailAddress");

                                            }


                                            PlayerTrait trait = new PlayerTrait(mUserName, mCoachId, mEmailAddresses, mAnswer, mFieldID, mFieldName, mFieldType, mGeneralID, mIsRequired,
                                                    mIsUnEditable, mSearchType, mValidation);

                                            traits.add(trait);

                                        }

                                        // FieldValue and SportPosition arrays go to the trait as
                                        // they are, one trait each.
                                        if (!coachStaffFields.getString("FieldValue").equals("null")) {
                                            JSONArray coachStaff = coachStaffFields.getJSONArray("FieldValue");

                                            PlayerTrait trait = new PlayerTrait(coachStaff, mAnswer, mFieldID, mFieldName, mFieldType, mGeneralID, mIsRequired,
                                                    mIsUnEditable, mSearchType, mValidation);

                                            traits.add(trait);
                                        }

                                        if (!coachStaffFields.getString("SportPosition").equals("null")) {
                                            JSONArray coachStaff = coachStaffFields.getJSONArray("SportPosition");

                                            PlayerTrait trait = new PlayerTrait(coachStaff, mAnswer, mFieldID, mFieldName, mFieldType, mGeneralID, mIsRequired,
                                                    mIsUnEditable, mSearchType, mValidation);


                                            traits.add(trait);

                                        }
                                    } else {
                                        // With no nested data the raw "null" text is kept as the
                                        // trait's multi-field value.
                                        PlayerTrait trait = new PlayerTrait(mAnswer, mFieldID, mFieldName, mFieldType, mGeneralID, mIsRequired,
                                                mIsUnEditable, multiFieldValue, mSearchType, mValidation);
                                        traits.add(trait);
                                    }
                                } else if (mFieldType.equals("Z")) {
                                    // Address field: it always yields the field itself followed by
                                    // eight part traits in a fixed order, Address 1 through CEEB
                                    // Code.
                                    String multifieldValue = fields.getString("MultiFieldValue");

                                    // With no answer, every part gets the text "null" as its
                                    // value.
                                    if (mAnswer.equals("null")) {

                                        PlayerTrait trait = new PlayerTrait("null", mFieldID, mFieldName, mFieldType, mGeneralID, mIsRequired,
                                                mIsUnEditable, multifieldValue, mSearchType, mValidation);
                                        traits.add(trait);

                                        // Part traits reuse the parent's FieldID, which is what
                                        // ties them to it; they carry "NONE" as type and general
                                        // id and are not required.
                                        trait = new PlayerTrait("null", mFieldID, "Address 1", "NONE", "NONE", "", "false", "", "", "");
                                        traits.add(trait);

                                        trait = new PlayerTrait("null", mFieldID, "Address 2", "NONE", "NONE", "", "false", "", "", "");
                                        traits.add(trait);

                                        trait = new PlayerTrait("null", mFieldID, "Address 3", "NONE", "NONE", "", "false", "", "", "");
                                        traits.add(trait);

                                        trait = new PlayerTrait("null", mFieldID, "City", "NONE", "NONE", "", "false", "", "", "");
                                        traits.add(trait);

                                        trait = new PlayerTrait("null", mFieldID, "State", "NONE", "NONE", "", "false", "", "", "");
                                        traits.add(trait);

                                        trait = new PlayerTrait("null", mFieldID, "ZIP", "NONE", "NONE", "", "false", "", "", "");
                                        traits.add(trait);

                                        trait = new PlayerTrait("null", mFieldID, "Country", "NONE", "NONE", "", "false", "", "", "");
                                        traits.add(trait);

                                        trait = new PlayerTrait("null", mFieldID, "CEEB Code", "NONE", "NONE", "", "false", "", "", "");
                                        traits.add(trait);


                                    } else {
                                        // Answer holds the address parts separated by ';'
                                        String[] mAnswerContent = {"", "", "", "", "", "", "", "", ""};
                                        // Splits on ';' by hand: each ';' stores the text before
                                        // it in the next slot, and text after the last ';' is not
                                        // stored. "Home;12 Oak St;;;Leeds;;LS1;UK;;" fills slots 0
                                        // to 8 with Home, 12 Oak St, "", "", Leeds, "", LS1, UK,
                                        // ""; "Home;12 Oak St" stores only Home.
                                        String temp = "";
                                        int r = 0;
                                        for (int k = 0; k < mAnswer.length(); ++k) {
                                            String content = Character.toString(mAnswer.charAt(k));
                                            if (content.equals(";")) {
                                                mAnswerContent[r] = temp;
                                                ++r;
                                                temp = "";
                                            } else {
                                                temp = temp + mAnswer.charAt(k);
                                            }
                                        }

                                        // Slot 0 becomes the parent field's answer, and slots 1 to
                                        // 8 fill the parts in the same order as the "null" branch
                                        // above.
                                        PlayerTrait trait = new PlayerTrait(mAnswerContent[0], mFieldID, mFieldName, mFieldType, mGeneralID, mIsRequired,
                                                mIsUnEditable, multifieldValue, mSearchType, mValidation);
                                        traits.add(trait);
                                        trait = new PlayerTrait(mAnswerContent[1], mFieldID, "Address 1", "NONE", "NONE", "", "false", "", "", "");
                                        traits.add(trait);

                                        trait = new PlayerTrait(mAnswerContent[2], mFieldID, "Address 2", "NONE", "NONE", "", "false", "", "", "");
                                        traits.add(trait);

                                        trait = new PlayerTrait(mAnswerContent[3], mFieldID, "Address 3", "NONE", "NONE", "", "false", "", "", "");
                                        traits.add(trait);

                                        trait = new PlayerTrait(mAnswerContent[4], mFieldID, "City", "NONE", "NONE", "", "false", "", "", "");
                                        traits.add(trait);

                                        trait = new PlayerTrait(mAnswerContent[5], mFieldID, "State", "NONE", "NONE", "", "false", "", "", "");
                                        traits.add(trait);

                                        trait = new PlayerTrait(mAnswerContent[6], mFieldID, "ZIP", "NONE", "NONE", "", "false", "", "", "");
                                        traits.add(trait);

                                        trait = new PlayerTrait(mAnswerContent[7], mFieldID, "Country", "NONE", "NONE", "", "false", "", "", "");
                                        traits.add(trait);

                                        trait = new PlayerTrait(mAnswerContent[8], mFieldID, "CEEB Code", "NONE", "NONE", "", "false", "", "", "");
                                        traits.add(trait);
                                    }
                                } else if (!mFieldType.equals("G") && !mFieldType.equals("U")) {
                                    // fields of type G and U are skipped
                                    String multiFieldValue = fields.getString("MultiFieldValue");

                                    // Every other type except G and U gives exactly one trait,
                                    // with MultiFieldValue kept as text.
                                    PlayerTrait trait = new PlayerTrait(mAnswer, mFieldID, mFieldName, mFieldType, mGeneralID, mIsRequired,
                                            mIsUnEditable, multiFieldValue, mSearchType, mValidation);
                                    traits.add(trait);
                                }
                            }

                            // The same list object goes into both maps, so they always hold
                            // identical content.
                            mAllTraits.put(mTemplateName, traits);
                            mSectionedTraits.put(mTemplateName, traits);

                        }



                    } else if(result.has("Message")) {
                        // A Message reply is only shown as a short toast on the activity context;
                        // nothing is stored.
                        Toast.makeText(mActivityContext, result.getString("Message"), Toast.LENGTH_SHORT).show();
                    }
                    else {

                        // Otherwise the reply must have a Result array, or getJSONArray throws and
                        // the catch below logs it.
                        JSONArray results = result.getJSONArray("Result");
                        JSONObject innerResult = results.getJSONObject(0);

                        String r = innerResult.getString("result");
                        // Only the exact text "1" triggers clearing the saved preference data; any
                        // other result does nothing.
                        if(r.equals("1"))
                            super.clearSavedPreferenceData();

                    }

            }
            catch (JSONException ex) {
                // Covers every missing or mistyped key in all branches; whatever was added before
                // the failure is kept.
                Log.e("Error with JSON", "exception: "+ ex);
            }
        }
        else {
            Log.e(LOG_TAG, "Request was unsuccessful");
        }

    }

    /**
     * Builds the same body as SavePlayer: playerType, sportID, and the details as a nested
     * dynamicFields array.
     */
    public boolean setData(String strSportID, String strPlayerCat, JSONArray playerDetails) {

        try{
            JSONObject parameters = new JSONObject();

            parameters.put("playerType",strPlayerCat);
            parameters.put("sportID",strSportID);

            parameters.put("dynamicFields",playerDetails);

            mParameters = parameters.toString();
        }
        catch(JSONException e){
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }

        if(mParameters != null) return true;
        else return false;
    }

}
