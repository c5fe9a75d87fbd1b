/*
 * Pairs one assignee's name with its duty status; both are final and set once, Duty's constructor
 * creates one per cstb JSON entry, and getAssignedToCoaches reads the names.
 */
package com.altarex.present.models;

import java.io.Serializable;

public class DutyAssignment implements Serializable {

    final String mName;
    final String mDutyStatus;

    public DutyAssignment(String name, String dutyStatus){
        mName = name;
        mDutyStatus = dutyStatus;
    }

    public String getName() {
        return mName;
    }

    public String getDutyStatus() {
        return mDutyStatus;
    }
}
