package com.galnetor.spiresign.model;

import com.galnetor.spiresign.constantFiles.InfoListEnum;

/**
 * One row of the device info list: a label, its value and the item enum.
 */
public class InfoListElement {

    private String name;
    private String value;
    private InfoListEnum function;

    public InfoListElement(String _name, String _value, InfoListEnum _function) {
        name = _name;
        value = _value;
        function = _function;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
