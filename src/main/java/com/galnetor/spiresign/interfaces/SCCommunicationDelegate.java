/*
 * Delegate contract that passes one SCPacketElement to an implementer together with an
 * SCServerFunctions enum value.
 */
package com.galnetor.spiresign.interfaces;

import com.galnetor.spiresign.constantFiles.SCServerFunctions;
import com.galnetor.spiresign.model.SCPacketElement;

public interface SCCommunicationDelegate {
    abstract void scPerformActionDelegate(SCPacketElement packet, SCServerFunctions serverFunctionEnum);
}
