/*
 * Names the three remote screen fields: device name, password and confirm password.
 */
package com.galnetor.spiresign.constantFiles;

public enum RemoteScreenEnum {
    RS_DEVICE_NAME,
    RS_PASSWORD,
    RS_CONFIRM_PASSWORD

}
