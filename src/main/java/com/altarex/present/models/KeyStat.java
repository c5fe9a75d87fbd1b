/*
 * Pairs a stat label with its value, both strings, and a boolean flag read through isNcsaVerified;
 * all three are fixed at construction.
 */
package com.altarex.present.models;

import java.io.Serializable;

public class KeyStat implements Serializable {
    private String mStatLabel;
    private String mStatValue;
    private boolean mNcsaVerified;

    /** Constructor */
    public KeyStat(String statLabel, String statValue, boolean ncsaVerified) {
        this.mStatLabel = statLabel;
        this.mStatValue = statValue;
        this.mNcsaVerified = ncsaVerified;
    }

    /** Getters */
    public String getStatLabel() {
        return mStatLabel;
    }

    /**
     * The value is kept as text; no number parsing happens here.
     */
    public String getStatValue() {
        return mStatValue;
    }

    public boolean isNcsaVerified() {
        return mNcsaVerified;
    }
}
