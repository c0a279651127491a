/*
 * Lists the folders and files under the storage root returned by FileUtil.getSdDirectory, with a
 * horizontal breadcrumb row above the list. Each folder change goes through onRefreshFileList,
 * which reads, filters and sorts the entries, refills the shared fileList and restores a saved
 * scroll row from the stack that computeScrollPosition keeps. The breadcrumb list pathBeans is
 * updated alongside currentPath when the user opens a folder through the hub, taps a crumb,
 * presses Back or jumps to the root. The static flag isBackFinish is set by gotoFileVIewBackFinish
 * before launch and cleared in onDestroy. While it is set, the list is sorted by date and Back
 * opens MainActivity.
 */
package com.file.fileManage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.file.fileManage.adapter.FileAdapter;
import com.file.fileManage.adapter.PathAdapter;
import com.file.fileManage.base.BaseActivity;
import com.file.fileManage.callback.DialogClickListener;
import com.file.fileManage.callback.OnMenuClickedListener;
import com.file.fileManage.event.RefreshFileViewEvent;
import com.file.fileManage.fileHelper.FileInfo;
import com.file.fileManage.fileHelper.FileInfoSection;
import com.file.fileManage.fileHelper.FileSortHelper;
import com.file.fileManage.fileHelper.FileUtil;
import com.file.fileManage.fileHelper.FileViewInteractionHub;
import com.file.fileManage.fileHelper.PathBean;
import com.file.fileManage.fileHelper.PathScrollPositionItem;
import com.file.fileManage.weight.CustomDialog;
import com.file.fileManage.weight.SimpleToolbar;
import com.yingyongduoduo.ad.ADControl;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.zdevs.add.R;

public class FileViewActivity extends BaseActivity implements View.OnClickListener, OnMenuClickedListener {

    private FileAdapter mAdapter;
    /**
     * The same list instance is handed to FileAdapter in setupRv; onRefreshFileList clears and
     * refills it rather than creating a new one.
     */
    private ArrayList<FileInfoSection> fileList = new ArrayList<>(0);
    /**
     * Last path passed to computeScrollPosition; it is null until the first refresh, so the first
     * load always scrolls to row 0.
     */
    private String mPreviousPath;
    /**
     * Stack of ancestor folders, outermost first, each with the first visible row it had when a
     * deeper folder was opened.
     */
    private ArrayList<PathScrollPositionItem> mScrollPositionList = new ArrayList<>(0);
    public PathAdapter pathAdapter;
    /**
     * One crumb per folder below the storage root; the root itself has no crumb, so an empty list
     * means the root is shown. After a crumb tap this becomes a subList view of the previous list.
     */
    public List<PathBean> pathBeans = new ArrayList<>(0);
    /**
     * Static, so every instance shares it; each initView replaces it with a fresh helper.
     */
    private static FileSortHelper sortHelper;
    /**
     * Read by initView, onKeyDown and the btnBack click; it must be set before the activity starts
     * for initView to see it.
     */
    private static boolean isBackFinish = false;

    RecyclerView pathRv;
    RecyclerView rv;
    LinearLayout rootView;
    View sortView;
    SimpleToolbar toolbar;
    TextView tvFileName, tvFileSize, tvModifyDate;

    public String currentPath;
    private FileViewInteractionHub fileViewInteractionHub;
    /**
     * Intent extra "type"; it is null when the activity is started through gotoFileVIewBackFinish.
     */
    private String type;

    @Override
    public int getLayoutID() {
        return R.layout.activity_file_view;
    }

    @Override
    public void init() {
        type = getIntent().getStringExtra("type");
        initAd();
        initView();
    }


    private void initAd() {
        adControl = new ADControl();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The ad container is looked up under rootView, which initView assigns.
        adControl.addAd(rootView.findViewById(R.id.adLinearLayout), this);
    }

