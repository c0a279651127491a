/*
 * Subclasses call initFolderView from init, set rootPath and then call notifyPathChanged. That
 * order matters because notifyPathChanged uses tvPath and mAdapter, which initFolderView creates.
 * notifyPathChanged rebuilds fileList from the file system and pushes it into the adapter, which
 * the hub shares along with the RecyclerView. setEdit keeps the adapter, the hub and the toolbar
 * in the same edit state.
 */
package com.file.fileManage.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.file.fileManage.adapter.FileAdapter;
import com.file.fileManage.base.BaseActivity;
import com.file.fileManage.callback.OnMenuClickedListener;
import com.file.fileManage.fileHelper.FileInfo;
import com.file.fileManage.fileHelper.FileInfoSection;
import com.file.fileManage.fileHelper.FileSortHelper;
import com.file.fileManage.fileHelper.FileUtil;
import com.file.fileManage.fileHelper.FileViewInteractionHub;
import com.file.fileManage.weight.SimpleToolbar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import ru.zdevs.add.R;

/**
 * Common part of the hub hosts that browse one folder tree (PastFileViewActivity,
 * ChoosePathActivity, AddCompressFileActivity, PreviewFileActivity): the layout with the hub's
 * views, a FileAdapter over the current folder, the edit toggle in the toolbar, and back going up
 * one level until rootPath.
 */
public abstract class HubFolderActivity extends BaseActivity implements OnMenuClickedListener {

    protected SimpleToolbar toolBar;
    protected TextView tvPath;
    protected TextView btnOk;
    protected RecyclerView rv;
    protected FileAdapter mAdapter;
    /**
     * Shared with FileAdapter: the same list goes to the adapter and to replaceData, so it is
     * cleared and refilled in place.
     */
    protected ArrayList<FileInfoSection> fileList = new ArrayList<>(0);
    protected FileViewInteractionHub fileViewInteractionHub;
    /**
     * Set by each subclass before its first listing; the back key stops going up once currentPath
     * equals it.
     */
    protected String rootPath;
    /**
     * null until the first notifyPathChanged.
     */
    protected String currentPath;

    @Override
    public int getLayoutID() {
        return R.layout.activity_hub_folder;
    }

    protected void initFolderView(String title, boolean canEdit) {
        toolBar = findViewById(R.id.toolBar);
        toolBar.setMainTitle(title);
        toolBar.setBackClickListener(this);
        if (canEdit) {
            // Only editable screens get the left menu icon, whose click turns edit mode on.
            toolBar.setMenuLeft(0, this);
        }
        tvPath = findViewById(R.id.tv_path);
        btnOk = findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(this);
        rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(mAdapter = new FileAdapter(fileList));
        mAdapter.bindToRecyclerView(rv);
        // This activity is passed as both the context and the listener; the hub finds views
        // through getViewById.
        fileViewInteractionHub = new FileViewInteractionHub(this, this);
        fileViewInteractionHub.setAdapter(mAdapter);
        fileViewInteractionHub.setRV(rv);
    }

    /**
     * Which entries of a folder are listed; all normal files by default.
     */
    protected boolean accept(File file) {
        // Subclasses narrow this; ChoosePathActivity lists folders only.
        return true;
    }

    @Override
    public View getViewById(int id) {
        return findViewById(id);
    }

    /**
     * Lists path (folders first, by name). The hub calls it when a folder row is tapped.
     */
    @Override
    public void notifyPathChanged(String path) {
        currentPath = path;
        tvPath.setText(path);
        fileList.clear();
        ArrayList<FileInfo> infos = new ArrayList<>();
        // listFiles returns null for a path that is not a readable folder; that case lists nothing
        // and shows no_file.
        File[] files = new File(path).listFiles();
        if (files != null) {
            for (File f : files) {
                // An entry must pass the subclass filter and both FileUtil checks, and entries
                // whose FileInfo comes back null are dropped.
                if (accept(f) && FileUtil.isNormalFile(f.getPath()) && FileUtil.shouldShowFile(f.getPath())) {
                    FileInfo info = FileUtil.GetFileInfo(f, false);
                    if (info != null) {
                        infos.add(info);
                    }
                }
            }
        }
        Collections.sort(infos, new FileSortHelper().getComparator());
        for (FileInfo info : infos) {
            fileList.add(new FileInfoSection(info));
        }
        mAdapter.replaceData(fileList);
        // The empty view is set only when nothing is listed.
        if (fileList.isEmpty()) {
            mAdapter.setEmptyView(R.layout.no_file);
        }
    }

    /**
     * Adapter, hub and toolbar are switched together; the toolbar swaps the edit icon for a cancel
     * button and back again.
     */
    protected void setEdit(boolean edit) {
        mAdapter.setEdit(edit);
        fileViewInteractionHub.setEditStatus(edit);
        if (edit) {
            toolBar.showCancelHideEdit(this);
        } else {
            toolBar.setMenuLeft(0, this);
        }
    }

    @Override
    public void onClick(View v) {
        // The base class sees the click first. The toolbar back button closes the screen at once,
        // unlike the hardware back key, which first goes up a folder.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.imgTitleMenuLeft:
                setEdit(true);
                break;
            case R.id.tv_cancel:
                setEdit(false);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves edit mode first, then goes up one folder, and closes the screen at rootPath.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fileViewInteractionHub.isEdit()) {
                setEdit(false);
                return true;
            }
            // Example with rootPath /sdcard: from /sdcard/DCIM/Camera, back lists /sdcard/DCIM and
            // then /sdcard, and the next back falls through to the default, which closes the
            // screen. The match is an exact string comparison.
            if (currentPath != null && !currentPath.equals(rootPath)) {
                notifyPathChanged(new File(currentPath).getParent());
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
