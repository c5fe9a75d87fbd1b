/*
 * Records one note with its ID, type, coach, phone numbers, start and end dates, message, place
 * and contact details, Boolean flags, a violation text and a JSON array of recipients. Two
 * constructors fill the fields: the full one takes every value, and the short one blanks the
 * remaining strings and sets the flags to false. Neither sets the recipients, which stay null
 * until setRecipients is called. Custom writeObject and readObject carry the recipients across
 * Java serialization as JSON text, written after the default fields and read back in that same
 * order.
 */
package com.altarex.present.models;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

public class Note implements Serializable {
    private String mNoteID;
    private String mType;
    private String mCoachName;
    private String mCoachOrStaffID;
    private String mNumberCalled;
    private String mNumberCalledFrom;
    private String mStartDate;
    private String mEndDate;
    private String mMessage;
    // JSONArray is not Serializable: writeObject and readObject carry it as its JSON text.
    private transient JSONArray mRecipients;
    private String mLocation;
    private String mCity;
    private String mState;
    private String mCountry;
    /**
     * Boolean objects rather than primitives: the full constructor can store null here, and
     * unboxing a null into a boolean throws NullPointerException.
     */
    private Boolean mEducationInstitution;
    private String mAdminPermission;
    private Boolean mContactMade;
    private String mPersonsPresent;
    private Boolean mScholastic;
    private Boolean mOccuredBetween;
    private String mViolation;

    /** Constructor */
    public Note(String noteID, String type, String coachName, String coachOrStaffID, String numberCalled, String numberCalledFrom, String startDate, String endDate, String message,
                String location, String city, String state, String country, Boolean educationInstitution, String adminPermission, Boolean contactMade, String personsPresent, Boolean scholastic,
                Boolean occuredBetween, String violation) {
        // Every argument is stored as given, so nulls pass through; the recipients are not a
        // parameter and stay null.
        this.mNoteID = noteID;
        this.mType = type;
        this.mCoachName = coachName;
        this.mCoachOrStaffID = coachOrStaffID;
        this.mNumberCalled = numberCalled;
        this.mNumberCalledFrom = numberCalledFrom;
        this.mStartDate = startDate;
        this.mEndDate = endDate;
        this.mMessage = message;
        this.mLocation = location;
        this.mCity = city;
        this.mState = state;
        this.mCountry = country;
        this.mEducationInstitution = educationInstitution;
        this.mAdminPermission = adminPermission;
        this.mContactMade = contactMade;
        this.mPersonsPresent = personsPresent;
        this.mScholastic = scholastic;
        this.mOccuredBetween = occuredBetween;
        this.mViolation = violation;
    }

    /**
     * Takes the nine leading values plus the violation; the six other string fields become empty
     * strings and the four flags false, so their getters return non-null values, e.g.
     * getContactMade() gives false.
     */
    public Note(String noteID, String type, String coachName, String coachOrStaffID, String numberCalled, String numberCalledFrom, String startDate, String endDate, String message, String violation) {
        this.mNoteID = noteID;
        this.mType = type;
        this.mCoachName = coachName;
        this.mCoachOrStaffID = coachOrStaffID;
        this.mNumberCalled = numberCalled;
        this.mNumberCalledFrom = numberCalledFrom;
        this.mStartDate = startDate;
        this.mEndDate = endDate;
        this.mMessage = message;
        this.mLocation = "";
        this.mCity = "";
        this.mState = "";
        this.mCountry = "";
        this.mEducationInstitution = false;
        this.mAdminPermission = "";
        this.mContactMade = false;
        this.mPersonsPresent = "";
        this.mScholastic = false;
        this.mOccuredBetween = false;
        this.mViolation = violation;
    }

    /** Getters and Setters */
    public String getNoteID() {
        return mNoteID;
    }

    public String getType() {
        return mType;
    }

    public String getCoachName() {
        return mCoachName;
    }

