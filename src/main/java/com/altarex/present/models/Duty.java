/*
 * Builds a duty from scalar strings plus two JSON inputs: the constructor reads the
 * AssignedTo.cstb array into DutyAssignment entries and a players array into DutyPlayer entries.
 * Each JSON section is parsed in its own try block, so a failure in the assignments still lets the
 * players be parsed, and a failure partway through a section keeps the entries read before it.
 * getAssignedToCoaches joins the assignment names for display, and getUrgencyColor maps the
 * urgency code to a color resource id. Equality and hashing use only mDutyId, so two duties with
 * the same id count as one in sets and maps.
 */
package com.altarex.present.models;

import android.util.Log;

import com.altarex.present.R;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Duty implements Serializable {
  
    /**
     * Keys used to reach the assignment list: the passed object, then its "AssignedTo" object,
     * then that object's "cstb" array.
     */
    final String ASSIGNED_TO = "AssignedTo";
    final String CSTB = "cstb";

    private String mCoachOrStaffID;
    private ArrayList<DutyAssignment> mDutyAssignment;
    private String mDutyEndDate;
    private String mDutyId;
    private String mDutyStartDate;
    private String mDutyType;
    private String mMessage;
    private String mMessageID;
    private String mMultiDay;
    private String mPlayerID;
    private ArrayList<DutyPlayer> mPlayers;
    private String mRepeat;
    private String mSubject;
    private String mUntil;
    private String mUrgency;
    private String mDutyStatus;

    /**
     * Leaves every field null, including both lists; setDutyAssignment must run before
     * getAssignedToCoaches, which reads the list's size, and setUrgency before getUrgencyColor.
     */
    public Duty(){

    }

    public Duty(String coachOrStaffID, JSONObject dutyAssignmentJSONObject, String dutyEndDate, String dutyId,
                String dutyStartDate, String dutyType, String message, String messageID,
                String multiDay, String playerId, JSONArray playersJSONObject, String repeat,
                String subject, String until, String urgency, String dutyStatus) {
        mCoachOrStaffID = coachOrStaffID;
        mDutyEndDate = dutyEndDate;
        mDutyId = dutyId;
        mDutyStartDate = dutyStartDate;
        mDutyType = dutyType;
        mMessage = message;
        mMessageID = messageID;
        mMultiDay = multiDay;
        mPlayerID = playerId;
        // Created before any parsing so the list is empty rather than null when the players JSON
        // fails.
        mPlayers = new ArrayList<>();
        mRepeat = repeat;
        mSubject = subject;
        mUntil = until;
        mUrgency = urgency;
        mDutyStatus = dutyStatus;
        // Likewise created up front, so a missing AssignedTo or cstb key yields an empty
        // assignment list.
        mDutyAssignment = new ArrayList<>();

        try {

            // getJSONObject throws JSONException when the key is missing or not an object, which
            // jumps to the catch and skips all assignments.
            JSONObject assignedToJSONObject = dutyAssignmentJSONObject.getJSONObject(ASSIGNED_TO);

            JSONArray dutyAssignmentArray = assignedToJSONObject.getJSONArray(CSTB);

            for(int i=0; i<dutyAssignmentArray.length(); i++){
                JSONObject jsonObject = dutyAssignmentArray.getJSONObject(i);
                // Each entry needs both "Name" and "dutyStatus"; a missing key stops the loop
                // there, keeping the entries already added.
                String name = jsonObject.getString("Name");
                String dutyAssignmentStatus = jsonObject.getString("dutyStatus");

                DutyAssignment dutyAssignment = new DutyAssignment(name, dutyAssignmentStatus);
                mDutyAssignment.add(dutyAssignment);
            }
        } catch (JSONException e){
            // The exception is logged and swallowed, so the constructor does not throw
            // JSONException.
            Log.e("Error with JSON", "exception: " + e);
        }

        try {

            // Runs in its own try, so players are parsed even when the assignment block failed.
            for(int i=0; i<playersJSONObject.length(); i++){
                JSONObject jsonObject = playersJSONObject.getJSONObject(i);

                // Each player entry needs "PlayerID", "PlayerName" and "PlayerType"; a missing key
                // ends the loop, keeping earlier players.
                String playerID = jsonObject.getString("PlayerID");
                String playerName = jsonObject.getString("PlayerName");
                String playerType = jsonObject.getString("PlayerType");

                DutyPlayer dutyPlayer = new DutyPlayer(playerID, playerName, playerType);

                mPlayers.add(dutyPlayer);

            }
        } catch (JSONException e){
            Log.e("Error with JSON", "exception: " + e);
        }

    }

    public String getCoachOrStaffID() {
        return mCoachOrStaffID;
    }

    public ArrayList<DutyAssignment> getDutyAssignment() {
        return mDutyAssignment;
    }

    public String getDutyEndDate() {
        return mDutyEndDate;
    }

    public String getDutyId() {
        return mDutyId;
    }

    public String getDutyStartDate() {
        return mDutyStartDate;
    }

    public String getDutyType() {
        return mDutyType;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getMessageID() {
        return mMessageID;
    }

    public String getMultiDay() {
        return mMultiDay;
    }

    public String getPlayerID() {
        return mPlayerID;
    }

    public ArrayList<DutyPlayer> getPlayers() {
        return mPlayers;
    }

    public String getRepeat() {
        return mRepeat;
    }

    public String getSubject() {
        return mSubject;
    }

    public String getUntil() {
        return mUntil;
    }

    public String getUrgency() {
        return mUrgency;
    }

    public String getDutyStatus() {
        return mDutyStatus;
    }

    /**
     * Joins assignment names in list order with ", " between them. Example: names A, B, C give "A,
     * B, C"; the separator is added only when another name follows, so one name has no comma and
     * an empty list gives "".
     */
    public String getAssignedToCoaches() {

        ArrayList<DutyAssignment> coachList = getDutyAssignment();

        String assignedTo = "";

        for(int i=0; i<coachList.size(); i++) {
            DutyAssignment dutyAssignment = coachList.get(i);
            assignedTo = assignedTo + dutyAssignment.getName();

            if(i + 1 < coachList.size()){
                assignedTo = assignedTo + ", ";
            }
        }

        return assignedTo;

    }

    public void setUrgency(String urgency) {
        this.mUrgency = urgency;
    }

    public void setCoachOrStaffID(String coachOrStaffID) {
        this.mCoachOrStaffID = coachOrStaffID;
    }

    public void setDutyAssignment(ArrayList<DutyAssignment> dutyAssignment) {
        this.mDutyAssignment = dutyAssignment;
    }

    public void setDutyEndDate(String dutyEndDate) {
        this.mDutyEndDate = dutyEndDate;
    }

    public void setDutyId(String dutyId) {
        this.mDutyId = dutyId;
    }

    public void setDutyStartDate(String dutyStartDate) {
        this.mDutyStartDate = dutyStartDate;
    }

    public void setDutyType(String dutyType) {
        this.mDutyType = dutyType;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }

    public void setMessageID(String messageID) {
        this.mMessageID = messageID;
    }

    public void setMultiDay(String multiDay) {
        this.mMultiDay = multiDay;
    }

    public void setPlayerID(String playerID) {
        this.mPlayerID = playerID;
    }

    public void setPlayers(ArrayList<DutyPlayer> players) {
        this.mPlayers = players;
    }

    public void setRepeat(String repeat) {
        this.mRepeat = repeat;
    }

    public void setSubject(String subject) {
        this.mSubject = subject;
    }

    public void setUntil(String until) {
        this.mUntil = until;
    }

    public void setDutyStatus(String dutyStatus) {
        this.mDutyStatus = dutyStatus;
    }

    /**
     * Returns a color resource id, not a color value, so callers resolve it through Resources.
     * Only the codes "V", "N", "S" and "L" are mapped; any other code returns 0, and a null
     * urgency makes the string switch throw NullPointerException.
     */
    public int getUrgencyColor() {
        int color = 0;
        String urgency = getUrgency();
        switch (urgency) {
            case "V":
                color = R.color.red;
                break;
            case "N":
                color = R.color.duty_blue;
                break;
            case "S":
                color = R.color.white;
                break;
            case "L":
                color = R.color.black;
                break;
        }
        return color;
    }

    /**
     * Compares only duty ids, so both duties need a non-null mDutyId; a non-Duty or null argument
     * returns false.
     */
    public boolean equals(Object other_duty) {
        if(!(other_duty instanceof Duty)) {
            return false;
        }

        Duty other = (Duty) other_duty;
        return mDutyId.equals(other.mDutyId);
    }

    /**
     * Matches equals: duties with equal ids give equal hashes, as HashSet and HashMap require.
     */
    public int hashCode() {
        return mDutyId.hashCode();
    }
}
