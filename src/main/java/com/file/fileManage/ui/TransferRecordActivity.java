/*
 * Lists the files recorded as Wi-Fi transfers and lets the user select and operate on them. init
 * reads every TransferFileBean of type "wifi" through LitePal and passes each stored path to
 * onRefreshFileList. That method appends the path's entries, or the file itself, to the shared
 * fileList that CateSectionAdapter shows. FileViewInteractionHub is attached to the same adapter
 * and RecyclerView to handle file operations, and the toolbar's left menu and cancel button switch
 * both of them in and out of edit mode together. computeScrollPosition keeps a stack of scroll
 * positions per path, which onRefreshFileList uses to restore the list offset.
 */
package com.file.fileManage.ui;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.file.fileManage.adapter.CateSectionAdapter;
import com.file.fileManage.base.BaseActivity;
import com.file.fileManage.callback.OnMenuClickedListener;
import com.file.fileManage.dao.TransferFileBean;
import com.file.fileManage.fileHelper.FileInfo;
import com.file.fileManage.fileHelper.FileInfoSection;
import com.file.fileManage.fileHelper.FileUtil;
import com.file.fileManage.fileHelper.FileViewInteractionHub;
import com.file.fileManage.fileHelper.PathScrollPositionItem;
import com.file.fileManage.weight.SimpleToolbar;
import com.yingyongduoduo.ad.ADControl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

import ru.zdevs.add.R;

public class TransferRecordActivity extends BaseActivity implements OnMenuClickedListener {

    private RecyclerView rv;
    /**
     * Backs the adapter. Calls with isBaseList false add to this list without clearing it, so
     * entries from several stored paths build up here.
     */
    private ArrayList<FileInfoSection> fileList = new ArrayList<>(0);
    /**
     * Stack of ancestor paths, newest last, each with its saved first visible row.
     * computeScrollPosition pushes an entry when moving into a path and pops entries when moving
     * back out.
     */
    private ArrayList<PathScrollPositionItem> mScrollPositionList = new ArrayList<>(0);
    private FileViewInteractionHub fileViewInteractionHub;
    private CateSectionAdapter mAdapter;
    private SimpleToolbar toolBar;
    public static final int REQUEST_CODE = 101;
    /**
     * Holds the path passed to the previous computeScrollPosition call; it stays null until the
     * first call.
     */
    private String mPreviousPath;

    @Override
    public void init() {
        adControl = new ADControl();
        toolBar = findViewById(R.id.toolBar);
        toolBar.setMainTitle("文件管理");
        toolBar.setBackClickListener(this);
        toolBar = findViewById(R.id.toolBar);
        // onClick handles this left menu button under imgTitleMenuLeft and enters edit mode.
        toolBar.setMenuLeft(0, this);
        rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new CateSectionAdapter(fileList);
        rv.setAdapter(mAdapter);
        mAdapter.bindToRecyclerView(rv);
        mAdapter.setEmptyView(R.layout.no_file);
        // Each record is loaded in turn with isBaseList false, so all records end up in one list.
        // A record whose path no longer exists makes onRefreshFileList return false and adds
        // nothing.
        List<TransferFileBean> fileBeans = LitePal.where("type=?", "wifi").find(TransferFileBean.class);
        for (TransferFileBean fileBean : fileBeans) {
            onRefreshFileList(fileBean.getFilePath(), false);
        }
        // The hub is created after the initial list is built and receives the same adapter and
        // RecyclerView, so its operations act on the rows shown.
        fileViewInteractionHub = new FileViewInteractionHub(this, this);
        fileViewInteractionHub.setAdapter(mAdapter);//管理文件操作
        mAdapter.setFileOperate(true);
        fileViewInteractionHub.setRV(rv);
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_transfer_record;
    }

