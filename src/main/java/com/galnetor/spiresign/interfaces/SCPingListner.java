/*
 * Callback contract for a ping: a start notice, then a Boolean status with a message.
 */
package com.galnetor.spiresign.interfaces;

public interface SCPingListner {
    abstract void onPingStart();
    abstract void onPingComplete(Boolean status, String pingMsg);
}
