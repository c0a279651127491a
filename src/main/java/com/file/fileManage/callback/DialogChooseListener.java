/*
 * Callback for a dialog with a preview choice and one other choice.
 */
package com.file.fileManage.callback;

public interface DialogChooseListener {

    void onPreviewClick();

    void onOtherClick();
}
