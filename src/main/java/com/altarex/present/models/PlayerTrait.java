/*
 * Models one profile field and its answer, with the field's type and flags kept as strings. Each
 * constructor fills a different subset of fields and leaves the rest null. Only the constructor
 * taking position designations builds mPositions, by passing the array to addPositions.
 * getPositionNames then maps that list to names through a reflective getter call. Time, feet,
 * inches and sign set start as empty strings and change only through their setters. Custom
 * serialization writes the default fields first and the links text second, and readObject reads
 * them back in that same order.
 */
package com.altarex.present.models;

import android.util.Log;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.TransformerUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerTrait implements Serializable {
    private String LOG_TAG = "PlayerTrait";
    private String mFieldName;
    private String mAnswer;
    private String mFieldType;
    private String mGeneralID;
    private String mRequired;
    private String mUnEditable;
    private String mMultiFieldValue;
    private String mSearchType;
    private String mField_id;
    private String mValidation;
    /**
     * Filled only by addPositions; the constructors that never call it leave this null.
     */
    private ArrayList<Position> mPositions;
    /**
     * Set only by the array-based constructor, which stores these arrays by reference as passed
     * in.
     */
    String[] mName;
    String[] mPosition;
    String[] mEmail;
    // JSONArray is not Serializable: writeObject and readObject carry it as its JSON text.
    private transient JSONArray mLinks;
    /**
     * Starts as an empty string rather than null, so the getter returns "" until setSign_set runs;
     * the time and height fields below work the same way.
     */
    private String sign_set = "";

    private String time1 = "";
    private String time2 = "";

    private String feet = "";
    private String inches = "";


    public PlayerTrait(String fieldName, String ans) {
        this.mFieldName = fieldName;
        this.mAnswer = ans;
        // The type is fixed to "T" here, while ID, flags and positions stay null.
        this.mFieldType = "T";
    }

    /**
     * Only the links are set; getAnswer still returns "" because mAnswer is null.
     */
    public PlayerTrait(JSONArray links) {

        this.mLinks = links;

    }

    public PlayerTrait(String ans, String fieldID, String fieldName, String fieldType, String generalID, String required, String unEditable, String multiFieldValue, String searchType, String validation) {

        this.mAnswer = ans;
        this.mField_id = fieldID;
        // Commas are removed, not replaced, so "Height, Weight" becomes "Height Weight"; a null
        // fieldName throws NullPointerException here and in the other full constructors.
        this.mFieldName = fieldName.replace(",", "");
        this.mFieldType = fieldType;
        this.mGeneralID = generalID;
        this.mRequired = required;
        this.mUnEditable = unEditable;
        this.mMultiFieldValue = multiFieldValue;
        this.mSearchType = searchType;
        this.mValidation = validation;
    }

    /**
     * Unlike the other full constructors, this one sets no multi-field value and builds no
     * positions.
     */
    public PlayerTrait(String[] name, String[] positionName, String[] email, String ans, String fieldID, String fieldName, String fieldType, String generalID, String required, String unEditable, String searchType, String validation) {
        this.mName = name;
        this.mPosition = positionName;
        this.mEmail = email;
        this.mAnswer = ans;
        this.mField_id = fieldID;
        this.mFieldName = fieldName.replace(",", "");
        this.mFieldType = fieldType;
        this.mGeneralID = generalID;
        this.mRequired = required;
        this.mUnEditable = unEditable;
        this.mSearchType = searchType;
        this.mValidation = validation;
    }

    public PlayerTrait(JSONArray positionDesignations, String ans, String fieldID, String fieldName, String fieldType, String generalID, String required, String unEditable, String searchType, String validation) {

        this.mAnswer = ans;
        this.mField_id = fieldID;
        this.mFieldName = fieldName.replace(",", "");
        this.mFieldType = fieldType;
        this.mGeneralID = generalID;
        this.mRequired = required;
        this.mUnEditable = unEditable;
        this.mSearchType = searchType;
        this.mValidation = validation;


        // Runs after the plain fields are set; a JSON error inside it is logged rather than
        // thrown, so construction still succeeds.
        this.addPositions(positionDesignations);
    }

    private void addPositions(JSONArray positionDesignations) {
        String positionGUID, positionName;

        // Each call starts a fresh list, so positions never pile up across calls.
        this.mPositions = new ArrayList<>();

        try {

            // A null array throws NullPointerException, which the JSONException handler below does
            // not catch.
            for (int i = 0; i < positionDesignations.length(); i++) {

                JSONObject jsonObject = positionDesignations.getJSONObject(i);

                // Reset for each element, so an object with neither key pair gives a Position with
                // two empty strings instead of the previous element's values; without an error the
                // list length equals the array length.
                positionGUID = "";
                positionName = "";
                // Both keys of a pair must be present; an object with only PositionName falls
                // through to the FieldValue pair check.
                if (jsonObject.has("PositionName") && jsonObject.has("PositionID")) {
                    positionName = jsonObject.getString("PositionName");
                    positionGUID = jsonObject.getString("PositionID");
                } else if (jsonObject.has("FieldValueName") && jsonObject.has("FieldValueID")) {

                    positionName = jsonObject.getString("FieldValueName");
                    positionGUID = jsonObject.getString("FieldValueID");

                }

                Position position = new Position(positionName, positionGUID);
                this.mPositions.add(position);
            }

        } catch (JSONException ex) {
            // Stops at the first element that getJSONObject or getString rejects; positions added
            // before it stay in the list.
            Log.e("Error with JSON", "exception: " + ex);
        }
    }

    public String getAnswer() {


        // The literal text "null" counts as a missing answer, so it and a real null both give "".
        if (this.mAnswer == null || this.mAnswer.equals("null")) {

            return "";
        }

        return this.mAnswer;
    }

    public String getFeet() {
        return feet;
    }

    public String getInches() {
        return inches;
    }

    public void setFeet(String feet) {
        this.feet = feet;
    }

    public void setInches(String inches) {
        this.inches = inches;
    }

    public String getSign_set() {
        return sign_set;
    }

    public void setSign_set(String sign_set) {
        this.sign_set = sign_set;
    }

    public String getField_id() {
        return mField_id;
    }

    public String getTime2() {
        return time2;
    }

    public String getTime1() {
        return time1;
    }

    public void setTime2(String time2) {
        this.time2 = time2;
    }

    public void setTime1(String time1) {
        this.time1 = time1;
    }

    public String getFieldName() {
        return mFieldName;
    }

    public String getFieldType() {
        return mFieldType;
    }

    public String getGeneralID() {
        return mGeneralID;
    }

    public String getRequired() {
        return mRequired;
    }

    public String getUnEditable() {
        return mUnEditable;
    }

    public String getMultiFieldValue() {
        return mMultiFieldValue;
    }

    public String getSearchType() {
        return mSearchType;
    }

    public String getValidation() {
        return mValidation;
    }

    public ArrayList<Position> getPositions() {
        return mPositions;
    }

    /**
     * Calls the public no-argument method named methodName on each element through reflection and
     * collects the results in iteration order. With Position elements and "getName", positions
     * named A and B give [A, B]. A wrong method name fails only at run time.
     */
    public Collection resultsForGetter(ArrayList source, String methodName) {
        return CollectionUtils.collect(source, TransformerUtils.invokerTransformer(methodName));
    }

    public ArrayList<String> getPositionNames() {
        // Depends on Position keeping a public getName method; renaming it breaks this call
        // without any compile error.
        return new ArrayList<String>(this.resultsForGetter(this.mPositions, "getName"));
    }

    public String[] getName() {
        return mName;
    }

    public String[] getPosition() {
        return mPosition;
    }

    public String[] getEmail() {
        return mEmail;
    }

    public void setAnswer(String ans) {
        this.mAnswer = ans;
    }

    public JSONArray getLinks() {
        return mLinks;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // Written after the default fields; a null links array is written as null so readObject
        // restores it as null.
        out.writeObject(mLinks == null ? null : mLinks.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String links = (String) in.readObject();
        try {
            // A parse failure becomes an IOException, so deserialization fails instead of leaving
            // mLinks unset.
            mLinks = links == null ? null : new JSONArray(links);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
