/*
 * Carries one location path, set in the constructor and read back unchanged.
 */
package com.file.fileManage.event;

public class UnzipEvent {

    private String locationPath;

    public UnzipEvent(String locationPath) {
        this.locationPath = locationPath;
    }

    public String getLocationPath() {
        return locationPath;
    }
}
