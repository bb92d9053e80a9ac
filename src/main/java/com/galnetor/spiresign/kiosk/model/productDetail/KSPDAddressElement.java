/*
 * Holds one contact record as nine independent String fields, with no validation, defaults or
 * links between them, so any field may be null until its setter runs. Implementing Serializable
 * lets Java serialization write these records as part of a ProductDetailElement, which keeps a
 * list of them.
 */
package com.galnetor.spiresign.kiosk.model.productDetail;

public class KSPDAddressElement implements java.io.Serializable {

    /**
     * These fields have package access, so classes in the same package can read or write them
     * directly without going through the accessors.
     */
    String addressAddress;
    String addressEmail;
    String addressFacebook;
    String addressID;
    String addressInstagram;
    String addressPhone;
    String addressPhone2;
    String addressTwitter;
    String addressWeb;

    /**
     * Each getter and setter returns or stores the value exactly as given, so an empty string and
     * null stay distinct.
     */
    public String getAddressPhone2() {
        return addressPhone2;
    }

    public void setAddressPhone2(String addressPhone2) {
        this.addressPhone2 = addressPhone2;
    }

    public String getAddressAddress() {
        return addressAddress;
    }

    public void setAddressAddress(String addressAddress) {
        this.addressAddress = addressAddress;
    }

    public String getAddressID() {
        return addressID;
    }

    public void setAddressID(String addressID) {
        this.addressID = addressID;
    }

    public String getAddressEmail() {
        return addressEmail;
    }

    public void setAddressEmail(String addressEmail) {
        this.addressEmail = addressEmail;
    }

    public String getAddressFacebook() {
        return addressFacebook;
    }

    public void setAddressFacebook(String addressFacebook) {
        this.addressFacebook = addressFacebook;
    }

    public String getAddressPhone() {
        return addressPhone;
    }

    public void setAddressPhone(String addressPhone) {
        this.addressPhone = addressPhone;
    }

    public String getAddressTwitter() {
        return addressTwitter;
    }

    public void setAddressTwitter(String addressTwitter) {
        this.addressTwitter = addressTwitter;
    }

    public String getAddressInstagram() {
        return addressInstagram;
    }

    public void setAddressInstagram(String addressInstagram) {
        this.addressInstagram = addressInstagram;
    }

    public String getAddressWeb() {
        return addressWeb;
    }

    public void setAddressWeb(String addressWeb) {
        this.addressWeb = addressWeb;
    }
}
