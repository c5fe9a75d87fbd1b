/*
 * Holds one staff contact's cell and contact numbers, email, name and ID, all strings set once in
 * the constructor and read through getters.
 */
package com.altarex.present.models;

import java.io.Serializable;

public class StaffMember implements Serializable {
    private String mCellNumber, mCoachOrStaffID, mContactNumber, mEmailAddress, mName;

    /**
     * Five String parameters in a fixed order; swapping two, such as the cell and contact numbers,
     * compiles without error.
     */
    public StaffMember(String cellNumber, String coachOrStaffID, String contactNumber, String emailAddress, String name) {
        this.mCellNumber = cellNumber;
        this.mCoachOrStaffID = coachOrStaffID;
        this.mContactNumber = contactNumber;
        this.mEmailAddress = emailAddress;
        this.mName = name;
    }

    public String getCellNumber() {
        return mCellNumber;
    }

    public String getCoachOrStaffID() {
        return mCoachOrStaffID;
    }

    public String getContactNumber() {
        return mContactNumber;
    }

    public String getEmailAddress() {
        return mEmailAddress;
    }

    public String getName() {
        return mName;
    }

    /**
     * Includes every field, phone numbers and email among them, so logging this object writes out
     * that contact data.
     */
    @Override
    public String toString() {
        return "StaffMember{" +
                "mCellNumber='" + mCellNumber + '\'' +
                ", mCoachOrStaffID='" + mCoachOrStaffID + '\'' +
                ", mContactNumber='" + mContactNumber + '\'' +
                ", mEmailAddress='" + mEmailAddress + '\'' +
                ", mName='" + mName + '\'' +
                '}';
    }
}