    /**
     * Returns false and leaves the list untouched when the path does not exist. For a directory,
     * each child that passes isNormalFile and shouldShowFile becomes a FileInfo. When listFiles
     * returns null, as it does for a plain file, the path itself is added as one entry. The
     * adapter is then refreshed and scrolled to the computed row.
     */
    public boolean onRefreshFileList(String path, boolean isBaseList) {
        ArrayList<FileInfo> fileInfos = new ArrayList<>();
        File f = new File(path);
        if (!f.exists()) {
            return false;
        }
        // Computed before the list changes, because it reads the first visible row of the list as
        // it is now.
        final int scrollPos = computeScrollPosition(path);

        if (isBaseList) {
            fileList.clear();
        }
        final File[] files = f.listFiles();
        if (files != null) {
            for (File currentFile : files) {
                String absolutePath = currentFile.getAbsolutePath();
                if (FileUtil.isNormalFile(absolutePath)
                        && FileUtil.shouldShowFile(absolutePath)) {
                    FileInfo lFileInfo = FileUtil.GetFileInfo(currentFile, true, false);
                    if (lFileInfo != null) {
                        fileInfos.add(lFileInfo);
                    }
                }
            }
        } else {
            fileInfos.add(FileUtil.GetFileInfo(path));
        }
        for (FileInfo fileInfo : fileInfos) {
            FileInfoSection fileInfoSection = new FileInfoSection(fileInfo);
            // Skips any section that fileList.contains reports as already present, as judged by
            // FileInfoSection equality.
            if (!fileList.contains(fileInfoSection)) {
                fileList.add(fileInfoSection);
            }
        }
        mAdapter.replaceData(fileList);
        LinearLayoutManager mLinearLayoutManager = (LinearLayoutManager) rv.getLayoutManager();
        // Puts the restored row at the top of the view; the value is 0 on the first call and when
        // moving into a deeper path.
        mLinearLayoutManager.scrollToPositionWithOffset(scrollPos, 0);
        if (fileList.size() == 0) {
            mAdapter.setEmptyView(R.layout.no_file);
        }
        return true;
    }

    @Override
    public void notifyPathChanged(String newPath) {

    }


    @Override
    protected void onResume() {
        super.onResume();
        adControl.addAd((LinearLayout) findViewById(R.id.adLinearLayout), this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.imgTitleMenuLeft:
                // The adapter and the hub switch edit mode together; the tv_cancel case reverses
                // both and brings back the menu button.
                mAdapter.setEdit(true);
                fileViewInteractionHub.setEditStatus(true);
                toolBar.showCancelHideEdit(this);
                break;
            case R.id.tv_cancel:
                mAdapter.setEdit(false);
                fileViewInteractionHub.setEditStatus(false);
                toolBar.setMenuLeft(0, this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private int computeScrollPosition(String path) {
        int pos = 0;
        // The first call only records the path and returns 0.
        if (mPreviousPath == null) {
            mPreviousPath = path;
        } else if (path.startsWith(mPreviousPath)) {
            LinearLayoutManager mLinearLayoutManager = (LinearLayoutManager) rv.getLayoutManager();
            int currentFirstVisPos = mLinearLayoutManager.findFirstVisibleItemPosition();
            if (mScrollPositionList.size() != 0 && mPreviousPath.equals(mScrollPositionList.get(mScrollPositionList.size() - 1).getPath())) {
                pos = currentFirstVisPos;
                mScrollPositionList.get(mScrollPositionList.size() - 1).setPos(pos);
            } else {
                mScrollPositionList.add(new PathScrollPositionItem(mPreviousPath, currentFirstVisPos));
                pos = 0;
            }
            mPreviousPath = path;
        } else {
            // The path moved up or aside. The loop walks the stack from the bottom while the path
            // still starts with each stored path, and i ends at the first entry that is not a
            // prefix.
            int i = 0;
            for (; i < mScrollPositionList.size(); i++) {
                PathScrollPositionItem item = mScrollPositionList.get(i);
                if (!path.startsWith(item.getPath())) {
                    break;
                }
            }
            // Suppose the stack holds /a at row 5, the previous path is /a/b, and the new path is
            // /a. Since /a starts with /a, i becomes 1 and pos becomes 5. The loop below removes
            // index 0, leaving the stack empty and mPreviousPath set to /a. When i is 0, pos stays
            // 0.
            if (i > 0) {
                pos = mScrollPositionList.get(i - 1).getPos();
            }
            // drop the entries from the last matching ancestor onward
            for (int index = mScrollPositionList.size() - 1; index >= i - 1 && index >= 0; index--) {
                mScrollPositionList.remove(index);
            }
            mPreviousPath = path;
        }
        return pos;
    }

    @Override
    public View getViewById(int id) {
        return findViewById(id);
    }

}
