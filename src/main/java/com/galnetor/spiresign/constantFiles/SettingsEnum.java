/*
 * Enumerates thirteen settings entries, from display to VPNManager, as plain constants in
 * declaration order.
 */
package com.galnetor.spiresign.constantFiles;

public enum SettingsEnum {
    display,
    wiFi,
    about_us,
    upgrade,
    info,
    developeroptions,
    spire_presentation,
    clear_cache,
    security,
    miscellaneous,
    networks,
    screenshare,
    VPNManager

}
