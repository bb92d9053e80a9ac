package com.galnetor.spiresign.model;

/**
 * One row of an excel feed. Columns missing from the row stay "".
 */
public class XLElement {

    private String id = "";
    private String cityName = "";
    private String businessName = "";
    private String phoneNumber_1 = "";
    private String phoneNumber_2 = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getPhoneNumber_1() {
        return phoneNumber_1;
    }

    public void setPhoneNumber_1(String phoneNumber_1) {
        this.phoneNumber_1 = phoneNumber_1;
    }

    public String getPhoneNumber_2() {
        return phoneNumber_2;
    }

    public void setPhoneNumber_2(String phoneNumber_2) {
        this.phoneNumber_2 = phoneNumber_2;
    }
}
