/*
 * Lets a grid chooser supply its adapter and handle clicks by position.
 */
package com.file.fileManage.callback;

import android.widget.BaseAdapter;

public interface GridChooseListener {

    void onItemClick(int position);

    BaseAdapter getAdapter();
}
