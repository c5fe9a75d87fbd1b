/*
 * Holds the title, date text and selected flag of one attachment row. The constructor sets all
 * three, and each has a plain getter and setter, so callers can change the selection in place.
 */
package com.altarex.present.adapters;

public class AttachmentFragmentListItem {
    private String attachmentTitle;
    private String attachmentDate;
    /**
     * Only setSelected changes this after construction.
     */
    private boolean selected;

    public AttachmentFragmentListItem(String attachmentTitle, String attachmentDate, boolean selected) {
        this.attachmentTitle = attachmentTitle;
        this.attachmentDate = attachmentDate;
        this.selected = selected;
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
