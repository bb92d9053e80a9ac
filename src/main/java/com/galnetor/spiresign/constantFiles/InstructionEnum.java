/*
 * Enumerates ten instruction keys, from devicestartup to hidebottombar, as plain constants whose
 * ordinals follow declaration order.
 */
package com.galnetor.spiresign.constantFiles;

public enum InstructionEnum {
    devicestartup,
    activateDeveloperOption,
    firewallactivation,
    uninstall_launcher,
    register_device,
    install_firmware,
    change_logo,
    bootanimation_framemethod,
    general_instruction,
    hidebottombar

}
