/*
 * Lists four stream states: activation, streaming, subscription expired and not streaming.
 */
package com.galnetor.spiresign.constantFiles;

public enum StreamState {
    ACTIVATION,
    STREAMING,
    SUBSCRIPTION_EXPIRED,
    NOT_STREAMING
}
