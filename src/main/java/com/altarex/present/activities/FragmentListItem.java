/*
 * Holds one selectable list entry that carries either a title or a color value, plus a selected
 * flag that can be changed later.
 */
package com.altarex.present.activities;

public class FragmentListItem{

    private String itemTitle;
    private Integer itemColor;
    private boolean selected;

    /**
     * Each constructor fills only one of title or color, and the other stays null until its setter
     * is called.
     */
    public FragmentListItem(String itemTitle, boolean selected) {
        this.itemTitle = itemTitle;
        this.selected = selected;
    }

    public FragmentListItem(Integer itemColor, boolean selected) {
        this.itemColor = itemColor;
        this.selected = selected;
    }

    public String getItemTitle() {
        return itemTitle;
    }
    public Integer getItemColor() {
        return itemColor;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setItemTitle(String itemTitle) {
        this.itemTitle = itemTitle;
    }

    public void setItemColor(Integer itemColor) {
        this.itemColor = itemColor;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
