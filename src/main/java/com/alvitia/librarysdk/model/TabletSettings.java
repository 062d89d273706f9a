package com.alvitia.librarysdk.model;

import java.util.List;

/**
 * Plain holder with no checks in the setters. Every field starts at null or 0 except tabletName.
 */
public class TabletSettings {
    /**
     * The lists are kept by reference, so the getters return the same list and changes made
     * through them alter this object.
     */
    private List<String> items;
    private List<String> names;
    private int status;
    private int mode;
    private int type;
    private String label;
    /**
     * Same string as AppConstants.KEY_TABLET_NAME; change both together.
     */
    private String tabletName = "settlement_tablet";
    private String deviceCode;
    private int level;

    public List<String> getItems() {
        return items;
    }

    public void setItems(List<String> items) {
        this.items = items;
    }

    public List<String> getNames() {
        return names;
    }

    public void setNames(List<String> names) {
        this.names = names;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getTabletName() {
        return tabletName;
    }

    public void setTabletName(String tabletName) {
        this.tabletName = tabletName;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
