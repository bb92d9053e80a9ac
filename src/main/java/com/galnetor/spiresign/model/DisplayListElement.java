/*
 * Holds one entry of a display list: a text label, an icon resource id and the DisplayListEnum
 * value that tells which function the entry stands for.
 */
package com.galnetor.spiresign.model;

import com.galnetor.spiresign.constantFiles.DisplayListEnum;

public class DisplayListElement {

    private String name = "";
    private int drawableIcon;
    private DisplayListEnum function;

    /**
     * The function comes second and the icon id last; the icon id has no setter, so it keeps the
     * value given here.
     */
    public DisplayListElement(String _name, DisplayListEnum _function, int icon) {
        name = _name;
        drawableIcon = icon;
        function = _function;
    }

    public String getName() {
        return name;
    }

    public int getDrableIcon() {
        return drawableIcon;
    }

    public void setName(String s) {
        name = s;
    }

    public DisplayListEnum getFunction() {
        return function;
    }

    public void setFunction(DisplayListEnum df) {
        function = df;
    }
}
