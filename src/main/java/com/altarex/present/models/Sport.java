/*
 * Holds a sport's ID and name as strings set once in the constructor.
 */
package com.altarex.present.models;

import java.io.Serializable;

public class Sport implements Serializable {
    private String mSportID, mSportName;

    public Sport(String sportID, String sportName) {
        this.mSportID = sportID;
        this.mSportName = sportName;
    }

    public String getSportID() {
        return mSportID;
    }

    public String getSportName() {
        return mSportName;
    }

    /**
     * Prints both fields under their field names, for example Sport{mSportID='7',
     * mSportName='Soccer'}.
     */
    @Override
    public String toString() {
        return "Sport{" +
                "mSportID='" + mSportID + '\'' +
                ", mSportName='" + mSportName + '\'' +
                '}';
    }
}
