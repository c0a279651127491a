/*
 * FileOperateHelper calls onFileChanged only when some path changed, then onFinish.
 */
package com.file.fileManage.callback;

import java.util.List;

public interface FileOperationListener {

    void onFileChanged(List<String> paths);

    void onFinish();
}
