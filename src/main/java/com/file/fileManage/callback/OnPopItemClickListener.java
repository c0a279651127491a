/*
 * Reports a popup menu item click by the clicked item's id.
 */
package com.file.fileManage.callback;

public interface OnPopItemClickListener {

    void onItemClick(int id);
}
