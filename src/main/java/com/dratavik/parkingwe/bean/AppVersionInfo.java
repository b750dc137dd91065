/*
 * Plain holder of an app release: version, file, description and an integer updateType, each read
 * and written through its own accessor with no checks.
 */
package com.dratavik.parkingwe.bean;

public class AppVersionInfo {
    private String version;
    private String file;
    private String description;
    /**
     * Integer kind of update; this class neither defines nor checks its values.
     */
    private int updateType;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getUpdateType() {
        return updateType;
    }

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }
}
