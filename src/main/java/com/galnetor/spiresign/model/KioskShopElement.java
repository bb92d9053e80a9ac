/*
 * Carries one shop's data for a kiosk: its floor, name, id, map position, picture list, and the
 * file names, sizes and URL of its icon, map and legend assets. Values are kept as given, mostly
 * as strings, with no checks in the setters. Only the coordinate and icon size getters interpret
 * them: the coordinate getters turn text into floats, with 0 for text that is not a number, and
 * the icon size getter returns "0" for a missing value.
 */
package com.galnetor.spiresign.model;

import com.galnetor.spiresign.kiosk.model.KSPicElement;

import java.util.ArrayList;

public class KioskShopElement {

    private String floor_id;
    private String floorname;
    private String iconName;
    private String iconMap;
    private String positionX;
    private String positionY;
    private String name;
    private int id;
    /**
     * Held by reference: setArray_pics stores the caller's list and getArray_pics returns that
     * same list, so changes made through either side are seen by both; it stays null until set.
     */
    private ArrayList<KSPicElement> array_pics;
    private String iconFilename;
    private String mapFilename;
    private String iconSize;
    private String mapFileSize;

    public String getMapFileSize() {
        return mapFileSize;
    }

    public void setMapFileSize(String mapFileSize) {
        this.mapFileSize = mapFileSize;
    }

    private String legendFilename;
    private String legendFileSize;
    private String legendUrl;


    public String getLegendFilename() {
        return legendFilename;
    }

    public void setLegendFilename(String legendFilename) {
        this.legendFilename = legendFilename;
    }

    public String getLegendFileSize() {
        return legendFileSize;
    }

    public void setLegendFileSize(String legendFileSize) {
        this.legendFileSize = legendFileSize;
    }

    public String getLegendUrl() {
        return legendUrl;
    }

    public void setLegendUrl(String legendUrl) {
        this.legendUrl = legendUrl;
    }


    /**
     * Parses positionX on every call, so "12.5" gives 12.5f and "abc" gives 0.
     */
    public float getXCoordinateFloat() {
        return covertStringTofloat(getPositionX());
    }

    public float getYCoordinateFloat() {
        return covertStringTofloat(getPositionY());
    }

    /**
     * Only NumberFormatException is caught, so text that is not a number yields 0, which cannot be
     * told apart from a real "0" position.
     */
    private float covertStringTofloat(String s) {
        try {
            return Float.parseFloat(s);
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    /* setter and getter */

    public String getIconFilename() {
        return iconFilename;
    }

    public void setIconFilename(String tmpString) {
        iconFilename = tmpString;
    }

    /*TODO: where do you set this? */
    public String getMapFilename() {
        return mapFilename;
    }

    public void setMapFilename(String tmpString) {
        mapFilename = tmpString;
    }

    public String getFloor_id() {
        return floor_id;
    }

    public void setFloor_id(String s) {
        floor_id = s;
    }

    public ArrayList<KSPicElement> getArray_pics() {
        return array_pics;
    }

    public void setArray_pics(ArrayList<KSPicElement> a) {
        array_pics = a;
    }

    public String getName() {
        return name;
    }

    public void setName(String str) {
        name = str;
    }

    public String getFloorname() {
        return floorname;
    }

    public void setFloorname(String str) {
        floorname = str;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String str) {
        iconName = str;
    }

    public String getIconMap() {
        return iconMap;
    }

    public void setIconMap(String str) {
        iconMap = str;
    }

    public String getPositionX() {
        return positionX;
    }

    public void setPositionX(String str) {
        positionX = str;
    }

    public String getPositionY() {
        return positionY;
    }

    public void setPositionY(String str) {
        positionY = str;
    }

    public int getId() {
        return id;
    }

    public void setId(int i) {
        id = i;
    }

    /**
     * Null and the empty string both come back as "0", so callers always get a size text; any
     * other text, including a blank such as " ", is returned unchanged.
     */
    public String getIconSize() {
        if (iconSize == null){
            return "0";
        }

        if (iconSize.equals("")) {
            return "0";
        }

        return iconSize;
    }

    public void setIconSize(String iconSize) {
        this.iconSize = iconSize;
    }
}
