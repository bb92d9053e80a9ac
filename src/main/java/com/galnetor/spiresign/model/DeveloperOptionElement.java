package com.galnetor.spiresign.model;

import com.galnetor.spiresign.constantFiles.DeveloperOptionEnum;

/**
 * One developer option row: a label, the action enum, an icon int, whether the optional text is shown, and that text.
 */
public class DeveloperOptionElement {

    private String name;
    private DeveloperOptionEnum function;
    private int drawableIcon;
    private boolean visibility;
    private String optional;

    public DeveloperOptionElement(String _name, DeveloperOptionEnum _function, int icon, boolean _visibility, String _optional) {
        name = _name;
        function = _function;
        drawableIcon = icon;
        visibility = _visibility;
        optional = _optional;
    }

    public String getName() {
        return name;
    }

    public DeveloperOptionEnum getFunction() {
        return function;
    }

    public int getDrableIcon() {
        return drawableIcon;
    }

    public boolean isVisibility() {
        return visibility;
    }

    public String getOptional() {
        return optional;
    }
}
