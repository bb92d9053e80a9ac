package com.galnetor.spiresign.kiosk.model;

/**
 * One map legend row: a title, its icon drawable id and its text colour ("#RRGGBB").
 */
public class KSLegendListElement {

    private String title;
    private int iconName;
    private String textColor;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIconName() {
        return iconName;
    }

    public void setIconName(int iconName) {
        this.iconName = iconName;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }
}
