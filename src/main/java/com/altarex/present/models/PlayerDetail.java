/*
 * Carries thirteen strings describing a player: phone numbers, email, first and last name, ID,
 * image, organization, graduation year, position and further text fields. It implements Parcelable
 * so it can be put into an Intent or Bundle and rebuilt; writeToParcel writes the fields in one
 * order and the Parcel constructor reads them back in that same order. There are no setters, so
 * values change only through direct field access from classes in this package.
 */
package com.altarex.present.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PlayerDetail implements Parcelable {
    /**
     * Package-private, not private, so other classes in this package can read or overwrite these
     * fields without the getters.
     */
    String mCellPhoneNumber;
    String mContactNumber;
    String mEmailAddress;
    String mFirstName;
    String mLastName;
    String mPlayerID;
    String mProfileImage;
    String mOrganization;
    String mGradYear;
    String mPosition;
    String mCPOverall;
    String mLastInteraction;
    String mVideos;

    /**
     * All thirteen parameters are strings, so the compiler does not check argument order; values,
     * including null, are stored as given.
     */
    public PlayerDetail(String cellPhoneNumber,
                        String contactNumber,
                        String emailAddress,
                        String firstName,
                        String lastName,
                        String playerID,
                        String profileImage,
                        String organization,
                        String gradYear,
                        String position,
                        String cpOverall,
                        String lastInteraction,
                        String videos) {
        this.mCellPhoneNumber = cellPhoneNumber;
        this.mContactNumber = contactNumber;
        this.mEmailAddress = emailAddress;
        this.mFirstName = firstName;
        this.mLastName = lastName;
        this.mPlayerID = playerID;
        this.mProfileImage = profileImage;
        this.mOrganization = organization;
        this.mGradYear = gradYear;
        this.mPosition = position;
        this.mCPOverall = cpOverall;
        this.mLastInteraction = lastInteraction;
        this.mVideos = videos;
    }

    /**
     * Reads by position, matching writeToParcel one for one; e.g. the sixth string read becomes
     * the player ID because it was the sixth written.
     */
    public PlayerDetail(Parcel in) {
        this.mCellPhoneNumber = in.readString();
        this.mContactNumber = in.readString();
        this.mEmailAddress = in.readString();
        this.mFirstName = in.readString();
        this.mLastName = in.readString();
        this.mPlayerID = in.readString();
        this.mProfileImage = in.readString();
        this.mOrganization = in.readString();
        this.mGradYear = in.readString();
        this.mPosition = in.readString();
        this.mCPOverall = in.readString();
        this.mLastInteraction = in.readString();
        this.mVideos = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero: no file descriptors are among the parcelled values.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each field, null or not, takes one slot, so the thirteen reads in the Parcel constructor
        // line up.
        dest.writeString(mCellPhoneNumber);
        dest.writeString(mContactNumber);
        dest.writeString(mEmailAddress);
        dest.writeString(mFirstName);
        dest.writeString(mLastName);
        dest.writeString(mPlayerID);
        dest.writeString(mProfileImage);
        dest.writeString(mOrganization);
        dest.writeString(mGradYear);
        dest.writeString(mPosition);
        dest.writeString(mCPOverall);
        dest.writeString(mLastInteraction);
        dest.writeString(mVideos);
    }

    /**
     * Android calls createFromParcel to rebuild an instance, and newArray when it needs a typed
     * array of them.
     */
    public static final Creator<PlayerDetail> CREATOR = new Creator<PlayerDetail>() {
        @Override
        public PlayerDetail createFromParcel(Parcel in) {

            return new PlayerDetail(in);
        }

        @Override
        public PlayerDetail[] newArray(int size) {
            // Slots start null; the caller fills them.
            return new PlayerDetail[size];
        }
    };

    public String getCellPhoneNumber() {
        return mCellPhoneNumber;
    }

    public String getContactNumber() {
        return mContactNumber;
    }

    public String getEmailAddress() {
        return mEmailAddress;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getPlayerID() {
        return mPlayerID;
    }

    public String getProfileImage() {
        return mProfileImage;
    }

    public String getOrganization() {
        return mOrganization;
    }

    public String getGradYear() {
        return mGradYear;
    }

    public String getPosition() {
        return mPosition;
    }

    public String getCPOverall() {
        return mCPOverall;
    }

    public String getLastInteraction() {
        return mLastInteraction;
    }

    public String getVideos() {
        return mVideos;
    }

    @Override
    public String toString() {
        // Lists all thirteen fields in quotes, showing null as null; the output includes phone
        // numbers and the email address.
        return "PlayerDetail{" +
                "mCellPhoneNumber='" + mCellPhoneNumber + '\'' +
                ", mContactNumber='" + mContactNumber + '\'' +
                ", mEmailAddress='" + mEmailAddress + '\'' +
                ", mFirstName='" + mFirstName + '\'' +
                ", mLastName='" + mLastName + '\'' +
                ", mPlayerID='" + mPlayerID + '\'' +
                ", mProfileImage='" + mProfileImage + '\'' +
                ", mOrganization='" + mOrganization + '\'' +
                ", mGradYear='" + mGradYear + '\'' +
                ", mPosition='" + mPosition + '\'' +
                ", mCPOverall='" + mCPOverall + '\'' +
                ", mLastInteraction='" + mLastInteraction + '\'' +
                ", mVideos='" + mVideos + '\'' +
                '}';
    }
}
