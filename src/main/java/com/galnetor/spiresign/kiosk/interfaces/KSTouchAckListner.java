/*
 * Callback that receives a Context when a touch is acknowledged.
 */
package com.galnetor.spiresign.kiosk.interfaces;

import android.content.Context;

public interface KSTouchAckListner
{
	
	public void onTouchRecieved(Context context);

}
