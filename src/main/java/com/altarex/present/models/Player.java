/*
 * Holds a receiver's phone, graduation year, name, organization, email, position, image, rank, ID
 * and type, plus a mutable checked flag. It implements Parcelable: writeToParcel and the Parcel
 * constructor move the eleven values in one fixed order, and CREATOR lets Android rebuild
 * instances from a Parcel. Equality depends only on receiver ID and type, so two Players with
 * different names but the same ID and type count as the same in sets and maps.
 */
package com.altarex.present.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Player implements Parcelable {

    private String mCellPhoneNumber;
    private String mGraduationYear;
    private String mName;
    private String mOrganization;
    private String mEmail;
    private String mPosition;
    private String mProfileImage;
    private String mRank;
    private String mReceiverID;
    private String mReceiverType;
    /**
     * Not set by either constructor, so it starts false; equals and hashCode ignore it.
     */
    private boolean mChecked;

    /** Constructor */
    public Player(String cellPhoneNumber, String gradYear, String name, String organization, String email, String position, String profileImage, String rank, String receiverID, String receiverType) {
        this.mCellPhoneNumber = cellPhoneNumber;
        this.mGraduationYear = gradYear;
        this.mName = name;
        this.mOrganization = organization;
        this.mEmail = email;
        this.mPosition = position;
        this.mProfileImage = profileImage;
        this.mRank = rank;
        this.mReceiverID = receiverID;
        this.mReceiverType = receiverType;
    }

    /**
     * Leaves every other field null; the two values given are all that equals and hashCode read,
     * so such an instance can match a fully built one.
     */
    public Player(String receiverID, String receiverType) {
        this.mReceiverID = receiverID;
        this.mReceiverType = receiverType;
    }

    /** Getters and Setters */
    public String getCellPhoneNumber() {
        return mCellPhoneNumber;
    }

    public String getGraduationYear() {
        return mGraduationYear;
    }

    public String getName() {
        return mName;
    }

    public String getOrganization() {
        return mOrganization;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getPosition() {
        return mPosition;
    }

    public String getProfileImage() {
        return mProfileImage;
    }

    public String getRank() {
        return mRank;
    }

    public String getReceiverID() {
        return mReceiverID;
    }

    public String getReceiverType() {
        return mReceiverType;
    }

    public boolean isChecked() { return mChecked; }


    public void setCellPhoneNumber(String cellPhoneNumber) {
        this.mCellPhoneNumber = cellPhoneNumber;
    }

    public void setGraduationYear(String gradYear) {
        this.mGraduationYear = gradYear;
    }

    public void setName(String name) {this.mName = name; }

    public void setOrganization(String organization) {this.mOrganization = organization; }

    public void setEmail(String email) {this.mEmail = email; }

    public void setPosition(String position) {this.mPosition = position; }

    public void setProfileImage(String profileImage) {this.mProfileImage = profileImage; }

    public void setRank(String rank) {this.mRank = rank; }

    public void setReceiverID(String receiverID) {this.mReceiverID = receiverID; }

    public void setReceiverType(String receiverType) { this.mReceiverType = receiverType; }

    public void setChecked(boolean checked) { this.mChecked = checked; }

    /** Parcelable stuff */
    @Override
    public int describeContents() { return 0; }

    /**
     * Order must stay identical to the reads in Player(Parcel): strings are read back by position,
     * so inserting or moving one shifts every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCellPhoneNumber);
        dest.writeString(mGraduationYear);
        dest.writeString(mName);
        dest.writeString(mOrganization);
        dest.writeString(mEmail);
        dest.writeString(mPosition);
        dest.writeString(mProfileImage);
        dest.writeString(mRank);
        dest.writeString(mReceiverID);
        dest.writeString(mReceiverType);
        // The flag goes out as byte 1 for true and 0 for false.
        dest.writeByte((byte) (mChecked ? 1 : 0));
    }

    public static final Creator<Player> CREATOR = new Creator<Player>() {
        @Override
        public Player createFromParcel(Parcel in) {
            return new Player(in);
        }

        @Override
        public Player[] newArray(int size) {
            return new Player[size];
        }
    };

    public Player(Parcel in){
        mCellPhoneNumber = in.readString();
        mGraduationYear = in.readString();
        mName = in.readString();
        mOrganization = in.readString();
        mEmail = in.readString();
        mPosition = in.readString();
        mProfileImage = in.readString();
        mRank = in.readString();
        mReceiverID = in.readString();
        mReceiverType = in.readString();
        // Any non-zero byte reads back as true.
        mChecked = in.readByte() != 0;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof also rejects null, so equals(null) returns false.
        if (!(obj instanceof Player)) {
            return false;
        }
        Player player = (Player) obj;
        // Needs this object's ID and type to be non-null; the other Player's may be null, which
        // simply gives false.
        return this.mReceiverID.equals(player.mReceiverID) && this.mReceiverType.equals(player.mReceiverType);
    }

    /**
     * Uses only the ID, which is consistent with equals because equal players share an ID; players
     * with ID 5 but types A and B get the same hash yet stay unequal.
     */
    @Override
    public int hashCode() {
        return this.mReceiverID.hashCode();
    }
}
