/*
 * Lists six status constants, from newClient through sharing to stopsharing.
 */
package com.galnetor.spiresign.constantFiles;

public enum SCStatusEnum {

    newClient,
    identified,
    connected,
    sharing,
    disconnect,
    stopsharing



}
