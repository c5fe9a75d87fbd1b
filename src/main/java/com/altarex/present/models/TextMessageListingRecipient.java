/*
 * Holds one entry of a text message listing: a recipient's contact details, the last SMS summary,
 * read and error flags, receiver ID and type, row and graduation year, all as strings. Four
 * constructors fill smaller and smaller subsets of fields and leave the rest null; the smallest
 * sets only receiver ID and type, which is all equals needs. Parcelable support copies the fields
 * through a Parcel, with writeToParcel and the Parcel constructor walking the same field order.
 * Two entries are equal when both receiver ID and type match.
 */
package com.altarex.present.models;

import android.os.Parcel;
import android.os.Parcelable;

public class TextMessageListingRecipient implements Parcelable {
    private String mCellPhoneNumber, mComplianceWarning, mEmailAddress, mErrorOccurred, mLastSMSComment, mLastSMSCreateDate, mLastSMSType, mName, mProfileImage, mRead;
    private String mReceiverID, mReceiverType;
    private String mRow;
    private String mGradYear;

    public TextMessageListingRecipient(String cellPhoneNumber, String complianceWarning, String emailAddress, String errorOccurred, String lastSMSComment, String lastSMSCreateDate, String lastSMSType, String name, String profileImage, String read, String receiverID, String receiverType, String row, String gradYear) {
        this.mCellPhoneNumber = cellPhoneNumber;
        this.mComplianceWarning = complianceWarning;
        this.mEmailAddress = emailAddress;
        this.mErrorOccurred = errorOccurred;
        this.mLastSMSComment = lastSMSComment;
        this.mLastSMSCreateDate = lastSMSCreateDate;
        this.mLastSMSType = lastSMSType;
        this.mName = name;
        this.mProfileImage = profileImage;
        this.mRead = read;
        this.mReceiverID = receiverID;
        this.mReceiverType = receiverType;
        this.mRow = row;
        this.mGradYear = gradYear;
    }

    /**
     * Leaves the compliance warning, email, error, last SMS fields and read flag null.
     */
    public TextMessageListingRecipient(String cellPhoneNumber, String name, String profileImage, String
            receiverID, String receiverType, String row, String gradYear) {

        this.mCellPhoneNumber = cellPhoneNumber;
        this.mName = name;
        this.mProfileImage = profileImage;
        this.mReceiverID = receiverID;
        this.mReceiverType = receiverType;
        this.mRow = row;
        this.mGradYear = gradYear;
    }

    /**
     * Takes receiver type before receiver ID, the reverse of the other constructors; since both
     * are Strings, swapping them still compiles.
     */
    public TextMessageListingRecipient(String receiverType, String receiverID, String name, String profileImage) {
        this.mReceiverType = receiverType;
        this.mReceiverID = receiverID;
        this.mName = name;
        this.mProfileImage = profileImage;
    }

    /**
     * Enough to build an object that equals a full entry with the same receiver ID and type.
     */
    public TextMessageListingRecipient(String receiverID, String receiverType) {
        this.mReceiverID = receiverID;
        this.mReceiverType = receiverType;
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel;
     * createFromParcel hands the Parcel to the matching constructor.
     */
    public static final Creator<TextMessageListingRecipient> CREATOR = new Creator<TextMessageListingRecipient>() {
        @Override
        public TextMessageListingRecipient createFromParcel(Parcel in) {
            return new TextMessageListingRecipient(in);
        }

        @Override
        public TextMessageListingRecipient[] newArray(int size) {
            return new TextMessageListingRecipient[size];
        }
    };

    /**
     * Reads the thirteen strings in exactly the order writeToParcel writes them; adding or moving
     * a field on only one side shifts every later value into the wrong field.
     */
    public TextMessageListingRecipient(Parcel input) {

        this.mCellPhoneNumber = input.readString();
        this.mComplianceWarning = input.readString();
        this.mEmailAddress = input.readString();
        this.mErrorOccurred = input.readString();
        this.mLastSMSComment = input.readString();
        this.mLastSMSCreateDate = input.readString();
        this.mLastSMSType = input.readString();
        this.mName = input.readString();
        this.mProfileImage = input.readString();
        this.mRead = input.readString();
        this.mReceiverID = input.readString();
        this.mReceiverType = input.readString();
        this.mRow = input.readString();
    }

    /**
     * Zero signals that the parceled data holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel's readString gives back null for a null written here, so null fields survive the
     * round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(this.mCellPhoneNumber);
        dest.writeString(this.mComplianceWarning);
        dest.writeString(this.mEmailAddress);
        dest.writeString(this.mErrorOccurred);
        dest.writeString(this.mLastSMSComment);
        dest.writeString(this.mLastSMSCreateDate);
        dest.writeString(this.mLastSMSType);
        dest.writeString(this.mName);
        dest.writeString(this.mProfileImage);
        dest.writeString(this.mRead);
        dest.writeString(this.mReceiverID);
        dest.writeString(this.mReceiverType);
        dest.writeString(this.mRow);

    }

    public String getCellPhoneNumber() {
        return this.mCellPhoneNumber;
    }

    public String getComplianceWarning() {
        return mComplianceWarning;
    }

    public String getEmailAddress() {
        return mEmailAddress;
    }

    public String getErrorOccurred() {
        return mErrorOccurred;
    }

    public String getLastSMSComment() {
        return mLastSMSComment;
    }

    public String getLastSMSCreateDate() {
        return mLastSMSCreateDate;
    }

    public String getLastSMSType() {
        return mLastSMSType;
    }

    public String getName() {
        return mName;
    }

    public String getProfileImage() {
        return mProfileImage;
    }

    public String getRead() {
        return mRead;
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

    @Override
    public String toString() {
        return "TextMessageListingRecipient{" +
                "mCellPhoneNumber='" + mCellPhoneNumber + '\'' +
                ", mComplianceWarning='" + mComplianceWarning + '\'' +
                ", mEmailAddress='" + mEmailAddress + '\'' +
                ", mErrorOccurred='" + mErrorOccurred + '\'' +
                ", mLastSMSComment='" + mLastSMSComment + '\'' +
                ", mLastSMSCreateDate='" + mLastSMSCreateDate + '\'' +
                ", mLastSMSType='" + mLastSMSType + '\'' +
                ", mName='" + mName + '\'' +
                ", mProfileImage='" + mProfileImage + '\'' +
                ", mRead='" + mRead + '\'' +
                ", mReceiverID='" + mReceiverID + '\'' +
                ", mReceiverType='" + mReceiverType + '\'' +
                ", mRow='" + mRow + '\'' +
                '}';
    }

    /**
     * Receiver ID and receiver type on this object must be non-null; an entry with the same ID but
     * a different type is not equal.
     */
    @Override
    public boolean equals(Object obj) {

        if (!(obj instanceof TextMessageListingRecipient))
            return false;
        TextMessageListingRecipient recipient = (TextMessageListingRecipient) obj;

        return (this.mReceiverID.equals(recipient.mReceiverID) && this.mReceiverType.equals(recipient.mReceiverType));
    }

    /**
     * Hashes only the receiver ID, which stays consistent with equals because equal entries share
     * that ID; entries that differ only in type land on the same hash.
     */
    @Override
    public int hashCode() {
        return this.mReceiverID.hashCode();
    }
}
