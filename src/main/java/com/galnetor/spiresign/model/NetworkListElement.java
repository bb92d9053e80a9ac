/*
 * Holds one entry of a network list: a text label, an icon resource id and the NetworkListEnum
 * value that tells which function the entry stands for.
 */
package com.galnetor.spiresign.model;

import com.galnetor.spiresign.constantFiles.NetworkListEnum;

public class NetworkListElement {

    private String name = "";
    private int drawableIcon;
    private NetworkListEnum function;

    /**
     * The function comes second and the icon id last; the icon id has no setter, so it keeps the
     * value given here.
     */
    public NetworkListElement(String _name, NetworkListEnum _function, int icon) {
        name = _name;
        drawableIcon = icon;
        function = _function;
    }

    public String getName() {
        return name;
    }

    public int getDrableIcon(){
        return drawableIcon;
    }

    public void setName(String s){
        name = s;
    }

    public NetworkListEnum getFunction() {
        return function;
    }

    public void setFunction(NetworkListEnum df) {
        function = df;
    }
}
