/*
 * Callback contract that hands an implementer a vehicle ID string and an IP address string.
 */
package com.galnetor.spiresign.interfaces;

public interface VPNdataListener {
    public abstract void getData(String vehicleID, String IpAddress);
}
