/*
 * Holds a school's name, IDs, coach and postal address as twelve strings; the no-argument
 * constructor fills every field with an empty string, while the twelve-argument one stores
 * whatever it is given. Fields are package-private, so classes in this package can also read or
 * write them without the getters.
 */
package com.altarex.present.models;

import java.io.Serializable;

public class HighSchool implements Serializable {
    String mZip;
    String mState;
    String mName;
    String mHighSchoolID;
    String mDisplayName;
    String mCountry;
    String mCoach;
    String mCity;
    String mCEEB;
    String mAddress1;
    String mAddress2;
    String mAddress3;

    // Default constructor
    public HighSchool() {
        // With this constructor no getter returns null, so callers can append or compare the
        // values without null checks.
        mZip = "";
        mState = "";
        mName = "";
        mHighSchoolID = "";
        mDisplayName = "";
        mCountry = "";
        mCoach = "";
        mCity = "";
        mCEEB = "";
        mAddress1 = "";
        mAddress2 = "";
        mAddress3 = "";
    }

    /**
     * Custom Constructor
     */
    public HighSchool(String zip,
                      String state,
                      String name,
                      String highSchoolID,
                      String displayName,
                      String country,
                      String coach,
                      String city,
                      String ceeb,
                      String address1,
                      String address2,
                      String address3) {
        // Values are stored as passed, null included; arguments must follow the parameter order
        // because all twelve are strings and a swap still compiles.
        mZip = zip;
        mState = state;
        mName = name;
        mHighSchoolID = highSchoolID;
        mDisplayName = displayName;
        mCountry = country;
        mCoach = coach;
        mCity = city;
        mCEEB = ceeb;
        mAddress1 = address1;
        mAddress2 = address2;
        mAddress3 = address3;
    }

    /**
     * Getter names keep the m prefix of the fields.
     */
    public String getmZip() {
        return mZip;
    }

    public String getmState() {
        return mState;
    }

    public String getmName() {
        return mName;
    }

    public String getmHighSchoolID() {
        return mHighSchoolID;
    }

    public String getmDisplayName() {
        return mDisplayName;
    }

    public String getmCountry() {
        return mCountry;
    }

    public String getmCoach() {
        return mCoach;
    }

    public String getmCity() {
        return mCity;
    }

    public String getmCEEB() {
        return mCEEB;
    }

    public String getmAddress1() {
        return mAddress1;
    }

    public String getmAddress2() {
        return mAddress2;
    }

    public String getmAddress3() {
        return mAddress3;
    }
}
