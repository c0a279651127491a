/*
 * Lets a menu find views by id and report a new path.
 */
package com.file.fileManage.callback;

import android.view.View;

public interface OnMenuClickedListener {

    View getViewById(int id);

    void notifyPathChanged(String path);
}
