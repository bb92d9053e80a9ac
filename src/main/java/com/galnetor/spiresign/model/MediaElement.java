package com.galnetor.spiresign.model;

import com.galnetor.spiresign.constantFiles.MediaTypeEnum;

/**
 * One media item of a panel. Duration (seconds) and size (bytes) arrive as JSON text and are kept
 * as numbers; the percentage is the download progress text, null until a download reports.
 */
public class MediaElement {

    private String name;
    private String displayName;
    private String url;
    private MediaTypeEnum type;
    private boolean cached;
    private int duration;
    private long size;
    private String id = "";
    private String percentage;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public MediaTypeEnum getType() {
        return type;
    }

    public void setType(MediaTypeEnum type) {
        this.type = type;
    }

    public boolean isCached() {
        return cached;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = Integer.parseInt(duration);
    }

    public long getSize() {
        return size;
    }

    /**
     * A null or empty size leaves 0.
     */
    public void setSize(String size) {
        if (size == null || size.equals("")) {
            this.size = 0;
            return;
        }
        this.size = Long.parseLong(size);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPercentage() {
        return percentage;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }
}
