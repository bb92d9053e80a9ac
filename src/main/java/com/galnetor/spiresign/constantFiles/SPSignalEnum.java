/*
 * Enumerates six signal constants, with sp_unknown first so that its ordinal is zero.
 */
package com.galnetor.spiresign.constantFiles;

public enum SPSignalEnum {
    sp_unknown,
    sp_left,
    sp_right,
    sp_mouseRight,
    sp_mouseLeft,
    sp_setting_android

}