    private void initView() {
        pathRv = findViewById(R.id.pathRv);
        rootView = findViewById(R.id.rootView);
        rv = findViewById(R.id.rv);
        sortView = findViewById(R.id.sortView);
        toolbar = findViewById(R.id.toolBar);
        tvFileName = findViewById(R.id.tvFileName);
        tvFileSize = findViewById(R.id.tvFileSize);
        tvModifyDate = findViewById(R.id.tvModifyDate);

        tvFileName.setOnClickListener(this);
        tvFileSize.setOnClickListener(this);
        tvModifyDate.setOnClickListener(this);

        // Both must run before showPathNav: it fills pathAdapter, and its refresh uses mAdapter
        // and rv's layout manager.
        setupTool();
        setupRv();

        // Created before showPathNav because the first refresh sorts with this helper's
        // comparator.
        sortHelper = new FileSortHelper();
        if (isBackFinish) {
            sortHelper.setSortMethog(FileSortHelper.SortMethod.date);
        } else {
            sortHelper.setSortMethog(FileSortHelper.SortMethod.name);
        }

        showPathNav();

        fileViewInteractionHub = new FileViewInteractionHub(this, this);
        fileViewInteractionHub.setAdapter(mAdapter);
        // Only the "add" mode passed by gotoFileView hands the toolbar to the hub.
        if (type != null && type.equalsIgnoreCase("add")) {
            fileViewInteractionHub.addFileToDocument(toolbar);
        }
        fileViewInteractionHub.setRV(rv);
        // Registered after the adapters and path exist, so a RefreshFileViewEvent can always
        // reload currentPath; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    private void showPathNav() {
        currentPath = getIntent().getStringExtra("path");
        String sdPath = FileUtil.getSdDirectory();
        // A missing path, or one outside the storage root, falls back to the root.
        if (TextUtils.isEmpty(currentPath) || !currentPath.startsWith(sdPath)) {
            currentPath = sdPath;
        }
        if (!TextUtils.equals(currentPath, sdPath)) {
            // Example: sdPath "/sd" and currentPath "/sd/a/b" give "/a/b", which splits into "",
            // "a" and "b"; the empty first piece is skipped, leaving crumbs "/sd/a" and "/sd/a/b".
            String[] paths = currentPath.substring(sdPath.length(), currentPath.length()).split("/");
            // Each breadcrumb holds the full path up to its own segment
            String subPath = sdPath;
            for (int i = 0; i < paths.length; i++) {
                if (TextUtils.isEmpty(paths[i])) {
                    continue;
                }
                subPath = subPath + "/" + paths[i];
                pathBeans.add(new PathBean(subPath));
            }
            pathAdapter.replaceData(pathBeans);
        }
        // mPreviousPath is still null here, so this first load starts at row 0.
        onRefreshFileList(currentPath);
    }

    public static void gotoFileView(Context context, String type) {
        Intent intent = new Intent(context, FileViewActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * The static flag is set before startActivity so the new instance's initView already sees it.
     */
    public static void gotoFileVIewBackFinish(Context context, String path) {
        Intent intent = new Intent(context, FileViewActivity.class);
        intent.putExtra("path", path);
        isBackFinish = true;
        context.startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshFileViewEvent(RefreshFileViewEvent event) {
        onRefreshFileList(currentPath);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Cleared so a later ordinary launch sorts by name and uses normal Back handling.
        isBackFinish = false;
    }

    private void setupTool() {
        toolbar.setMainTitle("手机存储");
        toolbar.setMenuLeft(0, this);
        toolbar.setMenuMid(R.mipmap.title_sort, this);
        toolbar.setMenuRight(R.mipmap.title_new, this);
        // The back arrow is handled by the btnBack case in onClick.
        toolbar.setBackClickListener(this);
        setSupportActionBar(toolbar);
    }

    private void setupRv() {
        LinearLayoutManager pathlayoutManager = new LinearLayoutManager(this);
        pathlayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        pathRv.setLayoutManager(pathlayoutManager);
        pathRv.setAdapter(pathAdapter = new PathAdapter());
        pathAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Tapping crumb p keeps crumbs 0 to p. Example: crumbs "/sd/a", "/sd/a/b",
                // "/sd/a/b/c" and a tap on position 0 show "/sd/a" and keep only its crumb. The
                // refresh runs first, so computeScrollPosition sees an ancestor and restores that
                // folder's saved row.
                currentPath = pathAdapter.getData().get(position).getPathName();
                onRefreshFileList(currentPath);
                pathBeans = pathBeans.subList(0, position + 1);
                pathAdapter.replaceData(pathBeans);
                pathRv.scrollToPosition(pathBeans.size() - 1);
            }
        });

        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(mAdapter = new FileAdapter(fileList));
        // setEmptyView with a layout id inflates into the bound RecyclerView, so this binding must
        // come before any refresh.
        mAdapter.bindToRecyclerView(rv);
    }

