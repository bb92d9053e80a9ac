/*
 * Enumerates twelve server function names, from identification to ping, including an unknown
 * constant.
 */
package com.galnetor.spiresign.constantFiles;

public enum SCServerFunctions {
    identification,
    connect,
    disconnect,
    startWebRTCShare,
    startVLCShare,
    reconnect,
    stopShare,
    startVPNConnect,
    unknown,
    mute,
    unmute,
    ping


}
