/*
 * Builds JSON request bodies for several player queries and turns the server's JSON reply into
 * model objects that callers read through getters. A caller first runs one builder method, which
 * stores the serialized body in mParameters and, for some requests, the player type or coach id
 * needed later. Then execute hands that body to RequestService, and PostJsonData posts it to mURL.
 * When a non-null reply comes back, processResult takes one branch, chosen by the first top-level
 * key it finds, and fills the matching fields: player detail, sectioned template traits with
 * address and rank, interactions, groups, contacts, coach ratings, videos, or a toast message.
 * Traits, ratings, interactions and other phone numbers build up in collections created once in
 * the constructor, while groups, contacts and videos get a new list on each reply.
 */
package com.altarex.present.requests;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.altarex.present.models.Contact;
import com.altarex.present.models.Group;
import com.altarex.present.models.Interaction;
import com.altarex.present.models.PlayerDetail;
import com.altarex.present.models.PlayerTrait;
import com.altarex.present.models.Rating;
import com.altarex.present.models.Video;
import com.altarex.present.utils.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPlayerData extends RequestService {

    /**
     * Tag for the Log.e calls in the builders and for the failed-status message in processResult;
     * the JSONException log at the end of processResult uses its own tag.
     */
    private String LOG_TAG = "RequestService";

    /**
     * Keyed by template name in reply order, since a LinkedHashMap keeps insertion order; each
     * value is that template's trait list. mSectionedTraits receives the very same list objects,
     * so a change made through one map shows in the other.
     */
    private LinkedHashMap<String, ArrayList<Object>> mAllTraits;
    private LinkedHashMap<String, ArrayList<Object>> mSectionedTraits;
    private String mFullAddress;
    private String mRank;
    /**
     * Keyed by section title, such as "My Ratings" or a staff member's "<name>'s Ratings"; a
     * repeated title replaces the earlier list.
     */
    private LinkedHashMap<String, ArrayList<Rating>> mSectionedCoachRatings;
    /**
     * Appended to on every PlayerDiscussion reply and not cleared anywhere in this class, so
     * reusing one instance for several pages keeps every page's interactions in order.
     */
    private ArrayList<Interaction> mInteractions;
    /**
     * mGroups, mContacts and mVideos stay null until their own reply is processed, and each such
     * reply replaces the list with a fresh one.
     */
    private ArrayList<Group> mGroups;
    private ArrayList<Contact> mContacts;
    private ArrayList<Video> mVideos;
    private PlayerDetail mPlayerDetail;
    /**
     * Read by PostJsonData at the moment the post runs, so setURL takes effect for any post
     * started after it.
     */
    private String mURL;
    /**
     * Serialized JSON body; each builder method overwrites it, and execute forwards it to the base
     * class.
     */
    private String mParameters;
    /**
     * Read by the Template branch to choose the generalId set and the rank check. Only
     * GetPlayerDetails, GetPlayerDiscussionsList, PlayerAddToGroups and PlayerContactList set it,
     * so it must be non-null before a Template reply is processed.
     */
    private String mPlayerType;
    /**
     * Each entry is a map with a single key, from a phone field name to its number, in the order
     * those fields appear across the templates.
     */
    private ArrayList<HashMap<String, String>> mOtherPhoneNumbers;

    /**
     * Preferred context for the Message toast; mApplicationContext is used when this one is null.
     */
    private Context mActivityContext;
    private Context mApplicationContext;

    /**
     * Creates the collections that later replies add to; the others are created when their own
     * reply arrives. Both contexts also go to RequestService.
     */
    public GetPlayerData(Context context, Context activityContext, String URL) {
        super(null, context, activityContext);
        mActivityContext = activityContext;
        mApplicationContext = context;
        mURL = URL;
        mAllTraits =  new LinkedHashMap<String, ArrayList<Object>>();
        mSectionedTraits = new LinkedHashMap<String, ArrayList<Object>>();
        mSectionedCoachRatings = new LinkedHashMap<String, ArrayList<Rating>>();
        mInteractions = new ArrayList<Interaction>();
        mOtherPhoneNumbers = new ArrayList<HashMap<String, String>>();
    }

    /**
     * Only stores the body on this instance; the base class receives it when execute runs.
     */
    @Override
    public void setParameters(String Parameters) {
        mParameters = Parameters;
    }
    /**
     * Coach id from the last GetPlayerRatings call. The StaffMember branch compares each head
     * rating's CoachID with it, so GetPlayerRatings must run before that reply is processed.
     */
    String coachID;
    /**
     * These getters return the stored collections themselves, not copies, so callers see later
     * additions and can change the stored data.
     */
    public LinkedHashMap<String, ArrayList<Rating>> getSectionedCoachRatings() { return mSectionedCoachRatings; }
    public LinkedHashMap<String, ArrayList<Object>> getAllTraits() { return mAllTraits; }
    public LinkedHashMap<String, ArrayList<Object>> getSectionedTraits() {
        return mSectionedTraits;
    }
    public ArrayList<Interaction> getInteractions() { return mInteractions; }
    public ArrayList<Group> getGroups() { return mGroups; }
    public ArrayList<Contact> getContacts() { return mContacts; }
    public ArrayList<Video> getVideos() { return mVideos; }
    /**
     * Changes the target for any post started afterwards; a post already running keeps the URL it
     * read.
     */
    public void setURL(String URL) {
        mURL = URL;
    }
    public PlayerDetail getPlayerDetail() { return mPlayerDetail; }
    public String getFullAddress() { return mFullAddress; }
    public String getRank() { return mRank; }
    public ArrayList<HashMap<String, String>> getOtherPhoneNumbers() { return mOtherPhoneNumbers; }


    /**
     * Builds the body whose reply carries PlayerDetails or Template, and keeps playerType for the
     * Template branch. If a put throws JSONException, mParameters keeps its earlier value, and the
     * returned flag only reports whether some body is stored.
     */
    public boolean GetPlayerDetails(String playerId, String playerType, String sportID) {

        try {
            mPlayerType = playerType;
            JSONObject params = new JSONObject();
            params.put("playerID", playerId);
            params.put("playerType", playerType);
            params.put("sportID", sportID);
            GetPlayerData.this.mParameters = params.toString();
        } catch (JSONException e) {
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }

        return mParameters != null;

    }

    /**
     * Builds the paged discussion query. startRowIndex and maximumRows pass through as strings,
     * and quickSearch and dynamicFields are always sent empty.
     */
    public boolean GetPlayerDiscussionsList(String pType,String id,String startRowIndex,String maximumRows) {

        try {
            mPlayerType = pType;
            JSONObject params = new JSONObject();
            params.put("startRowIndex",startRowIndex);
            params.put("quickSearch","");
            params.put("dynamicFields","");
            params.put("maximumRows", maximumRows);
            params.put("playerType", pType);
            params.put("playerID", id);

            GetPlayerData.this.mParameters = params.toString();
        } catch (JSONException e) {
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }

        return mParameters != null;
    }

    /**
     * Sends sport, player and type; a reply keyed PlayerAddToGroups fills mGroups with one Group
     * per list.
     */
    public boolean PlayerAddToGroups(String sportID, String playerID, String playerType) {
        try {
            mPlayerType = playerType;
            JSONObject params = new JSONObject();
            params.put("sportID", sportID);
            params.put("playerID", playerID);
            params.put("playerType", playerType);

            GetPlayerData.this.mParameters = params.toString();
        } catch (JSONException e) {
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }

        return mParameters != null;
    }

    /**
     * Sends the same three fields as PlayerAddToGroups. processResult tells replies apart only by
     * their top-level key, so an AthleteContactList reply lands in mContacts.
     */
    public boolean PlayerContactList(String sportID, String playerID, String playerType) {
        try {
            mPlayerType = playerType;
            JSONObject params = new JSONObject();
            params.put("sportID", sportID);
            params.put("playerID", playerID);
            params.put("playerType", playerType);

            GetPlayerData.this.mParameters = params.toString();
        } catch (JSONException e) {
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }

        return mParameters != null;
    }

    /**
     * Besides building the body, keeps coachId in the coachID field for the StaffMember branch; it
     * leaves mPlayerType unchanged.
     */
    public boolean GetPlayerRatings(String playerId, String sportId, String coachId) {
        try {

            JSONObject params = new JSONObject();
            params.put("playerID", playerId);
            params.put("sportID",sportId);
            params.put("coachID",coachId);
            coachID = coachId;

            GetPlayerData.this.mParameters = params.toString();
        } catch (JSONException e) {
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }

        return mParameters != null;
    }

    /**
     * Sends only playerID and leaves mPlayerType unchanged; a PlayerVideoDetails reply fills
     * mVideos.
     */
    public boolean GetPlayerVideos(String playerId) {
        try {

            JSONObject params = new JSONObject();
            params.put("playerID", playerId);

            GetPlayerData.this.mParameters = params.toString();
        } catch (JSONException e) {
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }

        return mParameters != null;
    }

    /**
     * Sends one list id and flag pair under listIDs together with the player id.
     */
    public boolean AddPlayerAddToGroup(String listId, String added, String playerId) {
        try {

            JSONObject params = new JSONObject();
            // Joins list id and added flag with a dash: list "3" and added "1" give "3-1".
            String listIds = listId+"-"+added;
            params.put("listIDs",listIds);
            params.put("playerID",playerId);

            GetPlayerData.this.mParameters = params.toString();
        } catch (JSONException e) {
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }

        return mParameters != null;
    }

    /**
     * Passes the stored body to the base class's setParameters, which this class's own override
     * would not reach; this method does not post anything itself.
     */
    public void execute() {
        super.setParameters(mParameters);
    }

    /**
     * Only logs unless the request status is SUCCESS. Otherwise it reads getData and takes exactly
     * one branch, chosen by the first key present in this order: PlayerDetails, Template,
     * PlayerDiscussion, PlayerAddToGroups, AthleteContactList, StaffMember, PlayerVideoDetails,
     * Message. A reply with none of these keys changes nothing.
     */
    public void processResult() {

        if(this.getRequestStatus() != RequestStatus.SUCCESS) {
            Log.e(LOG_TAG, "Request was unsuccessful");
            return;
        }
        JSONObject mResult = this.getData();
        try {
            if(mResult.has("PlayerDetails")) {
                // Only the first PlayerDetails element is read, and every listed key must be
                // present or getString throws.
                JSONObject obj = mResult.getJSONArray("PlayerDetails").getJSONObject(0);
                String cellPhoneNumber = obj.getString("CellPhoneNumber");
                String contactNo = obj.getString("ContactNo");
                String emailAddress = obj.getString("EmailAddress");
                String firstName = obj.getString("FirstName");
                String lastName = obj.getString("LastName");
                String playerId = obj.getString("PlayerID");
                String profileImage = obj.getString("ProfileImage");
                String organization = obj.getString("Organization");
                String gradYear = obj.getString("GradYear");
                String position = obj.getString("Position");
                String cpOverall = obj.getString("CPOverall");
                String lastInteraction = obj.getString("LastInteraction");
                String videos = obj.getString("Videos");

                mPlayerDetail = new PlayerDetail(cellPhoneNumber, contactNo, emailAddress, firstName, lastName, playerId,
                        profileImage,organization, gradYear, position, cpOverall, lastInteraction, videos);

            } else if(mResult.has("Template")) {
                // These names are dropped only in the final fallback branch; a field of type C, R,
                // Q, K, D, H or Z keeps its trait even with one of these names.
                ArrayList<String> traitsToIgnore = new ArrayList<String>(Arrays.asList(
                        "Profile Image", "PartnerPlayerID", "PartnerID",
                                "Password", "LogoPath"));
                String city = "";

                // Calling equals here throws if mPlayerType was never set.
                boolean isContact = mPlayerType.equals("C");
                boolean isRecruit = mPlayerType.equals("R");
                boolean isRoster = mPlayerType.equals("O");

                JSONArray templates = mResult.getJSONArray("Template");
                // Address parts and rank hold the last matching answer seen across all templates,
                // not only the current one.
                String address1 = "", address2 = "", address3 = "", rank = "";
                // Each template yields one ordered trait list, and a single field can add zero,
                // one or several traits to it.
                for (int x = 0; x < templates.length(); x++) {
                    JSONObject obj = templates.getJSONObject(x);
                    JSONArray fields = obj.getJSONArray("PlayerFields");
                    String templateName = obj.getString("TemplateName");
                    ArrayList<Object> currentList = new ArrayList<Object>();
                    for(int y = 0; y < fields.length(); y++) {
                        obj = fields.getJSONObject(y);

                        // Fields will have answer, fieldId, fieldName, fieldType, generalID, isRequired, isUnEditable, searchType, and validation
                        String answer = obj.getString("Answer");
                        String fieldId = obj.getString("FieldID");
                        String fieldName = obj.getString("FieldName");
                        String fieldType = obj.getString("FieldType");
                        String generalId = obj.getString("GeneralID");
                        String isRequired = obj.getString("IsRequired");
                        String isUnEditable = obj.getString("IsUnEditable");
                        String searchType = obj.getString("SearchType");
                        String validation = obj.getString("Validation");



                        // This capture runs for every field before the type checks below, so a
                        // field of any type, even G, whose generalId matches still feeds the
                        // address or rank.
                        if (generalId.equals((isContact ? "-9" : "-4"))) {
                            address1 = answer;
                        } else if (generalId.equals((isContact ? "-11" : "-6"))) {
                            address2 = answer;
                        } else if (generalId.equals((isContact ? "-12" : "-7"))) {
                            address3 = answer;
                        } else if (generalId.equals((isContact ? "-13" : "-8"))) {
                            city = answer;
                        } else if (isRecruit && generalId.equals("-15")) {
                            rank = answer;
                        }

                        // The call screen lists the parents', guardian's and other contacts' phones.
                        if (Arrays.asList(Constants.MOTHER_PHONE, Constants.FATHER_PHONE, Constants.GUARDIAN_PHONE, Constants.OTHER_CONTACT_1_PHONE, Constants.OTHER_CONTACT_2_PHONE).contains(fieldName) && !Constants.isNull(answer)) {
                            // Each match becomes its own one-entry map, so two matching fields
                            // give two maps, and repeated replies keep adding to the same list.
                            HashMap<String, String> phoneNumber = new HashMap<String, String>();
                            phoneNumber.put(fieldName, answer);
                            mOtherPhoneNumbers.add(phoneNumber);
                        }


                        // For these types MultiFieldValue is first read as a string, and a JSON
                        // null reads as "null" through getString. In that case the field gives one
                        // plain trait. Otherwise the object adds up to three traits, one each for
                        // CoachOrStaff, FieldValue and SportPosition, and none if all three are
                        // null.
                        if(fieldType.equals("C") || fieldType.equals("R") || fieldType.equals("Q") || fieldType.equals("K") || fieldType.equals("D")) {
                            String tempD = obj.getString("MultiFieldValue");
                            if (!(tempD.equals("null"))) {
                                obj = obj.getJSONObject("MultiFieldValue");
                                JSONObject temp = obj.getJSONObject("fields");
                                if (!(temp.getString("CoachOrStaff").toString().equals("null"))) {

                                    // The three arrays stay index-aligned: index i holds one
                                    // coach's id, name and email.
                                    JSONArray tempArr = temp.getJSONArray("CoachOrStaff");
                                    String[] tNames = new String[tempArr.length()];
                                    String[] tIDs = new String[tempArr.length()];
                                    String[] tEmails = new String[tempArr.length()];

                                    for (int i = 0; i < tempArr.length(); i++) {
                                        JSONObject coach = tempArr.getJSONObject(i);
                                        tIDs[i] = coach.getString("CoachORStaffID");
                                        tNames[i] = coach.getString("UserName");
                                        tEmails[i] = coach.getString("EmailAddress");

                                    }
                                    PlayerTrait trait = new PlayerTrait(tNames, tIDs, tEmails, answer, fieldId, fieldName, fieldType, generalId, isRequired, isUnEditable, searchType, validation);
                                    currentList.add(trait);

                                }
                                if (!(temp.getString("FieldValue").toString().equals("null"))) {

                                    // FieldValue and SportPosition arrays are handed to the trait
                                    // as raw JSONArrays.
                                    JSONArray tempArr = temp.getJSONArray("FieldValue");
                                    currentList.add(new PlayerTrait(tempArr, answer, fieldId, fieldName, fieldType,
                                            generalId, isRequired, isUnEditable, searchType, validation));
                                }
                                if (!Constants.isNull(temp.getString("SportPosition"))) {
                                    JSONArray tempArr = temp.getJSONArray("SportPosition");
                                    currentList.add(new PlayerTrait(tempArr, answer, fieldId, fieldName, fieldType,
                                            generalId, isRequired, isUnEditable, searchType, validation));
                                }


                            } else {
                                currentList.add(new PlayerTrait(answer, fieldId, fieldName, fieldType, generalId, isRequired, isUnEditable, "null", searchType, validation));
                            }
                        } else if (fieldType.equals("G")) {
                            // Group fields are not listed



                        } else if (fieldType.equals("H")) {
                            // Height answers other than "null" are split into feet and inches on
                            // the trait.
                            String tempD = obj.getString("MultiFieldValue");

                            if (!(answer.equals("null"))) {
                                PlayerTrait temp = new PlayerTrait(answer, fieldId, fieldName, fieldType,
                                        generalId, isRequired, isUnEditable, tempD.toString(), searchType, validation);
                                String[] s;
                                // Without both ' and ", the answer splits on whitespace: "5 ft 11
                                // in" gives feet "5" and inches "11", and "6" sets only feet. With
                                // both, "5' 11\"" splits on ' into "5" and " 11\"", then on " to
                                // give inches " 11", leading space included.
                                if(!(answer.contains("'") && answer.contains("\""))) {
                                     s = answer.split("\\s+");
                                    temp.setFeet(s[0]);
                                    if(s.length > 2) { /*** May be 1' 6"  OR  1 ft  OR 1 feet OR 1**/
                                        temp.setInches(s[2]);
                                    }
                                }else {
                                     s = answer.split("'");
                                    temp.setFeet(s[0]);
                                    s = s[1].split("\"");
                                    temp.setInches(s[0]);
                                }

                                currentList.add(temp);
                            } else {
                                currentList.add(new PlayerTrait(answer, fieldId, fieldName, fieldType, generalId, isRequired, isUnEditable, tempD.toString(), searchType, validation));
                            }

                        } else if (fieldType.equals("Z")) {

                            // An address field always becomes nine traits in a fixed order: the
                            // field itself, then eight "NONE"-typed sub-fields sharing its
                            // fieldId.
                            String tempD = obj.getString("MultiFieldValue");

                            if(answer.equals("null")) {
                                currentList.add(new PlayerTrait(answer, fieldId, fieldName, fieldType, generalId, isRequired, isUnEditable, tempD.toString(), searchType, validation));
                                currentList.add(new PlayerTrait(answer, fieldId, "Address 1", "NONE", "NONE", "", "false", "", "", ""));
                                currentList.add(new PlayerTrait(answer, fieldId, "Address 2", "NONE", "NONE", "", "false", "", "", ""));
                                currentList.add(new PlayerTrait(answer, fieldId, "Address 3", "NONE", "NONE", "", "false", "", "", ""));
                                currentList.add(new PlayerTrait(answer, fieldId, "City", "NONE", "NONE", "", "false", "", "", ""));
                                currentList.add(new PlayerTrait(answer, fieldId, "State", "NONE", "NONE", "", "false", "", "", ""));
                                currentList.add(new PlayerTrait(answer, fieldId, "ZIP", "NONE", "NONE", "", "false", "", "", ""));
                                currentList.add(new PlayerTrait(answer, fieldId, "Country", "NONE", "NONE", "", "false", "", "", ""));
                                currentList.add(new PlayerTrait(answer, fieldId, "CEEB Code", "NONE", "NONE", "", "false", "", "", ""));
                            } else {
                                // Address parts are separated by ';'
                                String[] subAnsArray = {"", "", "", "", "", "", "", "", ""};
                                // The characters before each ';' fill the next slot: "A;1
                                // Oak;;;Town;TX;75001;USA;123;" fills all nine, with "A" going to
                                // the main field and "123" to CEEB Code. Text after the last ';'
                                // is never stored, and the array holds room for nine separators
                                // only.
                                String temp = "";
                                int s = 0;
                                for(int i = 0; i < answer.length(); i++) {
                                    if(Character.toString(answer.charAt(i)).equals(";")) {
                                        subAnsArray[s] = temp;
                                        s++;
                                        temp = "";
                                    } else {
                                        temp += answer.charAt(i);
                                    }
                                }
                                currentList.add(new PlayerTrait(subAnsArray[0], fieldId, fieldName, fieldType, generalId, isRequired, isUnEditable, tempD.toString(), searchType, validation));
                                currentList.add(new PlayerTrait(subAnsArray[1], fieldId, "Address 1", "NONE", "NONE", "", "false", "", "", ""));
                                currentList.add(new PlayerTrait(subAnsArray[2], fieldId, "Address 2", "NONE", "NONE", "", "false", "", "", ""));
                                currentList.add(new PlayerTrait(subAnsArray[3], fieldId, "Address 3", "NONE", "NONE", "", "false", "", "", ""));
                                currentList.add(new PlayerTrait(subAnsArray[4], fieldId, "City", "NONE", "NONE", "", "false", "", "", ""));
                                currentList.add(new PlayerTrait(subAnsArray[5], fieldId, "State", "NONE", "NONE", "", "false", "", "", ""));
                                currentList.add(new PlayerTrait(subAnsArray[6], fieldId, "ZIP", "NONE", "NONE", "", "false", "", "", ""));
                                currentList.add(new PlayerTrait(subAnsArray[7], fieldId, "Country", "NONE", "NONE", "", "false", "", "", ""));
                                currentList.add(new PlayerTrait(subAnsArray[8], fieldId, "CEEB Code", "NONE", "NONE", "", "false", "", "", ""));

                            }
                        } else if(!traitsToIgnore.contains(fieldName)) {
                            String tempD = obj.getString("MultiFieldValue");
                            currentList.add(new PlayerTrait(answer, fieldId, fieldName, fieldType, generalId, isRequired, isUnEditable, tempD.toString(), searchType, validation));
                        }

                    }
                    // Both maps get the same list object. A later template with the same name
                    // replaces the list but keeps the entry's first place in iteration order.
                    mAllTraits.put(templateName, currentList);
                    mSectionedTraits.put(templateName, currentList);

                }

                // Parts for which Constants.isNull holds become empty, but the joining spaces
                // stay: only address1 "1 Oak" and city "Town" give "1 Oak   Town", with three
                // spaces.
                String fullAddress = "";
                fullAddress += (Constants.isNull(address1) ? "" : address1);
                fullAddress += " " + (Constants.isNull(address2) ? "" : address2);
                fullAddress += " " + (Constants.isNull(address3) ? "" : address3);
                fullAddress += " " + (Constants.isNull(city) ? "" : city);
                mFullAddress = fullAddress;


                mRank = (Constants.isNull(rank) ? "" : rank);

            } else if(mResult.has("PlayerDiscussion")) {
                // CoachID is optional and becomes "" when missing; every other key is required.
                JSONArray tempArr = mResult.getJSONArray("PlayerDiscussion");
                for(int i = 0; i < tempArr.length(); i++) {
                    JSONObject obj = tempArr.getJSONObject(i);
                    String attachmentCount = obj.getString("AttachmentCount");
                    String bounced = obj.getString("Bounced");
                    String bulkTextCount = obj.getString("BulkTextCount");
                    String coachName = obj.getString("CoachName");
                    String coachID = obj.has("CoachID") ? obj.getString("CoachID") : "";
                    String comment = obj.getString("Comment");
                    String commentType = obj.getString("CommentType");
                    String createDate = obj.getString("CreateDate");
                    String id = obj.getString("ID");
                    String messageType = obj.getString("MessageType");
                    String opened  = obj.getString("Opened");
                    String replyMessage = obj.getString("ReplyMessage");
                    String row  = obj.getString("Row");
                    String rulesMessage = obj.getString("RulesMessage");
                    String status = obj.getString("Status");
                    String unsubscribed = obj.getString("Unsubscribed");
                    String totalReplies = obj.getString("totalReplies");

                    Interaction interaction = new Interaction(attachmentCount, bounced, bulkTextCount, coachName, coachID,
                            comment, commentType, createDate, id, messageType, opened,
                            replyMessage, row, rulesMessage, status, unsubscribed, totalReplies);
                    mInteractions.add(interaction);
                }
            }
            else if(mResult.has("PlayerAddToGroups")) {

                // A new list for each reply, so groups from an earlier reply are dropped.
                mGroups = new ArrayList<Group>();
                JSONArray tempArr = mResult.getJSONArray("PlayerAddToGroups");
                for(int i = 0; i < tempArr.length(); i++) {
                    JSONObject obj = tempArr.getJSONObject(i);
                    String added = obj.getString("Added");
                    String listID = obj.getString("ListID");
                    String listName = obj.getString("ListName");

                    Group group = new Group(added, listID, listName);
                    mGroups.add(group);
                }

            }
            else if(mResult.has("AthleteContactList")) {

                mContacts = new ArrayList<Contact>();
                JSONArray tempArr = mResult.getJSONArray("AthleteContactList");
                for(int i = 0; i < tempArr.length(); i++) {
                    JSONObject obj = tempArr.getJSONObject(i);
                    // The name is first and last name joined by a space. IsPrimaryContact must be
                    // a JSON boolean or a "true"/"false" string, or getBoolean throws.
                    String name = obj.getString("FirstName") + " " + obj.getString("LastName");
                    String relationship = obj.getString("Relationship");
                    String email = obj.getString("Email");
                    String mainPhone = obj.getString("MainPhone");
                    String secondaryPhone = obj.getString("SecondaryPhone");
                    String cellPhone = obj.getString("CellPhone");
                    Boolean isPrimaryContact = obj.getBoolean("IsPrimaryContact");

                    Contact contact = new Contact(name, relationship, email, mainPhone, secondaryPhone, cellPhone, isPrimaryContact);
                    mContacts.add(contact);
                }

            }
            else if(mResult.has("StaffMember")) {



                // Each staff member gives one section, and all of that member's ratings go into
                // one list.
                JSONArray tempArr = mResult.getJSONArray("StaffMember");
                for(int i = 0; i < tempArr.length(); i++) {
                    JSONObject obj = tempArr.getJSONObject(i);
                    String name = obj.getString("Name");

                    JSONArray plrRatingDetail = obj.getJSONArray("PlayerRatingsDetails");
                    // A member with no rating details keeps this empty title, so an empty list is
                    // stored under the key "".
                    String rating = "";

                    ArrayList<Rating> list = new ArrayList<Rating>();
                    for(int p = 0; p < plrRatingDetail.length(); p++) {
                        obj = plrRatingDetail.getJSONObject(p);
                        String orderOf = obj.getString("OrderOf");
                        String sRatingName = obj.getString("sRatingName");
                        String iRatingValue = obj.getString("iRatingValue");
                        // This local shadows the field of the same name, which is why the title
                        // check below reads this.coachID.
                        String coachID = obj.getString("CoachID");

                        // The first rating of each staff member carries the section title
                        boolean isHead = p == 0;
                        // With coachID "7", a first rating whose CoachID is "7" titles the section
                        // "My Ratings"; otherwise a member named "A" gives "A's Ratings".
                        // this.coachID must be non-null here.
                        if(isHead) rating = (this.coachID.equals(coachID) ? "My" : (name + "'s")) + " Ratings";

                        Rating r;
                        // Only the head rating carries the section title; the others get null.
                        if(isHead) { r = new Rating(orderOf, sRatingName, iRatingValue, coachID, rating); }
                        else {r = new Rating(orderOf, sRatingName, iRatingValue, coachID, null);}
                        list.add(r);
                    }
                    // Two members with the same title share one key, and the later list replaces
                    // the earlier one.
                    mSectionedCoachRatings.put(rating, list);
                }

            }
            else if(mResult.has("PlayerVideoDetails")) {
                // A new list per reply; an empty array leaves it empty rather than null.
                mVideos = new ArrayList<Video>();
                JSONArray tempArr = mResult.getJSONArray("PlayerVideoDetails");
                for(int i = 0; i < tempArr.length(); i++) {
                    JSONObject obj = tempArr.getJSONObject(i);
                    String timeOf = obj.getString("TimeOf");
                    String videoLink = obj.getString("VideoLink");
                    String videoLocation = obj.getString("VideoLocation");
                    String videoSource = obj.getString("VideoSource");
                    String videoTitle = obj.getString("VideoTitle");

                    Video video = new Video(timeOf, videoLink, videoLocation, videoSource, videoTitle);
                    mVideos.add(video);
                    // Sorting after every add still leaves the finished list in Video's natural
                    // order.
                    Collections.sort(mVideos);
                }
            }
            else if(mResult.has("Message")) {
                // Shown on the activity context passed in, or on the application context when
                // there is none (GroupFragment's group taps).
                Toast.makeText(mActivityContext != null ? mActivityContext : mApplicationContext, mResult.getString("Message"), Toast.LENGTH_SHORT).show();
            }
        } catch(JSONException e) {
            // A missing key or wrong type stops processing at that point, and whatever was stored
            // before it stays, so a reply can be only partly applied.
            Log.e("Error with JSON", "exception here: " + e);
        }

    }



    /*** PostJsonData
     * Posts the parameters to mURL and processes the result when one comes back.
     */
    public class PostJsonData extends RequestService.PostRequest {
        @Override
        protected void onPostExecute(JSONObject result) {
            // The base class handles the result first; processResult then runs only for a non-null
            // result, and it still checks the request status itself.
            super.onPostExecute(result);
            if(result != null) {
                processResult();
            }
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Any params passed in are ignored, and the post always goes to the current mURL.
            return super.doInBackground(mURL);
        }
    }
}
