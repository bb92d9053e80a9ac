package com.galnetor.spiresign.model;

import com.galnetor.spiresign.constantFiles.CacheEnum;

/**
 * One row of the cache options list: a label, the media kind, and its checked and enabled state.
 */
public class CacheElement {

    private String name;
    private CacheEnum function;
    private boolean checked;
    private boolean enabled;

    public CacheElement(String _name, CacheEnum _function) {
        name = _name;
        function = _function;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