    public String getCoachOrStaffID() {
        return mCoachOrStaffID;
    }

    public String getNumberCalled() {
        return mNumberCalled;
    }

    public String getNumberCalledFrom() {
        return mNumberCalledFrom;
    }

    public String getStartDate() {
        return mStartDate;
    }

    public String getEndDate() {
        return mEndDate;
    }

    public String getMessage() {
        return mMessage;
    }

    /**
     * Null until setRecipients runs, whichever constructor built the note; the array is returned
     * by reference, so changes to it change this note.
     */
    public JSONArray getRecipients() {
        return mRecipients;
    }

    public String getViolation() {
        return mViolation;
    }

    public void setNoteID(String noteID) {
        mNoteID = noteID;
    }

    public void setType(String type) {
        mType = type;
    }

    public void setCoachName(String coachName) {
        mCoachName = coachName;
    }

    public void setCoachOrStaffID(String coachOrStaffID) {
        mCoachOrStaffID = coachOrStaffID;
    }

    public void setNumberCalled(String numberCalled) {
        mNumberCalled = numberCalled;
    }

    public void setNumberCalledFrom(String numberCalledFrom) {
        mNumberCalledFrom = numberCalledFrom;
    }

    public void setStartDate(String startDate) {
        mStartDate = startDate;
    }

    public void setEndDate(String endDate) {
        mEndDate = endDate;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    /**
     * Stores the array by reference without copying it; a later serialization writes whatever the
     * array holds at that time.
     */
    public void setRecipients(JSONArray recipients) {
        mRecipients = recipients;
    }

    public void setViolation(String violation) {
        mViolation = violation;
    }

    /**
     * The place fields and flags below have both getters and setters, so a note made with the
     * short constructor can be filled in afterwards.
     */
    public String getLocation() {
        return mLocation;
    }

    public void setLocation(String location) {
        mLocation = location;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public String getState() {
        return mState;
    }

    public void setState(String state) {
        mState = state;
    }

    public String getCountry() {
        return mCountry;
    }

    public void setCountry(String country) {
        mCountry = country;
    }

    public Boolean getEducationInstitution() {
        return mEducationInstitution;
    }

    public void setEducationInstitution(Boolean educationInstitution) {
        mEducationInstitution = educationInstitution;
    }

    public String getAdminPermission() {
        return mAdminPermission;
    }

    public void setAdminPermission(String adminPermission) {
        mAdminPermission = adminPermission;
    }

    public Boolean getContactMade() {
        return mContactMade;
    }

    public void setContactMade(Boolean contactMade) {
        mContactMade = contactMade;
    }

    public String getPersonsPresent() {
        return mPersonsPresent;
    }

    public void setPersonsPresent(String personsPresent) {
        mPersonsPresent = personsPresent;
    }

    public Boolean getScholastic() {
        return mScholastic;
    }

    public void setScholastic(Boolean scholastic) {
        mScholastic = scholastic;
    }

    public Boolean getOccuredBetween() {
        return mOccuredBetween;
    }

    public void setOccuredBetween(Boolean occuredBetween) {
        mOccuredBetween = occuredBetween;
    }

    /**
     * Writes the normal fields first, then the recipients as one JSON string or null; readObject
     * must read in exactly this order, e.g. an array holding "a" and "b" goes out as the text
     * ["a","b"].
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(mRecipients == null ? null : mRecipients.toString());
    }

    /**
     * Mirrors writeObject: default fields first, then the recipients text, which is cast to String
     * and parsed back into a JSONArray.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String recipients = (String) in.readObject();
        try {
            // A null string restores a null array, so notes that never had recipients set come
            // back the same.
            mRecipients = recipients == null ? null : new JSONArray(recipients);
        } catch (JSONException e) {
            // Bad JSON is wrapped in IOException so the failure fits the checked exceptions
            // readObject may throw, ending deserialization of this note.
            throw new IOException(e);
        }
    }
}
