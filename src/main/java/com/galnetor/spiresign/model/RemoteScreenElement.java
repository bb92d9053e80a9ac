package com.galnetor.spiresign.model;

import com.galnetor.spiresign.constantFiles.RemoteScreenEnum;

/**
 * One remote screen row: a label, the action enum, an icon int, whether the optional text is shown plainly (false masks it), and that text.
 */
public class RemoteScreenElement {

    private String name;
    private RemoteScreenEnum function;
    private int drawableIcon;
    private boolean visibility;
    private String optional;

    public RemoteScreenElement(String _name, RemoteScreenEnum _function, int icon, boolean _visibility, String _optional) {
        name = _name;
        function = _function;
        drawableIcon = icon;
        visibility = _visibility;
        optional = _optional;
    }

    public String getName() {
        return name;
    }

    public RemoteScreenEnum getFunction() {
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
