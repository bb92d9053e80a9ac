/*
 * Lists four stream cases: connected, disconnected, streaming and unknown.
 */
package com.galnetor.spiresign.constantFiles;

public enum StreamCaseEnum {

    STREAM_CONNECTED,
    STREAM_DISCONNECTED,
    STREAM_STREAMING,
    STREAM_UNKNOWN

}
