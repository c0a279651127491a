package com.file.fileManage.ui;

import com.file.fileManage.fileHelper.FileUtil;

import java.io.File;

/**
 * Folder picker: in edit mode one folder is ticked, and the hub's confirm hands it to the screen
 * named by type ("compress" or "uncompress").
 */
public class ChoosePathActivity extends HubFolderActivity {

    public static String type = "";

    @Override
    public void init() {
        initFolderView("选择路径", true);
        rootPath = FileUtil.getSdDirectory();
        notifyPathChanged(rootPath);
    }

    @Override
    protected boolean accept(File file) {
        return file.isDirectory();
    }
}
