/*
 * Mutable holder for one phone entry: a header label, its number and a selected flag. Values are
 * set by the constructor and changed by plain setters, with no checks, so null strings are stored
 * and returned as given.
 */
package com.altarex.present.activities;

public class PhoneListItem {

    private String header, phoneNumber;
    private boolean selected;

    public PhoneListItem(String header,String phoneNumber, boolean selected){

        this.header = header;
        this.phoneNumber = phoneNumber;
        this.selected = selected;
    }

    public String getHeader() {
        return header;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }


}
