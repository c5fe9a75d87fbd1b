/*
 * Holds one text message entry: its row, IDs, comment and reply text, dates, coach name, read
 * flag, media URL array, rules message and error. Equality and hashing use only the SMS ID, while
 * sorting uses the row parsed as an integer, highest first. The one-argument constructor builds an
 * object with only the SMS ID set. That object equals any full entry with the same ID, but it
 * cannot be sorted, because its null row fails parsing.
 */
package com.altarex.present.models;

import java.io.Serializable;

import org.json.JSONArray;

public class TextMessage implements Comparable<TextMessage>, Serializable {
    private String mRow, mSmsID, mIncomingSmsID, mComment, mReplyMessage, mCreateDate, mReplyDate, mCoachName, mRead, mRulesMessage, mError;
    private JSONArray mMediaURLs;

    public TextMessage(String smsID) {
        this.mSmsID = smsID;
    }

    public TextMessage(String row, String smsID, String incomingSmsID, String comment, String replyMessage, String createDate, String replyDate, String coachName, String read, JSONArray mediaURLs, String rulesMessage, String error) {
        this.mRow = row;
        this.mSmsID = smsID;
        this.mIncomingSmsID = incomingSmsID;
        this.mComment = comment;
        this.mReplyMessage = replyMessage;
        this.mCreateDate = createDate;
        this.mReplyDate = replyDate;
        this.mCoachName = coachName;
        this.mRead = read;
        this.mMediaURLs = mediaURLs;
        this.mRulesMessage = rulesMessage;
        this.mError = error;
    }


    public String getRow() {
        return mRow;
    }

    public String getSmsID() {
        return mSmsID;
    }

    public String getIncomingSmsID() {
        return mIncomingSmsID;
    }

    public String getComment() {
        return mComment;
    }

    public String getReplyMessage() {
        return mReplyMessage;
    }

    public String getCreateDate() {
        return mCreateDate;
    }

    public String getReplyDate() {
        return mReplyDate;
    }

    public String getCoachName() {
        return mCoachName;
    }

    public String getRead() {
        return mRead;
    }

    public JSONArray getMediaURLs() {
        return mMediaURLs;
    }

    public String getRulesMessage() {
        return mRulesMessage;
    }

    public String getError() {
        return mError;
    }

    @Override
    public int compareTo(TextMessage textMessage) {
        // Subtracts this row from the other's: with this row 5 and the other row 3 the result is 3
        // - 5 = -2, so row 5 sorts first. A null or non-numeric row throws NumberFormatException.
        return Integer.parseInt(textMessage.getRow()) - Integer.parseInt(this.mRow);
    }

    @Override
    public String toString() {
        return "TextMessage{" +
                "mRow ='" + mRow + '\'' +
                ", mSmsID='" + mSmsID + '\'' +
                ", mIncomingSmsID='" + mIncomingSmsID + '\'' +
                ", mComment='" + mComment + '\'' +
                ", mReplyMessage='" + mReplyMessage + '\'' +
                ", mCreateDate='" + mCreateDate + '\'' +
                ", mReplyDate='" + mReplyDate + '\'' +
                ", mCoachName='" + mCoachName + '\'' +
                ", mRead='" + mRead + '\'' +
                ", mMediaURLs='" + mMediaURLs + '\'' +
                ", mRulesMessage='" + mRulesMessage + '\'' +
                ", mError='" + mError + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TextMessage)) {
            return false;
        }
        TextMessage message = (TextMessage) obj;
        // The SMS ID on this object must be non-null; a null ID on the other message just gives
        // false.
        return this.mSmsID.equals(message.mSmsID);
    }

    @Override
    public int hashCode() {
        // Uses only the SMS ID, the same field equals compares, so equal messages always share a
        // hash.
        return this.mSmsID.hashCode();
    }
}
