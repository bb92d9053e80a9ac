package com.galnetor.spiresign.model;

import com.galnetor.spiresign.constantFiles.SCServerFunctions;

/**
 * Holds an SCServerFunctions value plus password, execution info and stream URL strings. All four
 * fields are package-private, and the accessors store and return them with no checks or
 * conversion.
 */
public class SCPacketInfo {
    SCServerFunctions function;
    String password;
    String executionInfo;
    String streamUrl;

    public SCServerFunctions getFunction() {
        return function;
    }

    public void setFunction(SCServerFunctions function) {
        this.function = function;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getExecutionInfo() {
        return executionInfo;
    }

    public void setExecutionInfo(String executionInfo) {
        this.executionInfo = executionInfo;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }
}