    /**
     * 刷新文件列表
     *
     * @param filePath 文件路径
     * @return 是否成功
     */
    public boolean onRefreshFileList(String filePath) {
        // A missing path or plain file returns false and leaves the list untouched; an unreadable
        // folder returns false with the list emptied.
        File file = new File(filePath);
        if (!file.exists() || !file.isDirectory()) {
            return false;
        }

        ArrayList<FileInfo> infos = new ArrayList<>();
        // Taken before the list is cleared, so the first visible row still belongs to the folder
        // being left.
        int pos = computeScrollPosition(filePath);
        fileList.clear();
        File[] files = file.listFiles();
        // listFiles gives null on an I/O error. The cleared list is shown empty and the call
        // reports failure.
        if (files == null) {
            mAdapter.replaceData(fileList);
            mAdapter.setEmptyView(R.layout.no_file);
            return false;
        }

        for (File f : files) {
            String fileAbsolutePath = f.getAbsolutePath();
            // An entry is dropped when either FileUtil check rejects it.
            if (!FileUtil.isNormalFile(fileAbsolutePath) || !FileUtil.shouldShowFile(fileAbsolutePath)) {
                continue;
            }
            FileInfo fileInfo = FileUtil.GetFileInfo(f, false);
            if (fileInfo == null) {
                continue;
            }
            infos.add(fileInfo);
        }

        // The comparator is read on each refresh, so changing the sort method and then refreshing
        // re-sorts the same folder.
        Collections.sort(infos, sortHelper.getComparator());
        for (FileInfo f : infos) {
            fileList.add(new FileInfoSection(f));
        }
        mAdapter.replaceData(fileList);
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rv.getLayoutManager();
        // pos is 0 for a newly opened folder and the saved row when returning to an ancestor.
        linearLayoutManager.scrollToPositionWithOffset(pos, 0);
        /*当数据没有的时候的展示*/
        if (fileList.size() == 0) {
            mAdapter.setEmptyView(R.layout.no_file);
        }
        return true;
    }

