/*
 * Lets the user browse storage from the SD directory and confirm the folder shown, for files or a
 * choice handed over by a sticky event. The event arrives when init registers, and sets the
 * operation and the button text. The OK click then acts on the folder currently shown.
 */
package com.file.fileManage.ui;

import android.app.Activity;
import android.view.View;

import com.file.fileManage.event.CheckFilesEvent;
import com.file.fileManage.fileHelper.FileInfo;
import com.file.fileManage.fileHelper.FileUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.zdevs.add.R;

/**
 * Folder browser for the target of the sticky CheckFilesEvent: type 1 moves and type 2 copies the
 * event's files into the folder shown (then RESULT_OK), type 3 hands the folder to
 * CompressSettingActivity.destpath.
 */
public class PastFileViewActivity extends HubFolderActivity {

    private int type;
    private List<FileInfo> files;

    @Override
    public void init() {
        initFolderView("选择目标文件夹", false);
        btnOk.setVisibility(View.VISIBLE);
        rootPath = FileUtil.getSdDirectory();
        notifyPathChanged(rootPath);
        // Registering comes last because the sticky event is delivered on registration and sets
        // btnOk's text, so the button must already be set up.
        EventBus.getDefault().register(this);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onCheckFilesEvent(CheckFilesEvent event) {
        // Removed at once so that a later registration does not receive the same file selection
        // again.
        EventBus.getDefault().removeStickyEvent(event);
        type = event.getType();
        files = event.getFiles();
        btnOk.setText(type == 1 ? "移动到此处" : type == 2 ? "复制到此处" : "选择此文件夹");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() != R.id.btn_ok) {
            return;
        }
        // If no event was received, type stays 0 and the OK click does nothing beyond
        // super.onClick.
        if (type == 3) {
            CompressSettingActivity.destpath = currentPath;
            finish();
        } else if (type == 1 || type == 2) {
            boolean ok = type == 1 ? fileViewInteractionHub.fileOperateHelper.Move(files, currentPath)
                    : fileViewInteractionHub.fileOperateHelper.Copy(files, currentPath);
            showToast(ok ? (type == 1 ? "移动成功" : "复制成功") : (type == 1 ? "移动失败" : "复制失败"));
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
