/*
 * Callback contract with three notifications: a start signal, a success carrying a
 * ServerResponseElement and service name, or a failure message.
 */
package com.galnetor.spiresign.interfaces;

import com.galnetor.spiresign.model.ServerResponseElement;

public interface DataListener {
    abstract void onStart();
    abstract void onSuccess(ServerResponseElement elem, String serviceName);
    abstract void onFailure(String errorMsg);
}
