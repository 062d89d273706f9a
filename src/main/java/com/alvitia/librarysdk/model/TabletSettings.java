/*
 * Gathers a tablet's settings: image paths and URLs, total, tray and deviation weights, device
 * serial and type, group UUID, and recgUseType. Values go in through setters and come back
 * unchanged through getters, and no field depends on another.
 */
package com.alvitia.librarysdk.model;

import java.util.List;

/**
 * Plain holder with no checks in the setters. Every field starts at null or 0 except deviceType.
 */
public class TabletSettings {
    /**
     * The setter stores the caller's list reference and the getter returns that same list. Changes
     * made by whoever holds it therefore show up here too.
     */
    private List<String> imagePaths;
    private List<String> imageUrls;
    private int totalWeight;
    private int trayWeight;
    private int deviationWeight;
    private String deviceSerial;
    /**
     * Must equal AppConstants.KEY_TABLET_NAME. setDeviceType can still replace it with any value,
     * including null.
     */
    private String deviceType = "settlement_tablet";
    private String groupUuid;
    /**
     * Starts at 0 like the weight fields when never set.
     */
    private int recgUseType;

    public List<String> getImagePaths() {
        return imagePaths;
    }

    public void setImagePaths(List<String> imagePaths) {
        this.imagePaths = imagePaths;
    }

    public List<String> getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public int getTotalWeight() {
        return totalWeight;
    }

    public void setTotalWeight(int totalWeight) {
        this.totalWeight = totalWeight;
    }

    public int getTrayWeight() {
        return trayWeight;
    }

    public void setTrayWeight(int trayWeight) {
        this.trayWeight = trayWeight;
    }

    public int getDeviationWeight() {
        return deviationWeight;
    }

    public void setDeviationWeight(int deviationWeight) {
        this.deviationWeight = deviationWeight;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getGroupUuid() {
        return groupUuid;
    }

    public void setGroupUuid(String groupUuid) {
        this.groupUuid = groupUuid;
    }

    public int getRecgUseType() {
        return recgUseType;
    }

    public void setRecgUseType(int recgUseType) {
        this.recgUseType = recgUseType;
    }
}
