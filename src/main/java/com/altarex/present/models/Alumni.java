/*
 * Holds one alumni record as ten strings set in the constructor and exposed through getters, with
 * no validation. The fields are package-private, so other classes in the models package can read
 * or change them directly without the getters.
 */
package com.altarex.present.models;

import java.io.Serializable;

/**
 *
 * This is the model for the Alumni
 *
 */

public class Alumni implements Serializable {
    String mCellNumber;
    String mGradutionYear;
    String mName;
    String mOrg;
    String mEmail;
    String mPosition;
    String mProfileImage;
    String mRank;
    String mReceiverID;
    String mReceiverType;

    /**
     * Ten String parameters in a fixed order map one to one onto the fields; each is stored
     * unchanged, null or empty included.
     */
    public Alumni(String cellNumber, String graduationYear, String name, String org, String email, String position,
                  String profileImage, String rank, String receiverID, String receiverType){
        mCellNumber = cellNumber;
        mGradutionYear = graduationYear;
        mName = name;
        mOrg = org;
        mEmail = email;
        mPosition = position;
        mProfileImage = profileImage;
        mRank = rank;
        mReceiverID = receiverID;
        mReceiverType = receiverType;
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
