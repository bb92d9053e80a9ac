/*
 * Callback contract for a network exchange in which every method receives an Android Context,
 * covering start, success with a response and service name, failure, and integer progress updates.
 */
package com.galnetor.spiresign.interfaces;

import android.content.Context;

public interface NetworkListener {
    public  abstract void onStart(Context context);
    public abstract void onSuccess(Context context, String response, String serviceName);
    public abstract void onFailure(Context context, String response);
    public abstract void OnUpdateProgress(Context context, int progress);
}
