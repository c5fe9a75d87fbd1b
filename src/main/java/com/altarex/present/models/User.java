/*
 * Carries the signed-in account's contact details, identifiers, token and type as an immutable
 * value. All fields are set once by the constructor and only read afterwards, and Serializable
 * lets the object be stored or passed as an extra without extra code.
 */
package com.altarex.present.models;

import java.io.Serializable;

/**
 * There is no explicit serialVersionUID, so the JVM derives one from the class shape and changing
 * fields can make previously serialized instances unreadable.
 */
public class User implements Serializable {

    private String mCellNumber;
    private String mCoachName;
    private String mCoachOrStaffId;
    private String mContactNumber;
    private String mEmailAddress;
    private String mToken;
    private String mUniversityId;
    private String mType;

    /**
     * All eight arguments are positional strings, so a swapped pair still compiles; callers must
     * keep exactly this order.
     */
    public User(String cellNumber, String coachName, String coachOrStaffId, String contactNumber,
                String emailAddress, String token, String universityId, String type) {
        mCellNumber = cellNumber;
        mCoachName = coachName;
        mCoachOrStaffId = coachOrStaffId;
        mContactNumber = contactNumber;
        mEmailAddress = emailAddress;
        mToken = token;
        mUniversityId = universityId;
        mType = type;
    }

    public String getCellNumber() {
        return mCellNumber;
    }

    public String getCoachName() {
        return mCoachName;
    }

    public String getCoachOrStaffId() {
        return mCoachOrStaffId;
    }

    public String getContactNumber() {
        return mContactNumber;
    }

    public String getEmailAddress() {
        return mEmailAddress;
    }

    public String getToken() {
        return mToken;
    }

    public String getUniversityId() {
        return mUniversityId;
    }

    public String getType() {
        return mType;
    }

    @Override
    public String toString() {
        // Lists every field except mEmailAddress.
        return "User{" +
                "mCellNumber='" + mCellNumber + '\'' +
                ", mCoachName='" + mCoachName + '\'' +
                ", mCoachOrStaffId='" + mCoachOrStaffId + '\'' +
                ", mContactNumber='" + mContactNumber + '\'' +
                ", mToken='" + mToken + '\'' +
                ", mUniversityId='" + mUniversityId + '\'' +
                ", mType='" + mType + '\'' +
                '}';
    }
}
