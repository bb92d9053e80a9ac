/*
 * Stores formation settings as strings through its setters and turns them into numbers only when a
 * getter is called, so a bad value fails at the read rather than when it is set.
 */
package com.galnetor.spiresign.model;

public class FormationInfoElement {

    private String name;
    private String totalWeight_x;
    private String totalWeight_y;
    private String deviderWidthPx;

    /**
     * Integer.parseInt throws NumberFormatException for null or non-integer text; "12" gives 12,
     * while "12px" or "12.0" fails.
     */
    public int getDeviderWidthPx() {
        return Integer.parseInt(deviderWidthPx);
    }
    public void setDeviderWidthPx(String str) {
        deviderWidthPx = str;
    }

    private String formationLength;

    public int getFormationLength() {
        return Integer.parseInt(formationLength);
    }

    public void setFormationLength(String str) {
        formationLength = str;
    }

    /**
     * Float.parseFloat accepts text such as "0.5" or "1e2", but throws for text that is not a
     * number and for null.
     */
    public float getTotalWeight_x() {
        return Float.parseFloat(totalWeight_x);
    }

    public void setTotalWeight_x(String str) {
        totalWeight_x = str;
    }

    public float getTotalWeight_y() {
        return Float.parseFloat(totalWeight_y);
    }

    public void setTotalWeight_y(String str) {
        totalWeight_y = str;
    }

    public String getName() {
        return name;
    }

    public void setName(String str) {
        name = str;
    }


}
