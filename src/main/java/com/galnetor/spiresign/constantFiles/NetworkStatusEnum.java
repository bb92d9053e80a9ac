/*
 * Lists four network statuses: connected, connecting, unknown and saved.
 */
package com.galnetor.spiresign.constantFiles;

public enum NetworkStatusEnum {
    STATUS_CONNECTED,
    STATUS_CONNECTING,
    STATUS_UNKNOWN,
    STATUS_SAVED



}
