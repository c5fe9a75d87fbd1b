/*
 * Holds one roster member with the same ten string fields, constructor order and m-prefixed
 * getters as Recruit, but as a separate Serializable type.
 */
package com.altarex.present.models;

import java.io.Serializable;

public class Roster implements Serializable {
    /**
     * These fields are package-private, so classes in this package can read or change them without
     * going through the getters.
     */
    String mCellNumber, mGradutionYear, mName, mOrg, mEmail, mPosition, mProfileImage, mRank, mReceiverID,
            mReceiverType;

    /**
     * All ten parameters are Strings in a fixed order, so the compiler cannot catch two arguments
     * passed in swapped positions.
     */
    public Roster(String cellNumber, String gradutionYear, String name, String org, String email, String position,
                  String profileImage, String rank, String receiverID, String receiverType) {
        this.mCellNumber = cellNumber;
        this.mGradutionYear = gradutionYear;
        this.mName = name;
        this.mOrg = org;
        this.mEmail = email;
        this.mPosition = position;
        this.mProfileImage = profileImage;
        this.mRank = rank;
        this.mReceiverID = receiverID;
        this.mReceiverType = receiverType;
    }

    public String getmCellNumber() {
        return mCellNumber;
    }

    public String getmGradutionYear() {
        return mGradutionYear;
    }

    public String getmName() {
        return mName;
    }

    public String getmOrg() {
        return mOrg;
    }

    public String getmEmail() {
        return mEmail;
    }

    public String getmPosition() {
        return mPosition;
    }

    public String getmProfileImage() {
        return mProfileImage;
    }

    public String getmRank() {
        return mRank;
    }

    public String getmReceiverID() {
        return mReceiverID;
    }

    public String getmReceiverType() {
        return mReceiverType;
    }
}
