/*
 * Holds a message recipient's phone number, name, profile image, receiver ID and type, and row,
 * all strings set once in the constructor. Unlike TextMessageListingRecipient, it is Serializable
 * rather than Parcelable. It also keeps Object's identity-based equals and hashCode, so two
 * instances with the same receiver ID stay distinct in lists and sets.
 */
package com.altarex.present.models;

import java.io.Serializable;

public class TextMessageRecipient implements Serializable {
    private String mCellPhoneNumber, mName, mProfileImage, mReceiverID, mReceiverType, mRow;


    public TextMessageRecipient(String cellPhoneNumber, String name, String profileImage, String receiverID, String receiverType, String row) {
        this.mCellPhoneNumber = cellPhoneNumber;
        this.mName = name;
        this.mProfileImage = profileImage;
        this.mReceiverID = receiverID;
        this.mReceiverType = receiverType;
        this.mRow = row;
    }

    public String getCellPhoneNumber() {
        return mCellPhoneNumber;
    }

    public String getName() {
        return mName;
    }

    public String getProfileImage() {
        return mProfileImage;
    }

    public String getReceiverID() {
        return mReceiverID;
    }

    public String getReceiverType() {
        return mReceiverType;
    }

    public String getRow() {
        return mRow;
    }

    /**
     * Prints all six fields, the phone number included.
     */
    @Override
    public String toString() {
        return "TextMessageRecipient{" +
                "mCellPhoneNumber ='" + mCellPhoneNumber + '\'' +
                ", mName='" + mName + '\'' +
                ", mProfileImage='" + mProfileImage + '\'' +
                ", mReceiverID='" + mReceiverID + '\'' +
                ", mReceiverType='" + mReceiverType + '\'' +
                ", mRow='" + mRow + '\'' +
                '}';
    }
}
