/*
 * Plain holder of one saved network's values; every field starts empty (zero or null) until a
 * setter fills it, and nothing here checks or changes them.
 */
package com.galnetor.spiresign.wifiScan;

/**
 * A saved network: its row id, SSID and password.
 */
public class WifiElement {

    private int priorityId;
    private String name;
    private String password;

    public void setPriorityId(int priorityId) {
        this.priorityId = priorityId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
