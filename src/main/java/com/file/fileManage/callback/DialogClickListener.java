/*
 * Callback for a confirm or cancel dialog; confirm passes the entered text.
 */
package com.file.fileManage.callback;

public interface DialogClickListener {

    void onConfirmClicked(String content);

    void onCancelClicked();
}
