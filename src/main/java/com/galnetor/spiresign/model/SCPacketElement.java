/*
 * Groups a client element, a packet-info element and a key string into one packet object. Its
 * fields are package-private, so classes in this package can reach them without the accessors.
 */
package com.galnetor.spiresign.model;

public class SCPacketElement {
    SCClientElement client;
    SCPacketInfo info;
    String api_key;

    public SCClientElement getClient() {
        return client;
    }

    public void setClient(SCClientElement client) {
        this.client = client;
    }

    public SCPacketInfo getInfo() {
        return info;
    }

    public void setInfo(SCPacketInfo info) {
        this.info = info;
    }

    public String getApi_key() {
        return api_key;
    }

    public void setApi_key(String api_key) {
        this.api_key = api_key;
    }
}
