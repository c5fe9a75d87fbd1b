/*
 * Carries one message's coach name, body, date, type, subject, violation text and a list of
 * tracking entries; every value is set once in the constructor and only read afterwards.
 */
package com.altarex.present.models;

import java.io.Serializable;
import java.util.List;

public class Email implements Serializable {
    private String mCoachName;
    private String mMessage;
    private String mMessageDate;
    private String mMessageType;
    private String mSubject;
    /**
     * Raw List: element types are not checked, and serializing an Email needs every element to be
     * Serializable.
     */
    private List mEmailTrackingEntries;
    private String mViolation;

    /** Constructor */
    public Email(String coachName, String message, String messageDate, String messageType, String subject, List emailTrackingEntries, String violation) {
        mCoachName = coachName;
        mMessage = message;
        mMessageDate = messageDate;
        mMessageType = messageType;
        mSubject = subject;
        // The list is kept by reference, so later changes by the caller show through this object.
        mEmailTrackingEntries = emailTrackingEntries;
        mViolation = violation;
    }

    /** Getters */
    public String getCoachName() {
        return mCoachName;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getMessageDate() {
        return mMessageDate;
    }

    public String getMessageType() {
        return mMessageType;
    }

    public String getSubject() {
        return mSubject;
    }

    public List getEmailTrackingEntries() {
        return mEmailTrackingEntries;
    }

    public String getViolation() {
        return mViolation;
    }
}
