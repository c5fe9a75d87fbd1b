/*
 * Holds one recruit's contact and profile details as ten strings: cell number, graduation year,
 * name, organization, email, position, profile image, rank, receiver ID and receiver type. The
 * constructor sets each field once, and the getters keep the m prefix of the field names.
 */
package com.altarex.present.models;

import java.io.Serializable;

public class Recruit implements Serializable {
    /**
     * These fields are package-private, so other classes in this package can read or change them
     * directly and bypass the getters.
     */
    String mCellNumber, mGradutionYear, mName, mOrg, mEmail, mPosition, mProfileImage, mRank, mReceiverID, mReceiverType;

    /**
     * Ten String parameters in a fixed order; passing two in swapped positions still compiles and
     * quietly stores them in the wrong fields.
     */
    public Recruit(String cellNumber, String gradutionYear, String name, String org, String email, String position, String profileImage, String rank, String receiverID, String receiverType) {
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

    public String getmReceiverType() {
        return mReceiverType;
    }

    public String getmReceiverID() {
        return mReceiverID;
    }

    public String getmRank() {
        return mRank;
    }

    public String getmProfileImage() {
        return mProfileImage;
    }

    public String getmPosition() {
        return mPosition;
    }

    public String getmEmail() {
        return mEmail;
    }

    public String getmOrg() {
        return mOrg;
    }

    public String getmName() {
        return mName;
    }

    public String getmGradutionYear() {
        return mGradutionYear;
    }

    public String getmCellNumber() {
        return mCellNumber;
    }

}
