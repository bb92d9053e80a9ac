/*
 * Names the four rotation steps of 0, 90, 180 and 270 degrees.
 */
package com.galnetor.spiresign.constantFiles;

public enum RotationAnglesEnum {
    RA_ROTATE_0,
    RA_ROTATE_90,
    RA_ROTATE_180,
    RA_ROTATE_270

}
