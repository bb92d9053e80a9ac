/*
 * Holds update details: an auto-update flag, the latest version as text, a URL and a change-log
 * list of strings.
 */
package com.galnetor.spiresign.model;

import java.util.ArrayList;

public class UpdateInfoElement {

    private boolean autoupdate;
    private String latestversion;
    private String url;
    /**
     * The setter keeps the caller's own list reference, so later changes to that list show through
     * the getter.
     */
    private ArrayList<String> arrayListChangeLog;

    public ArrayList<String> getArrayListChangeLog() {
        return arrayListChangeLog;
    }

    public void setArrayListChangeLog(ArrayList<String> arrayListChangeLog) {
        this.arrayListChangeLog = arrayListChangeLog;
    }

    public boolean isAutoupdate() {
        return autoupdate;
    }

    public void setAutoupdate(boolean autoupdate) {
        this.autoupdate = autoupdate;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Parses the stored text into a boxed Double on each call, e.g. "3.0" gives 3.0. Null text
     * throws NullPointerException and non-numeric text throws NumberFormatException.
     */
    public Double getLatestversion() {
        return Double.parseDouble(latestversion);
    }

    public void setLatestversion(String latestversion) {
        this.latestversion = latestversion;
    }
}
