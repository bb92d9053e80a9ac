package com.galnetor.spiresign.model;

/**
 * A panel's share of the formation grid, in grid units across and down.
 */
public class PanelInfoElement {

    private int weightX;
    private int weightY;

    public int getWeightX() {
        return weightX;
    }

    public void setWeightX(int weightX) {
        this.weightX = weightX;
    }

    public int getWeightY() {
        return weightY;
    }

    public void setWeightY(int weightY) {
        this.weightY = weightY;
    }
}
