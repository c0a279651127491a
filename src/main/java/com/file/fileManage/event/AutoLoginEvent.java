/*
 * Immutable result of an automatic login attempt, read through isSuccess.
 */
package com.file.fileManage.event;

public class AutoLoginEvent {

    private boolean success;

    public AutoLoginEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
