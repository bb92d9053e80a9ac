/*
 * Holder that carries a Context, a listener and a Fragment together as one object, with only
 * getters and setters and no logic of its own.
 */
package com.galnetor.spiresign.model;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.galnetor.spiresign.interfaces.SPListner;

public class SPRefrenceElement
{
    /**
     * Each reference stays null until its setter is called; nothing here checks or clears them.
     */
    private Context context;
    private SPListner listner;
    private Fragment fragRefrence;


    public Context getContext()
    {
        return context;
    }

    public void setContext(Context context)
    {
        this.context = context;
    }

    public SPListner getListner()
    {
        return listner;
    }

    public void setListner(SPListner listner)
    {
        this.listner = listner;
    }

    public Fragment getFragRefrence() {
        return fragRefrence;
    }

    public void setFragRefrence(Fragment fragRefrence) {
        this.fragRefrence = fragRefrence;
    }
}
