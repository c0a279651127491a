/*
 * Shows a flat list of files queued for compression and lets the user remove entries or add more,
 * keeping other screens in step through EventBus. Paths arrive in the launching intent or in a
 * sticky event, and each one is listed by onRefreshFileList. That method adds a directory's
 * children, or the path itself, and skips anything in deleteList. delete removes entries, records
 * them in deleteList and posts a delete event, closing the screen once nothing is left. New paths
 * come back through onActivityResult or through the static checks array, which onRestart merges
 * into checkPaths and CompressSettingActivity.srcFiles.
 */
package com.file.fileManage.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.file.fileManage.adapter.FileAdapter;
import com.file.fileManage.base.BaseActivity;
import com.file.fileManage.callback.OnMenuClickedListener;
import com.file.fileManage.fileHelper.FileInfo;
import com.file.fileManage.fileHelper.FileInfoSection;
import com.file.fileManage.fileHelper.FileUtil;
import com.file.fileManage.fileHelper.FileViewInteractionHub;
import com.file.fileManage.fileHelper.PathScrollPositionItem;
import com.file.fileManage.utils.CompressMessageEvent;
import com.file.fileManage.weight.SimpleToolbar;
import com.yingyongduoduo.ad.ADControl;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.zdevs.add.R;

public class WaitCompressActivity extends BaseActivity implements OnMenuClickedListener {
    public static final int REQUEST_CODE = 101;
    /**
     * Static hand-off of paths picked on another screen. onRestart merges it whenever it is
     * non-null, and onDestroy resets it to null.
     */
    public static String[] checks;
    private RecyclerView rv;
    private ArrayList<FileInfoSection> fileList = new ArrayList<>(0);
    private FileViewInteractionHub fileViewInteractionHub;
    private FileAdapter mAdapter;
    private SimpleToolbar toolBar;

    private List<String> checkPaths;
    /**
     * Paths the user has removed. It starts from the "excludeList" extra and grows in delete, and
     * onRefreshFileList never lists a path found here.
     */
    private ArrayList<String> deleteList;

    /**
     * Stack of folder paths with the first visible row of each, used by computeScrollPosition to
     * return to the earlier spot when leaving a sub folder.
     */
    private ArrayList<PathScrollPositionItem> mScrollPositionList = new ArrayList<>(0);
    private String mPreviousPath;

    @Override
    public int getLayoutID() {
        return R.layout.activity_wait_compress;
    }

    @Override
    public View getViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void notifyPathChanged(String path) {

    }

    @Override
    public void init() {
        adControl = new ADControl();
        Intent intent = getIntent();
        checkPaths = intent.getStringArrayListExtra("checkPath");
        deleteList = intent.getStringArrayListExtra("excludeList");
        toolBar = findViewById(R.id.toolBar);
        toolBar.setMainTitle("待压缩的文件");
        toolBar.setBackClickListener(this);
        toolBar.setIv_add(this);
        toolBar.setMenuLeft(0, this);

        rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new FileAdapter(fileList);
        rv.setAdapter(mAdapter);
        mAdapter.bindToRecyclerView(rv);
        mAdapter.setHideDirView(true);

        fileViewInteractionHub = new FileViewInteractionHub(this, this);
        fileViewInteractionHub.setAdapter(mAdapter);

        // Registering at the end of init lets a sticky event posted before this screen opened be
        // delivered straight away.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void processTransactionDataMessageEvent(CompressMessageEvent.WaitTransactionDataMessageEvent event) {
        // Removing the sticky event first stops it from being delivered again. Its data replaces
        // checkPaths, and each path is listed without clearing, so entries are added to whatever
        // is already shown.
        EventBus.getDefault().removeStickyEvent(event);
        checkPaths = (List<String>) event.data;
        for (String path : checkPaths) {
            onRefreshFileList(path, false);
        }
    }

    /**
     * Returns false only when path does not exist. A directory contributes its filtered children,
     * while a plain file has no listing and is added itself. For example, with deleteList holding
     * /a/x.txt, listing /a with children x.txt and y.txt adds only y.txt.
     */
    public boolean onRefreshFileList(String path, boolean clear) {
        boolean result = true;
        ArrayList<FileInfo> fileInfoList = new ArrayList<>();
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        // Worked out before the list changes, so the previous path's visible row can still be
        // read.
        int pos = computeScrollPosition(path);
        if (clear) {
            fileList.clear();
        }
        File[] files = file.listFiles();
        if (files != null) {
            for (File lFile : files) {
                String fileAbsolutePath = lFile.getAbsolutePath();
                if (FileUtil.isNormalFile(fileAbsolutePath)
                        && FileUtil.shouldShowFile(fileAbsolutePath)) {
                    FileInfo lFileInfo = FileUtil.GetFileInfo(lFile, true, false);
                    if (lFileInfo != null) {
                        fileInfoList.add(lFileInfo);
                    }
                }
            }
        } else {
            fileInfoList.add(FileUtil.GetFileInfo(path));
        }
        for (FileInfo fileInfo : fileInfoList) {
            if (deleteList != null && !deleteList.isEmpty()) {
                int i;
                // Linear search: i reaches deleteList.size() only when no entry matched, and only
                // then is the file kept.
                for (i = 0; i < deleteList.size(); i++) {
                    if (fileInfo.getFilePath().equals(deleteList.get(i))) {
                        break;
                    }
                }
                if (i == deleteList.size()) {
                    fileList.add(new FileInfoSection(fileInfo));
                }
            } else {
                fileList.add(new FileInfoSection(fileInfo));
            }
        }
        // The whole list is handed over each time and then scrolled to the chosen row. The empty
        // layout is set only when nothing is listed.
        mAdapter.replaceData(fileList);
        ((LinearLayoutManager) rv.getLayoutManager()).scrollToPositionWithOffset(pos, 0);
        if (fileList.size() == 0) {
            mAdapter.setEmptyView(R.layout.no_file);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.imgTitleMenuLeft:
                mAdapter.setEdit(true);
                fileViewInteractionHub.setEditStatus(true);
                break;
            case R.id.iv_add:
                ClassifyActivity.gotoClassify(this, "add");
                ClassifyActivity.addType = ClassifyActivity.COMPRESS_TYPE;
                break;
            default:
                break;
        }
    }

