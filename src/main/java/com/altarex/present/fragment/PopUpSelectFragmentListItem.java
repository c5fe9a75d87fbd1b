/*
 * Mutable holder for a selectable row's title, date and selected flag.
 */
package com.altarex.present.fragment;

public class PopUpSelectFragmentListItem {
    private String attachmentTitle;
    private String attachmentDate;
    private boolean selected;

    /**
     * The date is not set here; it stays null until setAttachmentDate is called, so readers of
     * getAttachmentDate must allow for null.
     */
    public PopUpSelectFragmentListItem(String attachmentTitle, boolean isSelected) {
        this.attachmentTitle = attachmentTitle;
        this.selected = isSelected;
    }

    public String getAttachmentTitle() {
        return attachmentTitle;
    }

    public String getAttachmentDate() {
        return attachmentDate;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setAttachmentTitle(String attachmentTitle) {
        this.attachmentTitle = attachmentTitle;
    }

    public void setAttachmentDate(String attachmentDate) {
        this.attachmentDate = attachmentDate;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
