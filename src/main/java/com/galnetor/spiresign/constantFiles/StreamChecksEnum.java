/*
 * Lists three stream check outcomes: MAC address null, parameters true and parameters false.
 */
package com.galnetor.spiresign.constantFiles;

public enum StreamChecksEnum {

    UPDATE_MACADDRESS_NULL,
    UPDATE_PARAMETERS_TRUE,
    UPDATE_PARAMETERS_FALSE
}