    /**
     * For each given path, the first matching entry is removed and its path is appended to
     * deleteList; paths not in the list are ignored. The posted event carries the whole
     * deleteList, and isClear is set only when the list became empty, in which case the screen
     * closes instead of redrawing.
     */
    public void delete(String[] path) {
        if (deleteList == null) {
            deleteList = new ArrayList<>();
        }
        for (int i = 0; i < path.length; i++) {
            for (int j = 0; j < fileList.size(); j++) {
                FileInfo fileInfo = fileList.get(j).t;
                if (fileInfo.getFilePath().equals(path[i])) {
                    fileList.remove(j);
                    deleteList.add(fileInfo.getFilePath());
                    break;
                }
            }
        }
        CompressMessageEvent.DeleteWaitCompressFileMessageEvent event = new CompressMessageEvent.DeleteWaitCompressFileMessageEvent();
        event.deleteList = deleteList;
        if (fileList.isEmpty()) {
            event.isClear = true;
            EventBus.getDefault().post(event);
            finish();
        } else {
            EventBus.getDefault().post(event);
            mAdapter.replaceData(fileList);
            ((LinearLayoutManager) rv.getLayoutManager()).scrollToPositionWithOffset(0, 0);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // checks is merged with checkPaths through a HashSet so no path repeats, and the same set
        // replaces CompressSettingActivity.srcFiles before the list is rebuilt from scratch. For
        // example, checks {a,b} with checkPaths {b,c} gives three paths, in HashSet order.
        if (checks != null) {
            Set<String> adds = new HashSet<>();
            adds.addAll(Arrays.asList(checks));
            adds.addAll(checkPaths);
            checkPaths.clear();
            checkPaths.addAll(adds);
            CompressSettingActivity.srcFiles.clear();
            CompressSettingActivity.srcFiles.addAll(adds);
            fileList.clear();
            for (String path : checkPaths) {
                onRefreshFileList(path, false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        checks = null;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, and every request code is treated the same. The "addScr"
        // paths are appended to checkPaths and listed on top of the current entries.
        if (resultCode == Activity.RESULT_OK) {
            String[] addSrc = data.getStringArrayExtra("addScr");
            checkPaths.addAll(Arrays.asList(addSrc));
            for (String path : Arrays.asList(addSrc)) {
                onRefreshFileList(path, false);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        adControl.addAd(findViewById(R.id.adLinearLayout), this);
    }

    /**
     * Returns the row to scroll to for path. The first call only records path and returns 0. Going
     * deeper pushes or updates the previous path's visible row and returns 0. Otherwise it counts
     * the leading stack entries that prefix path, returns the row saved in the last of them, and
     * pops that entry and all after it. For example, with stack [/s 3, /s/a 7] and path /s/a/c, i
     * is 2, the method returns 7, and the stack becomes [/s 3].
     */
    private int computeScrollPosition(String path) {
        int pos = 0;
        if (mPreviousPath == null) {
            // This is the initial starting directory
            mPreviousPath = path;
            return pos;
        }
        LinearLayoutManager layoutManager = ((LinearLayoutManager) rv.getLayoutManager());
        if (path.startsWith(mPreviousPath)) {
            // Going into a sub folder - record current scroll pos of the current
            // directory
            int firstVisible = layoutManager.findFirstVisibleItemPosition();
            if (mScrollPositionList.size() != 0 &&
                    mPreviousPath.equals(mScrollPositionList.get(mScrollPositionList.size() - 1).getPath())) {
                // Already have the path from last time, update its position
                mScrollPositionList.get(mScrollPositionList.size() - 1).setPos(firstVisible);
            } else {
                mScrollPositionList.add(new PathScrollPositionItem(mPreviousPath, firstVisible));
            }
        } else {
            // Not going into a sub folder
            int i = 0;
            while (i < mScrollPositionList.size() && path.startsWith(mScrollPositionList.get(i).getPath()))
                i++;

            // Going to a new path -- must clean up the passed by scroll list
            if (i > 0) {
                // Get the last item in the matching part of the list to figure
                // out what scroll
                // position to pass back
                pos = mScrollPositionList.get(i - 1).getPos();
            }
            for (int j = mScrollPositionList.size() - 1; j >= (i - 1) && j >= 0; j--) {
                // i-1 is still a prefix, but non-matching portions must be
                // cleaned and popped off
                mScrollPositionList.remove(j);
            }
        }
        mPreviousPath = path;
        return pos;
    }
}
