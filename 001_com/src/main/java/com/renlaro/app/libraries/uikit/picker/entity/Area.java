package com.renlaro.app.libraries.uikit.picker.entity;

/**
 * One place of the area list (province, city or county): its id and its name.
 */
public abstract class Area {
    private String areaId;
    private String areaName;

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public int getAreaIdInt() {
        try {
            return Integer.parseInt(areaId);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getName() {
        return areaName;
    }

    @Override
    public String toString() {
        return areaName;
    }
}