    /**
     * Going deeper (path starts with the previous path) pushes the previous folder with its first
     * visible row and returns 0. When the previous path is already the top entry, its row is
     * updated instead, and only a refresh of that same folder keeps the row.
     * Going elsewhere restores the offset of the deepest stacked ancestor and pops it and
     * everything after it. Example: stack [/sd@5, /sd/a@3] and path "/sd" gives pathIndex 1,
     * returns 5, and empties the stack.
     */
    private int computeScrollPosition(String path) {
        int pos = 0;
        if (mPreviousPath != null) {
            // The test is a plain string prefix, so a refresh of the same folder also takes this
            // branch. Example: stack "/sd"@5, previous "/sd/a" and path "/sd/a/b" push "/sd/a"
            // with its current row and return 0.
            if (path.startsWith(mPreviousPath)) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rv.getLayoutManager();
                int firstVisiblePos = linearLayoutManager.findFirstVisibleItemPosition();

                if (mScrollPositionList.size() != 0 && mPreviousPath.equals(mScrollPositionList.get(mScrollPositionList.size() - 1).getPath())) {
                    mScrollPositionList.get(mScrollPositionList.size() - 1).setPos(firstVisiblePos);
                    if (path.equals(mPreviousPath)) {
                        pos = firstVisiblePos;
                    }
                } else {
                    mScrollPositionList.add(new PathScrollPositionItem(mPreviousPath, firstVisiblePos));
                }
            } else {
                // pathIndex counts the leading stack entries that are prefixes of path, stopping
                // at the first that is not.
                int pathIndex = 0;
                for (; pathIndex < mScrollPositionList.size(); pathIndex++) {
                    PathScrollPositionItem item = mScrollPositionList.get(pathIndex);
                    if (path.startsWith(item.getPath())) {
                        continue;
                    } else {
                        break;
                    }
                }
                if (pathIndex > 0) {
                    pos = mScrollPositionList.get(pathIndex - 1).getPos();
                }
                // Removes entries from the end down to index pathIndex-1. When pathIndex is 0, the
                // loop would reach -1, and the guard stops it there after the whole stack is
                // emptied.
                for (int i = mScrollPositionList.size() - 1; i >= pathIndex - 1; i--) {
                    if (i < 0) {
                        break;
                    }
                    mScrollPositionList.remove(i);
                }
            }
        }
        // Updated on every call, so the next call compares against the folder shown now.
        mPreviousPath = path;
        return pos;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In back-finish mode Back is consumed and MainActivity is started instead of navigating
        // up.
        if (isBackFinish && keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(this, MainActivity.class));
            return true;
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // At the root, Back falls through to the default handling instead of moving up.
                if (TextUtils.equals(currentPath, FileUtil.getSdDirectory())) {
                    return super.onKeyDown(keyCode, event);
                }
                // The guard covers a folder deeper than the root that has no crumbs.
                if (pathBeans.size() != 0) {
                    pathBeans.remove(pathBeans.size() - 1);
                }
                pathAdapter.replaceData(pathBeans);
                File file = new File(currentPath);
                // Moving to the parent is an ancestor move, so the refresh restores the row saved
                // when this folder was opened.
                currentPath = file.getParent();
                onRefreshFileList(currentPath);
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void closeSortView() {
        sortView.setVisibility(View.GONE);
        // Resets the middle icon to the plain sort icon that imgTitleMenuMiddle swaps for the
        // highlighted one.
        toolbar.setMenuMid(R.mipmap.title_sort);
    }

