package com.galnetor.spiresign.model;

import com.galnetor.spiresign.constantFiles.SCStatusEnum;

import java.net.Socket;

/**
 * A Spire Connect peer, tied to its socket. IP, MAC and name stay null until a packet gives them.
 */
public class SCClientElement {

    private Socket socket;
    private SCStatusEnum status;
    private String clientIP;
    private String clientMac;
    private String clientName;

    public SCClientElement(Socket socket) {
        this.socket = socket;
    }

    public Socket getSocket() {
        return socket;
    }

    public SCStatusEnum getStatus() {
        return status;
    }

    public void setStatus(SCStatusEnum status) {
        this.status = status;
    }

    public String getClientIP() {
        return clientIP;
    }

    public void setClientIP(String clientIP) {
        this.clientIP = clientIP;
    }

    public String getClientMac() {
        return clientMac;
    }

    public void setClientMac(String clientMac) {
        this.clientMac = clientMac;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }
}
