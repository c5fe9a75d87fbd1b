/*
 * Holds one interaction record as seventeen strings, including counts such as attachments and
 * replies and yes-or-no values such as bounced and opened, all set once in the constructor and
 * only read afterwards. Callers that need numbers or booleans must parse these strings themselves.
 */
package com.altarex.present.models;

import java.io.Serializable;

public class Interaction implements Serializable {

    private String mAttachmentCount;
    private String mBounced;
    private String mBulk;
    private String mCoachName;

    private String mCoachID;

    private String mComment;
    private String mCommentType;
    private String mCreateDate;
    private String mID;
    private String mMessageType;
    private String mOpened;
    private String mReply;
    private String mRow;
    private String mRules;
    private String mStatus;
    private String mUnsubscribed;
    private String mTotalReplies;

    /** Constructor */
    public Interaction(String attachmentCount,String  bounced, String bulk, String coachName, String coachID, String comment, String commentType, String createDate, String ID, String messageType, String opened, String reply, String row, String rules, String status, String unsubscribed, String totalReplies) {
        // All seventeen parameters are strings, so a caller that passes them out of order still
        // compiles and silently fills the wrong fields; the order is attachment count, bounced,
        // bulk, coach name, coach ID and onward as listed.
        this.mAttachmentCount = attachmentCount;
        this.mBounced = bounced;
        this.mBulk = bulk;
        this.mCoachName = coachName;
        this.mCoachID = coachID;
        this.mComment = comment;
        this.mCommentType = commentType;
        this.mCreateDate = createDate;
        this.mID = ID;
        this.mMessageType = messageType;
        this.mOpened = opened;
        this.mReply = reply;
        this.mRow = row;
        this.mRules = rules;
        this.mStatus = status;
        this.mUnsubscribed = unsubscribed;
        this.mTotalReplies = totalReplies;
    }


    /** Getters */
    public String getAttachmentCount() {
        // Returned as the string passed in; a non-numeric value is not rejected here.
        return mAttachmentCount;
    }

    public String getBounced() {
        return mBounced;
    }

    public String getBulk() {
        return mBulk;
    }

    public String getCoachName() {
        return mCoachName;
    }

    public String getCoachID() {
        return mCoachID;
    }

    public String getComment() {
        return mComment;
    }

    public String getCommentType() {
        return mCommentType;
    }

    public String getCreateDate() {
        return mCreateDate;
    }

    public String getID() {
        return mID;
    }

    public String getMessageType() {
        return mMessageType;
    }

    public String getOpened() {
        return mOpened;
    }

    public String getReply() {
        return mReply;
    }

    public String getRow() {
        return mRow;
    }

    public String getRules() {
        return mRules;
    }

    public String getStatus() {
        return mStatus;
    }

    public String getUnsubscribed() {
        return mUnsubscribed;
    }

    /**
     * Kept apart from the reply field; the two are set independently and nothing here checks that
     * they agree.
     */
    public String getTotalReplies() {
        return mTotalReplies;
    }
}
