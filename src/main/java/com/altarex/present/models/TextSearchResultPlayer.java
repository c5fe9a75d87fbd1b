/*
 * Holds one player from a text-message player search so it can pass between Android components as
 * a Parcel. The Parcel constructor reads the seven strings back in the exact order writeToParcel
 * writes them. Equality uses only receiver ID and receiver type, so results can be matched or
 * deduplicated in collections.
 */
package com.altarex.present.models;

import android.os.Parcel;
import android.os.Parcelable;

public class TextSearchResultPlayer implements Parcelable {

    private String mCellPhoneNumber;
    private String mName;
    private String mProfileImage;
    private String mReceiverID;
    private String mReceiverType;
    private String mRow;
    private String mGradYear;

    /**
     * Android requires this static CREATOR for a Parcelable and uses it to rebuild single
     * instances and arrays when unparceling.
     */
    public static final Creator<TextSearchResultPlayer> CREATOR = new Creator<TextSearchResultPlayer>() {
        @Override
        public TextSearchResultPlayer createFromParcel(Parcel in) {
            return new TextSearchResultPlayer(in);
        }

        @Override
        public TextSearchResultPlayer[] newArray(int size) {
            return new TextSearchResultPlayer[size];
        }
    };

    public TextSearchResultPlayer(String cellPhoneNumber, String name, String profileImage,
                                  String receiverID, String receiverType, String row, String gradYear) {
        mCellPhoneNumber = cellPhoneNumber;
        mName = name;
        mProfileImage = profileImage;
        mReceiverID = receiverID;
        mReceiverType = receiverType;
        mRow = row;
        mGradYear = gradYear;
    }

    /**
     * Reads in the same order writeToParcel writes; adding, removing or reordering a field in only
     * one place shifts values into the wrong fields.
     */
    public TextSearchResultPlayer(Parcel in) {
        mCellPhoneNumber = in.readString();
        mName = in.readString();
        mProfileImage = in.readString();
        mReceiverID = in.readString();
        mReceiverType = in.readString();
        mRow = in.readString();
        mGradYear = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCellPhoneNumber);
        dest.writeString(mName);
        dest.writeString(mProfileImage);
        dest.writeString(mReceiverID);
        dest.writeString(mReceiverType);
        dest.writeString(mRow);
        dest.writeString(mGradYear);
    }

    @Override
    public int describeContents() {
        // Returns 0 because only strings are parceled and there are no file descriptors.
        return 0;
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

    public String getGradYear() {
        return mGradYear;
    }

    @Override
    public String toString() {
        return "TextSearchResultPlayer{" +
                "mCellPhoneNumber='" + mCellPhoneNumber + '\'' +
                ", mName='" + mName + '\'' +
                ", mProfileImage='" + mProfileImage + '\'' +
                ", mReceiverID='" + mReceiverID + '\'' +
                ", mReceiverType='" + mReceiverType + '\'' +
                ", mRow='" + mRow + '\'' +
                ", mGradYear='" + mGradYear + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        // Also returns false for null, since instanceof is false for null.
        if (!(obj instanceof TextSearchResultPlayer)) {
            return false;
        }

        // Display fields are ignored, so two results with the same receiver ID and type are equal
        // even if their names or images differ.
        return this.mReceiverID.equals(((TextSearchResultPlayer) obj).mReceiverID)
                && this.mReceiverType.equals(((TextSearchResultPlayer) obj).mReceiverType);
    }

    @Override
    public int hashCode() {
        // Hashes only the receiver ID, which stays consistent with equals: equal objects share an
        // ID, while same-ID results of different types collide but stay unequal.
        return mReceiverID.hashCode();
    }

}
