package com.galnetor.spiresign.kiosk.manager;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Created on the first getSharedInstance call and reused for the rest of the process.
 */
public class KSSocialPageManager {

    private static KSSocialPageManager sharedInstance;

    public static KSSocialPageManager getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new KSSocialPageManager();
        }
        return sharedInstance;
    }

    // Method to get correct URL based on installed app version
    public String getFacebookPageURL(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            // Return the FB native link if the app version is at least 3002850
            if (versionCode >= 3002850) {
                return "fb://facewebmodal/f?href=https://www.facebook.com/";
            }
        } catch (PackageManager.NameNotFoundException ignored) {}
        // Reached when the package is not installed or its version code is below 3002850, so the
        // plain web URL is the fallback.
        return "https://www.facebook.com/";
    }
}
