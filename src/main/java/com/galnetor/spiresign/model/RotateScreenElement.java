package com.galnetor.spiresign.model;

import com.galnetor.spiresign.constantFiles.RotationAnglesEnum;

/**
 * One row of the rotation list: a label and the angle it sets.
 */
public class RotateScreenElement {

    private String name;
    private RotationAnglesEnum function;

    public RotateScreenElement(String _name, RotationAnglesEnum _function) {
        name = _name;
        function = _function;
    }

    public String getName() {
        return name;
    }

    public RotationAnglesEnum getFunction() {
        return function;
    }
}
