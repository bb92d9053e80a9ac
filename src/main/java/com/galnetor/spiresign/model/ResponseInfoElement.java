/*
 * Carries the info part of a server response, which ServerResponseElement holds. It has device
 * name, user info, an event state and message, base URL, activation code and latest version, each
 * with a getter and setter.
 */
package com.galnetor.spiresign.model;

import com.galnetor.spiresign.constantFiles.StreamState;

public class ResponseInfoElement {

    private String deviceName;
    private String userInfo;
    /**
     * The event state is kept as a StreamState enum, while every other field here is plain text.
     */
    private StreamState eventCode;
    private String eventMessage;

    private String baseUrl;

    private String activationCode;


    /**
     * The version is stored as text and parsed only when read, so a malformed value is caught in
     * getLatestVersion, not when it is set.
     */
    private String latestVersion;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Parses the text again on each call, e.g. "2.1" gives 2.1. Null text throws
     * NullPointerException and non-numeric text throws NumberFormatException.
     */
    public double getLatestVersion() {
        return Double.parseDouble(latestVersion);
    }

    public void setLatestVersion(String latestVersion) {
        this.latestVersion = latestVersion;
    }

    public StreamState getEventCode() {
        return eventCode;
    }

    public void setEventCode(StreamState eventCode) {
        this.eventCode = eventCode;
    }

    public String getActivationCode() {
        return activationCode;
    }

    public void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }

    public String getEventMessage() {
        return eventMessage;
    }

    public void setEventMessage(String eventMessage) {
        this.eventMessage = eventMessage;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
