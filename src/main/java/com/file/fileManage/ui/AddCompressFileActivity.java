package com.file.fileManage.ui;

import com.file.fileManage.fileHelper.FileUtil;

/**
 * Picks more files for the compress list; the hub's confirm returns their paths as "addScr".
 */
public class AddCompressFileActivity extends HubFolderActivity {

    @Override
    public void init() {
        initFolderView("添加文件", true);
        rootPath = FileUtil.getSdDirectory();
        notifyPathChanged(rootPath);
    }
}
