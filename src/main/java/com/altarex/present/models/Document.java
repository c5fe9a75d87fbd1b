/*
 * Holds eight string values describing one document, set in the constructor and read through
 * getters with no setters. Nothing is parsed, so the date and URL stay raw strings for callers to
 * interpret.
 */
package com.altarex.present.models;

import java.io.Serializable;

public class Document implements Serializable {

    private String mID;
    private String mDescription;
    private String mName;
    private String mType;
    private String mURL;
    private String mRow;
    private String mUploadedBy;
    private String mUploadedDate;

    /**
     * Parameters map one to one onto the fields in declaration order and are stored as given.
     */
    public Document(String iD, String description, String name, String type,
                    String uRL, String row, String uploadedBy, String uploadedDate) {
        mID = iD;
        mDescription = description;
        mName = name;
        mType = type;
        mURL = uRL;
        mRow = row;
        mUploadedBy = uploadedBy;
        mUploadedDate = uploadedDate;
    }

    public String getID() {
        return mID;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getName() {
        return mName;
    }

    public String getType() {
        return mType;
    }

    public String getURL() {
        return mURL;
    }

    public String getRow() {
        return mRow;
    }

    public String getUploadedBy() {
        return mUploadedBy;
    }

    public String getUploadedDate() {
        return mUploadedDate;
    }
}
