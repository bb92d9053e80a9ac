package com.galnetor.spiresign.kiosk.model;

/**
 * One map legend row: a title, its icon drawable id and its text colour ("#RRGGBB").
 */
public class KSLegendListElement {

    private String title;
    private int iconResId;
    private String textColor;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }
}
