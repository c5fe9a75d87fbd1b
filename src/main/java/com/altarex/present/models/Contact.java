/*
 * Mutable record for one contact person, with a getter and setter pair for each of its seven
 * fields. Values are stored exactly as given; nothing is validated, trimmed or formatted.
 */
package com.altarex.present.models;

import java.io.Serializable;

public class Contact implements Serializable {

    private String mName;
    private String mRelationship;
    private String mEmail;
    private String mMainPhoneNumber;
    private String mSecondaryPhoneNumber;
    private String mCellPhoneNumber;
    /**
     * Boxed Boolean, so it can be null as well as true or false; unboxing a null getPrimaryContact
     * result into a primitive boolean throws NullPointerException.
     */
    private Boolean mPrimaryContact;

    /**
     * The three phone numbers come in main, secondary, cell order; since all are Strings, swapping
     * them compiles silently.
     */
    public Contact(String name, String relationship, String email,
                   String mainPhoneNumber, String secondaryPhoneNumber, String cellPhoneNumber, Boolean primaryContact) {
        mName = name;
        mRelationship =relationship;
        mEmail = email;
        mMainPhoneNumber = mainPhoneNumber;
        mSecondaryPhoneNumber = secondaryPhoneNumber;
        mCellPhoneNumber = cellPhoneNumber;
        mPrimaryContact = primaryContact;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getRelationship() {
        return mRelationship;
    }

    public void setRelationship(String relationship) {
        mRelationship = relationship;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getMainPhoneNumber() {
        return mMainPhoneNumber;
    }

    public void setMainPhoneNumber(String mainPhoneNumber) {
        mMainPhoneNumber = mainPhoneNumber;
    }

    public String getSecondaryPhoneNumber() {
        return mSecondaryPhoneNumber;
    }

    public void setSecondaryPhoneNumber(String secondaryPhoneNumber) {
        mSecondaryPhoneNumber = secondaryPhoneNumber;
    }

    public String getCellPhoneNumber() {
        return mCellPhoneNumber;
    }

    public void setCellPhoneNumber(String cellPhoneNumber) {
        mCellPhoneNumber = cellPhoneNumber;
    }

    public Boolean getPrimaryContact() {
        return mPrimaryContact;
    }

    /**
     * Accepts null, which leaves the flag unknown rather than false.
     */
    public void setPrimaryContact(Boolean primaryContact) {
        mPrimaryContact = primaryContact;
    }
}
