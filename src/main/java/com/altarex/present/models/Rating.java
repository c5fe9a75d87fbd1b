/*
 * Holds one rating as five strings (order, rating name, rating value, coach ID and coach name),
 * set once in the constructor and exposed through getters.
 */
package com.altarex.present.models;

import java.io.Serializable;

public class Rating implements Serializable {
    private String mOrder;
    private String mRatingName;
    private String mRatingValue;
    private String mCoachID;
    private String mCoachName;

    /**
     * Order and value stay strings, so sorting or arithmetic on them needs parsing first; compared
     * as text, "10" sorts before "9".
     */
    public Rating(String order, String ratingName, String ratingValue, String coachID, String coachName) {
        this.mOrder = order;
        this.mRatingName = ratingName;
        this.mRatingValue = ratingValue;
        this.mCoachID = coachID;
        this.mCoachName = coachName;
    }

    public String getOrder() {
        return this.mOrder;
    }

    public String getRatingName() {
        return this.mRatingName;
    }

    public String getRatingValue() {
        return this.mRatingValue;
    }

    public String getCoachID() {
        return this.mCoachID;
    }

    public String getCoachName() {
        return this.mCoachName;
    }
}
