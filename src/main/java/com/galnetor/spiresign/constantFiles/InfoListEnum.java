/*
 * Enumerates ten device information items, such as screen resolution, MAC address and storage
 * figures, as constants.
 */
package com.galnetor.spiresign.constantFiles;

public enum InfoListEnum {

    IN_screenResolution,
    IN_appVersion,
    IN_osVersion,
    IN_macAddress,
    IN_deviceRam,
    IN_totalStorage,
    IN_availableStorage,
    IN_deviceModel,
    IN_deviceName,
    IN_userEmail


}
