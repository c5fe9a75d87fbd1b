/*
 * Describes a list by ID and name plus an added value held as a string; only that added value can
 * change after construction, through setAdded.
 */
package com.altarex.present.models;

import java.io.Serializable;

public class Group implements Serializable {
    private String mAdded;
    private String mListID;
    private String mListName;

    /** Constructor */
    public Group(String added, String listID, String listName) {
        this.mAdded = added;
        this.mListID = listID;
        this.mListName = listName;
    }

    /** Getters, Setters, and toString() */
    public String getAdded() {
        return mAdded;
    }
    public void setAdded(String added) {
        this.mAdded = added;
    }
    public String getListID() {
        return mListID;
    }
    public String getListName() {
        return mListName;
    }

    @Override
    public String toString() {
        // Prints each field quoted, e.g. Group{mAdded='1', mListID='7', mListName='A'} for those
        // inputs; null fields print as null.
        return "Group{" +
                "mAdded='" + mAdded + '\'' +
                ", mListID='" + mListID + '\'' +
                ", mListName='" + mListName + '\'' +
                '}';
    }
}
