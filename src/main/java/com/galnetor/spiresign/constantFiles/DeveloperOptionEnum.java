/*
 * Lists 26 developer options in declaration order, which also fixes their ordinal values.
 * Inserting or moving an entry shifts the ordinal of every constant after it.
 */
package com.galnetor.spiresign.constantFiles;

public enum DeveloperOptionEnum {
    DO_launcher,
    DO_diagnostics,
    DO_disableDov,
    DO_installLauncher,
    DO_uninstallLauncher,
    DO_LogList,
    DO_installFireWall,
    DO_uninstallFireWall,
    DO_instruction,
    DO_permission,
    DO_firewall,
    DO_clearDefault,
    DO_Logo,
    DO_Spirekios,
    DO_adb,
    DO_test_url,
    DO_test_json,
    DO_base_url,
    Do_kiosk_setting,
    Do_spire_connect_enable,
    Do_custom_network_settings_enable,
    Do_drawer_network_setting_enable,
    Do_advanced_network_setting_enable,
    Do_auto_reconnect_settings_enable,
    Do_advanced_display_setting,
    Do_sp_visibility;


}
