/*
 * Callback contract carrying one string identifier, vicID, when an update is cancelled.
 */
package com.galnetor.spiresign.interfaces;

public interface UpdateCancelListener {
    public abstract void onUpdateCancel(String vicID);
}
