/*
 * Register or login result; msg stays null unless assigned after construction.
 */
package com.file.fileManage.event;

public class RegisterLoginEvent {

    public boolean success;

    public String msg;

    public RegisterLoginEvent(boolean success) {
        this.success = success;
    }
}
