/*
 * Enumerates ten device model identifiers as plain constants with no extra data.
 */
package com.galnetor.spiresign.constantFiles;

public enum DevicesEnum {
    KS17D_MINI,
    EMISH_ANDROID_BOX,
    RECTANGULAR_BLACK_BOX,
    X95,
    X96,
    X96_mini,
    SS_XM02x16_01,
    spire_Signage,
    NexboxA1,
    NexboxA95x
}
