package com.galnetor.spiresign.model;

import com.galnetor.spiresign.constantFiles.SettingsEnum;

/**
 * One row of the settings menu: a label and the pane it opens.
 */
public class SettingElement {

    private String name;
    private SettingsEnum function;

    public SettingElement(String _name, SettingsEnum _function) {
        name = _name;
        function = _function;
    }

    public String getName() {
        return name;
    }

    public SettingsEnum getFunction() {
        return function;
    }
}