    private void sortChange() {
        // The label of the active sort method gets #FF333333 and the other two get #FF999999.
        switch (sortHelper.getSortMethod()) {
            case name:
                tvFileName.setTextColor(Color.parseColor("#FF333333"));
                tvModifyDate.setTextColor(Color.parseColor("#FF999999"));
                tvFileSize.setTextColor(Color.parseColor("#FF999999"));
                break;
            case size:
                tvFileName.setTextColor(Color.parseColor("#FF999999"));
                tvModifyDate.setTextColor(Color.parseColor("#FF999999"));
                tvFileSize.setTextColor(Color.parseColor("#FF333333"));
                break;
            case date:
                tvFileName.setTextColor(Color.parseColor("#FF999999"));
                tvModifyDate.setTextColor(Color.parseColor("#FF333333"));
                tvFileSize.setTextColor(Color.parseColor("#FF999999"));
                break;
            default:
                break;
        }
        toolbar.setMenuMid(R.mipmap.title_sort);
        sortView.setVisibility(View.GONE);
        // Closes the panel and reloads the current folder so the new comparator takes effect.
        onRefreshFileList(currentPath);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRootPath:
                // The root has no crumb, so the breadcrumb list is emptied.
                currentPath = FileUtil.getSdDirectory();
                onRefreshFileList(currentPath);
                pathBeans.clear();
                pathAdapter.replaceData(pathBeans);
                break;
            case R.id.emptyView:
                closeSortView();
                break;
            case R.id.imgTitleMenuLeft:
                // While the sort panel is open, each of the three toolbar buttons only closes it.
                if (sortView.getVisibility() == View.VISIBLE) {
                    closeSortView();
                } else {
                    // Edit mode is switched on in both the adapter and the hub so they stay in
                    // step.
                    mAdapter.setEdit(true);
                    fileViewInteractionHub.setEditStatus(true);
                    toolbar.showCancelHideEdit(this);
                }
                break;
            case R.id.imgTitleMenuMiddle:
                if (sortView.getVisibility() == View.VISIBLE) {
                    closeSortView();
                } else {
                    sortView.setVisibility(View.VISIBLE);
                    toolbar.setMenuMid(R.mipmap.title_sort_highlight);
                }
                break;
            case R.id.imgTitleMenuRight:
                if (sortView.getVisibility() == View.VISIBLE) {
                    closeSortView();
                } else {
                    makeDir();
                }
                break;
            case R.id.btnBack:
                // In back-finish mode the toolbar back arrow also opens MainActivity, as the Back
                // key does.
                if (isBackFinish) {
                    startActivity(new Intent(this, MainActivity.class));
                } else {
                    finish();
                }
                break;
            case R.id.tvFileName:
                sortHelper.setSortMethog(FileSortHelper.SortMethod.name);
                sortChange();
                break;
            case R.id.tvFileSize:
                sortHelper.setSortMethog(FileSortHelper.SortMethod.size);
                sortChange();
                break;
            case R.id.tvModifyDate:
                sortHelper.setSortMethog(FileSortHelper.SortMethod.date);
                sortChange();
                break;
            case R.id.tv_cancel:
                // Leaving edit mode turns it off in both places and restores the left menu.
                mAdapter.setEdit(false);
                fileViewInteractionHub.setEditStatus(false);
                toolbar.setMenuLeft(0, this);
                break;
            default:
                break;
        }
    }

    private void makeDir() {
        CustomDialog newInputDialog = CustomDialog.newInputDialog("新建文件夹", "输入文件夹名称", "");
        newInputDialog.show(this, getSupportFragmentManager(), new DialogClickListener() {
            @Override
            public void onConfirmClicked(String inputText) {
                boolean fileNameExist = FileUtil.isFileNameExist(currentPath, inputText);
                // An existing name aborts and leaves the dialog open so the user can type another.
                if (fileNameExist) {
                    showToast("文件夹已存在");
                    return;
                }
                // The dialog is dismissed only while the activity is not finishing.
                if (!isFinishing()) {
                    newInputDialog.dismiss();
                }
                String path = currentPath + "/" + inputText;
                File file = new File(path);
                // mkdirs also creates missing intermediate folders, so a name containing "/"
                // yields nested folders.
                file.mkdirs();
                onRefreshFileList(currentPath);
            }

            @Override
            public void onCancelClicked() {
            }
        });
    }

    @Override
    public View getViewById(int id) {
        // Lets the hub find views that live inside rootView.
        return rootView.findViewById(id);
    }

    @Override
    public void notifyPathChanged(String path) {
        // Each call adds one crumb for path. The refresh runs first, so computeScrollPosition
        // pushes the folder being left along with its current row.
        currentPath = path;
        onRefreshFileList(currentPath);

        pathBeans.add(new PathBean(currentPath));
        pathAdapter.replaceData(pathBeans);
        pathRv.scrollToPosition(pathBeans.size() - 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // An OK result for request code 100 closes this screen; any other request code or result
        // is ignored.
        switch (requestCode) {
            case 100:
                finish();
                break;
            default:
                break;
        }
    }
}
