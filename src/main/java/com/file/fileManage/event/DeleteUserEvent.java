/*
 * Immutable outcome of a user deletion: a success flag and a message string.
 */
package com.file.fileManage.event;

public class DeleteUserEvent {

    private boolean success;
    private String msg;

    public DeleteUserEvent(boolean success, String msg) {
        this.success = success;
        this.msg = msg;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }
}
