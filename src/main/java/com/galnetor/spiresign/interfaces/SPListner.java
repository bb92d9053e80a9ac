/*
 * Callback contract delivering an SPSignalEnum signal type to implementers along with an Android
 * Context.
 */
package com.galnetor.spiresign.interfaces;

import android.content.Context;

import com.galnetor.spiresign.constantFiles.SPSignalEnum;

public interface SPListner {
   abstract  void onSignalRecieved(Context context, SPSignalEnum type);
}
