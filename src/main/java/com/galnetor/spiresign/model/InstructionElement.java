package com.galnetor.spiresign.model;

import com.galnetor.spiresign.constantFiles.InstructionEnum;

/**
 * One row of the instruction list: a label and the topic it opens.
 */
public class InstructionElement {

    private String name;
    private InstructionEnum function;

    public InstructionElement(String _name, InstructionEnum _function) {
        name = _name;
        function = _function;
    }

    public String getName() {
        return name;
    }

    public InstructionEnum getFunction() {
        return function;
    }
}
