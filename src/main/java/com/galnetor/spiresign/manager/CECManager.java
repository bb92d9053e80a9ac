/*
 * Provides a lazily created shared instance. The first getSharedInstance call constructs it, and
 * every later call returns that same object.
 */
package com.galnetor.spiresign.manager;

import android.content.Context;

public class CECManager {

    //region Class Attributes
    private String DEBUG_TAG = "CECManager";
    private static CECManager sharedInstance;
    private Context main_context;

    //endregion

    //region Class Methods
    public static CECManager getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new CECManager();
        }
        return sharedInstance;
    }

    public void turnOnTV(Context context){}
}
