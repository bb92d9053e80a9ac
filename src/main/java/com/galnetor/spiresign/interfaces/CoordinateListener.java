/*
 * Callback contract delivering one latitude and longitude pair to implementers as two doubles.
 */
package com.galnetor.spiresign.interfaces;

public interface CoordinateListener {
    public abstract void onlatlang(double latitude, double longitude);
}
