/*
 * Enumerates four network list kinds, from CUSTOM_WIFI to AUTORECONNECT, as constants.
 */
package com.galnetor.spiresign.constantFiles;

public enum NetworkListEnum {
    CUSTOM_WIFI,
    DRAWER_NETWORK,
    ADVANCE_NETWORK,
    AUTORECONNECT
}
