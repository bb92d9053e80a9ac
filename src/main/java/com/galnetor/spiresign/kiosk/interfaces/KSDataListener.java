package com.galnetor.spiresign.kiosk.interfaces;

import com.galnetor.spiresign.model.KioskShopElement;

import java.util.ArrayList;

/**
 * Callback that receives parsed kiosk shop data, or an error message on failure.
 */
public interface KSDataListener
{
	/**
	 * Gets the parsed shop list along with a message string.
	 */
	public void onSuccess(ArrayList<KioskShopElement> parsedDataList,String message);
	
	public void onFailure(String error);
}
