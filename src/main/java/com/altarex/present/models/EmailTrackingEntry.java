/*
 * Pairs an action-performed label with a view date, both strings set in the constructor and read
 * through getters.
 */
package com.altarex.present.models;

import java.io.Serializable;

public class EmailTrackingEntry implements Serializable {

    private String mActionPerformed;
    private String mViewDate;

    /** Constructor */
    public EmailTrackingEntry(String mActionPerformed, String mViewDate) {
        // The parameters share the field names, so this. is needed to assign the fields.
        this.mActionPerformed = mActionPerformed;
        this.mViewDate = mViewDate;
    }

    /** Getters */
    public String getActionPerformed() {
        return mActionPerformed;
    }

    public String getViewDate() {
        return mViewDate;
    }
}
