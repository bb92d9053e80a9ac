/*
 * Provides kiosk helpers through one lazily created shared instance: a network connectivity check
 * and lookup of configurable icon images. getKioskIconPath maps an icon selector to a control-flag
 * key, reads the stored identifier through UtilityManager, and turns it into a file path through
 * ContentManager. The two bitmap getters decode that file and fall back to a bundled drawable when
 * no path exists or decoding yields null.
 */
package com.galnetor.spiresign.kiosk.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galnetor.spiresign.R;
import com.galnetor.spiresign.kiosk.constants.KSConstants;
import com.galnetor.spiresign.kiosk.constants.KSIconSelectorEnum;
import com.galnetor.spiresign.manager.ContentManager;
import com.galnetor.spiresign.manager.UtilityManager;

public class KSActivityManager
{
	private String DEBUG_TAG = "FragManager";
	/**
	 * Created on the first getSharedInstance call and reused on every later call.
	 */
	private static KSActivityManager sharedInstance = null;

	public static KSActivityManager getSharedInstance() {
		if(sharedInstance == null)
		{
			sharedInstance = new KSActivityManager();
		}
		return sharedInstance;
	}
	
	public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager 
              = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network means no network at all; otherwise the network must also report
        // itself connected for true.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
	
	/**
	 * Returns pointer icon from stored location if exists otherwise returns the bundled place_icon image
	 */
	
	public  Bitmap getPointerBitmap(Context context)
	{
		
			// Two cases lead to the bundled place_icon: no stored flag, so a null path, or a file
			// that BitmapFactory cannot decode, so a null bitmap.
			String filePath = KSActivityManager.getSharedInstance().getKioskIconPath(context,KSIconSelectorEnum.ks_pointer_icon);
			
			if (filePath != null)
			{
				Bitmap bitmap = BitmapFactory.decodeFile(filePath);
				if (bitmap==null)
				{
					return BitmapFactory.decodeResource(context.getResources(),
							R.drawable.place_icon);
				}
				else
				{
					return bitmap;
				}
			}
			else
			{
				return BitmapFactory.decodeResource(context.getResources(),
						R.drawable.place_icon);
			}
		
			
	}
	
	/**
	 * returns mapentrance pointer icon if exists in the storage otherwise returns the bundled actor image
	 */
	public  Bitmap getEntrancePointerBitmap(Context context)
	{
		// Uses the same two fallbacks as getPointerBitmap, but the bundled image here is actor.
		String filePath = KSActivityManager.getSharedInstance().getKioskIconPath(context,	KSIconSelectorEnum.ks_entrance_pointer_icon);
		if (filePath !=null)
		{
			Bitmap bitmap = BitmapFactory.decodeFile(filePath);
			if (bitmap ==null)
			{
				return BitmapFactory.decodeResource(context.getResources(),R.drawable.actor);
			}
			else
			{
				return bitmap;
			}
		}
		
		else
		{
			return BitmapFactory.decodeResource(context.getResources(),R.drawable.actor);
		}
	}
	
	/**
	 * Returns path of different Kiosk Icons from storage based on parameter
	 */
	
	public  String getKioskIconPath(Context context,KSIconSelectorEnum selector)
	{
		String filePath = null;
		String uuid = null;
		
		// Each case returns null at once when its control flag is absent; a selector that matches
		// no case leaves uuid null, so null is returned.
		switch (selector)
		{
		case ks_pointer_icon:
			if (UtilityManager.getSharedInstance().getControlFlag(context, KSConstants.KEY_KIOSK_MAPPOINTER_ICON)!=null)
			{
				// The flag is read a second time here rather than reusing the value from the
				// check.
				uuid = UtilityManager.getSharedInstance().getControlFlag(context, KSConstants.KEY_KIOSK_MAPPOINTER_ICON);
			}
			else
			{
				return null;
			}
			break;

		case ks_entrance_pointer_icon:
			if (UtilityManager.getSharedInstance().getControlFlag(context, KSConstants.KEY_KIOSK_MAPENTRANCE_POINTER_ICON)!=null)
			{
				uuid = UtilityManager.getSharedInstance().getControlFlag(context, KSConstants.KEY_KIOSK_MAPENTRANCE_POINTER_ICON);
			}
			else
			{
				return null;
			}
			break;
		
		case ks_dialog_gallery_icon:
			if (UtilityManager.getSharedInstance().getControlFlag(context, KSConstants.KEY_KIOSK_SELECTION_DIALOG_GALLERY_ICON)!=null)
			{
				uuid = UtilityManager.getSharedInstance().getControlFlag(context, KSConstants.KEY_KIOSK_SELECTION_DIALOG_GALLERY_ICON);
			}
			else
			{
				return null;
			}
			break;
		
		case ks_dialog_map_icon:
			if (UtilityManager.getSharedInstance().getControlFlag(context, KSConstants.KEY_KIOSK_SELECTION_DIALOG_MAP_ICON)!=null)
			{
				uuid = UtilityManager.getSharedInstance().getControlFlag(context, KSConstants.KEY_KIOSK_SELECTION_DIALOG_MAP_ICON);
			}
			else
			{
				return null;
			}
			break;
		}


		// Reached only with a stored identifier, which ContentManager resolves to the image file's
		// path.
		if (uuid !=null)
		{
			filePath = ContentManager.getSharedInstance().getImagePath(context, uuid);
		}
		return filePath;
	}
	

}
