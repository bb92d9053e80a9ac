package com.galnetor.spiresign.kiosk.model;

/**
 * One shop picture: its id, label, file name, URL and size, all as the server sends them.
 */
public class KSPicElement {

    private String picID;
    private String picName;
    private String picFileName;
    private String picURL;
    private String picSize;

    public void setPicID(String picID) {
        this.picID = picID;
    }

    public String getPicName() {
        return picName;
    }

    public void setPicName(String picName) {
        this.picName = picName;
    }

    public String getPicFileName() {
        return picFileName;
    }

    public void setPicFileName(String picFileName) {
        this.picFileName = picFileName;
    }

    public String getPicURL() {
        return picURL;
    }

    public void setPicURL(String picURL) {
        this.picURL = picURL;
    }

    public String getPicSize() {
        return picSize;
    }

    public void setPicSize(String picSize) {
        this.picSize = picSize;
    }
}
