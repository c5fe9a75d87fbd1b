/*
 * Fetches search form templates and player search results for one sport and player type from a
 * single URL. The constructor builds a template request body, and setSearch replaces it with a
 * search body. execute hands whichever body is current to the base class, and PostJsonData posts
 * to mURL and calls processResult once a non-null reply arrives. processResult branches on the
 * reply: a Template array fills the per-template trait maps and clears the searched flag, while a
 * PlayerList array rebuilds the contact list, sets the flag and reads the player total. Callers
 * read the outcome through the getters after processing.
 */
package com.altarex.present.requests;

import android.content.Context;
import android.util.Log;

import com.altarex.present.models.Player;
import com.altarex.present.models.PlayerTrait;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSearchData extends RequestService
{
    private List<PlayerTrait> mTraits;
    private List<PlayerTrait> mGeneralTraits;
    /**
     * Players from the last PlayerList reply. It is rebuilt as a new list each time, so a
     * reference taken earlier from getmContact does not see later results.
     */
    private List<Player> mContact;
    /**
     * Public and settable. processResult overwrites it only when a PlayerList reply also carries
     * Result; otherwise the previous total remains.
     */
    public int totalPlayers;
    private String mURL;
    /**
     * Request body that execute hands to the base class. It stays null if building the constructor
     * body fails, and setSearch overwrites it.
     */
    private  String mParameters;
    /**
     * True after a PlayerList reply and false after a Template reply. Replies with neither key
     * leave it unchanged.
     */
    private boolean searched;

    /**
     * Maps each template name to its trait list, in reply order. Entries are never removed, so a
     * name from an earlier reply stays until a later reply reuses that name and replaces its list.
     */
    private LinkedHashMap<String, ArrayList<PlayerTrait>> mAllTraits;
    /**
     * Filled in step with mAllTraits using the very same list objects, so changing a list through
     * one map changes it in the other.
     */
    private LinkedHashMap<String, ArrayList<PlayerTrait>> mSectionedTraits;
    private String mType;

    public GetSearchData(Context mainContext, Context activityContext, String url, String sportID,
                         String playerType)
    {
        super(null, mainContext, activityContext);

        mURL = url;
        searched = false;
        JSONObject jsonObject = new JSONObject();
        mTraits = new ArrayList<>();
        mGeneralTraits = new ArrayList<>();
        mContact = new ArrayList<>();

        mAllTraits = new LinkedHashMap<>();
        mSectionedTraits = new LinkedHashMap<>();
        mType = playerType;

        // The body carries sportID, playerType and a fixed mode value as strings. If put throws,
        // the empty catch leaves mParameters null, and execute would then pass null.
        try
        {
            jsonObject.put("sportID", sportID);
            jsonObject.put("playerType", playerType);
            jsonObject.put("mode", "3");

            mParameters = jsonObject.toString();
        }
        catch(JSONException e)
        {

        }
    }

    public List<PlayerTrait> getmGeneralTraits()
    {
        return mGeneralTraits;
    }
    public List<PlayerTrait> getmTraits() {
        return mTraits;
    }
    public String  getmType(){ return mType; }
    public boolean ismSearched(){return searched;}

    public int getTotalPlayers() {
        return totalPlayers;
    }
    public void setTotalPlayers(int totalPlayers) {
        this.totalPlayers = totalPlayers;
    }

    /**
     * Parses the latest response into template traits or players. Returns at once when the
     * request status is not SUCCESS. A JSON error is logged, and whatever was parsed before the
     * error stays in place.
     */
    public void processResult()
    {
        // A failed request leaves every list, map, flag and total exactly as it was.
        if(getRequestStatus() != RequestStatus.SUCCESS)
        {
            return;
        }

        // Fresh lists are swapped in before parsing, so callers holding the old references keep
        // the old contents.
        mTraits = new ArrayList<>();
        mTraits = new ArrayList<>();
        mGeneralTraits = new ArrayList<>();

        try
        {
            // Get the data object from the server response
        JSONObject dataObject = getData();

            // Template is tested before PlayerList, so a reply holding both is parsed only as
            // templates.
            if(dataObject.has("Template")) {

                searched = false;

                JSONArray templates = dataObject.getJSONArray("Template");

                JSONArray playerFieldsArray;

                // Iterate through each element of templates
                for (int i = 0; i < templates.length(); i++) {

                    // Get the traits (playerfields) for each template
                    JSONObject t = templates.getJSONObject(i);
                    // PlayerFields and TemplateName are required. A missing key throws
                    // JSONException, which ends the whole parse; templates handled earlier in this
                    // reply are already stored in the maps.
                    playerFieldsArray = t.getJSONArray("PlayerFields");
                    String tempName = t.getString("TemplateName");

                    ArrayList<PlayerTrait> temp = new ArrayList<>();

                    for (int j = 0; j < playerFieldsArray.length(); j++) {

                        JSONObject pf = playerFieldsArray.getJSONObject(j);

                        // Every field must have all nine of these keys, even a field whose type is
                        // later skipped. Any missing key aborts the rest of the reply.
                        String answer = pf.getString("Answer");
                        String fieldID = pf.getString("FieldID");
                        String fieldName = pf.getString("FieldName");
                        String fieldType = pf.getString("FieldType");
                        String generalID = pf.getString("GeneralID");
                        String isRequired = pf.getString("IsRequired");
                        String isUnEditable = pf.getString("IsUnEditable");
                        String searchType = pf.getString("SearchType");
                        String validation = pf.getString("Validation");
                        String multiFieldValue;

                        // Field types carrying multiple values
                        if (fieldType.equals("C") ||
                                fieldType.equals("R") ||
                                fieldType.equals("Q") ||
                                fieldType.equals("K") ||
                                fieldType.equals("D")) {

                            // getString turns a JSON null into the text "null", and that text is
                            // the marker tested next for a field with no value list.
                            multiFieldValue = pf.getString("MultiFieldValue");

                            // if Object only has an 'answer' there is no 'fields' object
                            if (multiFieldValue.equals("null")) {

                                temp.add(new PlayerTrait(answer, fieldID, fieldName, fieldType,
                                        generalID, isRequired, isUnEditable, "null",
                                        searchType, validation));
                            }
                            else {

                                // MultiFieldValue contains a 'fields' object with the arrays
                                // 'CoachOrStaff', 'FieldValue' and 'SportPosition'
                                JSONObject multiFieldValueFields = pf.getJSONObject("MultiFieldValue")
                                        .getJSONObject("fields");

                                // Each of the three arrays under fields is checked on its own, so
                                // one field can add up to three traits sharing the same fieldID.
                                // For example, a non-null CoachOrStaff and FieldValue with a null
                                // SportPosition add two traits.
                                if (!multiFieldValueFields.getString("CoachOrStaff").toString()
                                        .equals("null")) {

                                    // Get the array within MultiFieldValue to iterate through
                                    JSONArray coachOrStaffArray = multiFieldValueFields
                                            .getJSONArray("CoachOrStaff");

                                    // Helper arrays for index Location from CoachOrStaff ArrayList
                                    String coachOrStaffNames[] = new String[coachOrStaffArray.length()];
                                    // The three arrays are filled at the same index, so position
                                    // idx in each one belongs to the same coach or staff entry.
                                    String coachOrStaffID[] = new String[coachOrStaffArray.length()];
                                    String coachOrStaffEmail[] = new String[coachOrStaffArray.length()];

                                    // fill helper arrays
                                    for (int idx = 0; idx < coachOrStaffArray.length(); idx++) {
                                        // Each entry needs CoachORStaffID, UserName and
                                        // EmailAddress. The ID key uses a capital OR, unlike the
                                        // CoachOrStaff array key.
                                        JSONObject innerMultiObj = coachOrStaffArray.getJSONObject(idx);
                                        coachOrStaffID[idx] = innerMultiObj.getString("CoachORStaffID");
                                        coachOrStaffNames[idx] = innerMultiObj.getString("UserName");
                                        coachOrStaffEmail[idx] = innerMultiObj.getString("EmailAddress");
                                    }

                                    temp.add(new PlayerTrait(coachOrStaffNames,coachOrStaffID,coachOrStaffEmail,answer,fieldID,fieldName,
                                            fieldType, generalID, isRequired, isUnEditable, searchType,
                                            validation));
                                }

                                if (!multiFieldValueFields.getString("FieldValue").toString().equals("null")) {
                                    JSONArray fieldValueArray = multiFieldValueFields.getJSONArray("FieldValue");
                                    // FieldValue and SportPosition are passed to the constructor
                                    // as the raw JSONArray, not split into strings.
                                    temp.add(new PlayerTrait(fieldValueArray, answer, fieldID, fieldName,
                                            fieldType, generalID, isRequired, isUnEditable, searchType,
                                            validation));
                                }

                                if (!multiFieldValueFields.getString("SportPosition").toString().equals("null")) {
                                    JSONArray sportPositionArray = multiFieldValueFields.getJSONArray("SportPosition");
                                    temp.add(new PlayerTrait(sportPositionArray, answer, fieldID, fieldName,
                                            fieldType, generalID, isRequired, isUnEditable, searchType,
                                            validation));
                                }
                            }
                        }
                        else if (fieldType.equals("U") ||
                                fieldType.equals("G")) {
                            // These field types are not added to the search traits
                        } else if (fieldType.equals("Z")) {

                            // MultiFieldValue is read first, so a type Z field without that key
                            // aborts the parse even when its answer is not "null".
                            multiFieldValue = pf.getString("MultiFieldValue");

                            // This is just the Address trait
                            if (answer.equals("null")) {

                                // Only a type Z field whose answer is "null" adds anything: the
                                // field itself plus eight fixed part traits, nine in all. A type Z
                                // field with an answer adds none.
                                temp.add(new PlayerTrait(answer,fieldID,fieldName,fieldType,generalID,
                                        isRequired,isUnEditable,multiFieldValue.toString(),searchType,validation));

                                // Add in the address parts as separate traits
                                temp.add(new PlayerTrait(answer,fieldID,"Address 1",
                                        "NONE","NONE","","false",
                                        "","",""));
                                // Each part reuses the parent's answer and fieldID. It passes
                                // "NONE" in the positions used above for fieldType and generalID,
                                // "false" for isUnEditable, and empty strings elsewhere.
                                temp.add(new PlayerTrait(answer,fieldID,"Address 2",
                                        "NONE","NONE","","false",
                                        "","",""));
                                temp.add(new PlayerTrait(answer,fieldID,"Address 3",
                                        "NONE","NONE","","false",
                                        "","",""));
                                temp.add(new PlayerTrait(answer,fieldID,"City",
                                        "NONE","NONE","","false",
                                        "","",""));
                                temp.add(new PlayerTrait(answer,fieldID,"State",
                                        "NONE","NONE","","false",
                                        "","",""));
                                temp.add(new PlayerTrait(answer,fieldID,"ZIP",
                                        "NONE","NONE","","false",
                                        "","",""));
                                temp.add(new PlayerTrait(answer,fieldID,"Country",
                                        "NONE","NONE","","false",
                                        "","",""));
                                temp.add(new PlayerTrait(answer,fieldID,"CEEB Code",
                                        "NONE","NONE","","false",
                                        "","",""));
                            }
                        }
                        else if (fieldName.equals("Last Contact Date")) {
                            // The 'Last Contact Date' field is skipped

                        }
                        else {

                            // The name check runs only after the type checks, so a field named
                            // Last Contact Date with one of the listed type codes is still handled
                            // by its type branch. Every other field lands here as a single trait.
                            multiFieldValue = pf.getString("MultiFieldValue");

                            temp.add(new PlayerTrait(answer, fieldID, fieldName, fieldType,
                                    generalID, isRequired, isUnEditable, multiFieldValue.toString(),
                                    searchType, validation));
                        }
                    }

                    // The same temp list goes into both maps. If a TemplateName repeats within one
                    // reply, only its last list is kept, while the LinkedHashMap keeps the key at
                    // its first position.
                    mAllTraits.put(tempName, temp);
                    mSectionedTraits.put(tempName, temp);
                }
            }
            else if (dataObject.has("PlayerList")) {

                // The flag is set before parsing, so a parse error later in this branch still
                // leaves searched true and mContact partly filled.
                searched = true;
                mContact = new ArrayList<>();
                JSONObject tmpObjForGettingReceiverType;

                JSONArray playerlist = dataObject.getJSONArray("PlayerList");
                String ReceiverTypeVal = "";
                if(playerlist.length()==0){
                    mContact.clear();
                } else {
                    // ReceiverType is read from the first player only and given to every Player
                    // built below.
                    for(int x =0 ;x<1;x++){
                        tmpObjForGettingReceiverType = playerlist.getJSONObject(x);
                        ReceiverTypeVal = tmpObjForGettingReceiverType.getString("ReceiverType");
                    }
                    // Each player object needs all nine keys, with GradutionYear spelled as shown.
                    // A missing key aborts the loop and keeps the players added so far.
                    for (int i = 0; i < playerlist.length(); i++) {

                        JSONObject p = playerlist.getJSONObject(i);
                        // Retrieve all traits for each player
                        String cellPhoneNumber = p.getString("CellPhoneNumber");
                        String gradutionYear = p.getString("GradutionYear");
                        String name = p.getString("Name");
                        String organization = p.getString("Organization");
                        String emailAddress = p.getString("EmailAddress");
                        String position = p.getString("Position");
                        String profileImage = p.getString("ProfileImage");
                        String rank = p.getString("Rank");
                        String receivertId = p.getString("ReceiverID");

                        Player player = new Player(cellPhoneNumber, gradutionYear, name, organization,
                                emailAddress, position, profileImage, rank, receivertId,ReceiverTypeVal);

                        mContact.add(player);
                    }
                }

                // The total comes from the result text of the first Result element. For example,
                // result "1500" sets totalPlayers to 1500 however many players this reply listed.
                // Non-numeric text throws NumberFormatException, which the JSONException catch
                // does not handle.
                if(dataObject.has("Result")){
                    // Get the total amount of players in the current view
                    totalPlayers = Integer.parseInt(dataObject.getJSONArray("Result").getJSONObject(0).getString("result"));
                }
            }
        }
        catch (JSONException e)
        {
            Log.e("ERROR", e.toString());
        }
    }

    public List<Player> getmContact() {
        return mContact;
    }

    /**
     * Replaces the template body from the constructor with a search body, so call it before
     * execute for the next post to carry the search. A reply holding PlayerList is parsed in the
     * player branch of processResult.
     */
    public boolean setSearch(String sportID, String playerType, JSONArray dynamicFields)
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            // Fixed paging and list values are sent as strings: startRowIndex 0, maximumRows 1000,
            // listID "0-" and an empty quickSearch. dynamicFields is embedded as a JSON array
            // rather than a string.
            jsonObject.put("maximumRows", "1000");
            jsonObject.put("listID", "0-");
            jsonObject.put("quickSearch", "");
            jsonObject.put("startRowIndex", "0");
            jsonObject.put("playerType", playerType);
            jsonObject.put("sportID", sportID);
            jsonObject.put("dynamicFields", dynamicFields);

            mParameters = jsonObject.toString();
        }
        catch(JSONException e)
        {
            Log.e("JSON ERROR", "JSON Exception: " + e);
        }
        // mParameters is not cleared first, so this returns true whenever any earlier body exists.
        return (mParameters != null);
    }

    public void execute()
    {
        // Only hands the current body to the base class. The post itself runs through
        // PostJsonData, whose doInBackground uses mURL.
        super.setParameters(mParameters);
    }

    public LinkedHashMap<String, ArrayList<PlayerTrait>> getAllTraits() {
        return mAllTraits;
    }
    public LinkedHashMap<String, ArrayList<PlayerTrait>> getSectionedTraits() {
        return mSectionedTraits;
    }

    /**
     * Adds nothing to PostJsonData: its onPostExecute just defers to it, so processResult still
     * runs on non-null results.
     */
    public class ProcessData extends PostJsonData
    {
        @Override
        protected void onPostExecute(JSONObject result)
        {
            super.onPostExecute(result);
        }
    }

    /**
     * An inner, non-static class, so each task reads mURL and runs processResult on the
     * GetSearchData instance that created it.
     */
    public class PostJsonData extends RequestService.PostRequest
    {
        @Override
        protected void onPostExecute(JSONObject result)
        {
            super.onPostExecute(result);

            // processResult runs after the base handling and only for a non-null result. A null
            // result leaves all parsed data as it was.
            if(result != null)
            {
                processResult();
            }
        }

        @Override
        protected JSONObject doInBackground(String... params)
        {
            // The params argument is ignored; the post always targets mURL.
            return super.doInBackground(mURL);
        }
    }

}
