/*
 * Carries one product detail record made of eleven String fields and two lists, one of coordinate
 * elements and one of address elements. Every accessor passes values straight through, with no
 * copying, parsing or null checks. Java serialization writes the whole object graph, including
 * both lists and each of their elements. The element classes must therefore also be serializable
 * for a write to succeed.
 */
package com.galnetor.spiresign.kiosk.model.productDetail;

import java.util.ArrayList;

public class ProductDetailElement implements java.io.Serializable {

    private String itemID;
    private String itemName;
    private String itemDetail;
    private String itemIcon;
    private String pID;
    private String pName;
    private String piconUrl;
    private String itemAddress;
    private String itemOffer;
    /**
     * The quantity is kept as text, so callers that need a number must parse it and handle a null
     * or non-numeric value themselves.
     */
    private String pQuantity;
    private String itembgUrl;
    /**
     * Unlike the private strings above, both lists have package access, so code in the same
     * package can replace them without the setters.
     */
    ArrayList<KSPDCoordinatesElement> KSPDCoordinatesElements;
    /**
     * This field has the same name as its element type, and Java resolves the name by context, so
     * the type argument still refers to the address class.
     */
    ArrayList<KSPDAddressElement> KSPDAddressElement;

    public String getpID() {
        return pID;
    }

    public void setpID(String pID) {
        this.pID = pID;
    }

    public String getpName() {
        return pName;
    }

    public void setpName(String pName) {
        this.pName = pName;
    }

    public String getPiconUrl() {
        return piconUrl;
    }

    public void setPiconUrl(String piconUrl) {
        this.piconUrl = piconUrl;
    }

    public String getpQuantity() {
        return pQuantity;
    }

    public void setpQuantity(String pQuantity) {
        this.pQuantity = pQuantity;
    }

    public String getItemID() {
        return itemID;
    }

    public void setItemID(String itemID) {
        this.itemID = itemID;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemDetail() {
        return itemDetail;
    }

    public void setItemDetail(String itemDetail) {
        this.itemDetail = itemDetail;
    }

    public String getItemIcon() {
        return itemIcon;
    }

    public void setItemIcon(String itemIcon) {
        this.itemIcon = itemIcon;
    }

    public String getItemOffer() {
        return itemOffer;
    }

    public void setItemOffer(String itemOffer) {
        this.itemOffer = itemOffer;
    }

    public String getItemAddress() {
        return itemAddress;
    }

    public void setItemAddress(String itemAddress) {
        this.itemAddress = itemAddress;
    }

    public String getItembgUrl() {
        return itembgUrl;
    }

    public void setItembgUrl(String itembgUrl) {
        this.itembgUrl = itembgUrl;
    }

    /**
     * The stored list itself is returned, so adding to or removing from it changes this record. It
     * stays null until the setter is called.
     */
    public ArrayList<KSPDCoordinatesElement> getKSPDCoordinatesElements() {
        return KSPDCoordinatesElements;
    }

    public void setKSPDCoordinatesElements(ArrayList<KSPDCoordinatesElement> KSPDCoordinatesElements) {
        this.KSPDCoordinatesElements = KSPDCoordinatesElements;
    }

    public ArrayList<KSPDAddressElement> getKSPDAddressElement() {
        return KSPDAddressElement;
    }

    public void setKSPDAddressElement(ArrayList<KSPDAddressElement> KSPDAddressElement) {
        this.KSPDAddressElement = KSPDAddressElement;
    }
}
