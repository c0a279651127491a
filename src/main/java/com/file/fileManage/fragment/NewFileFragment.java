/*
 * Shows the contents of the app's document folder as a sorted list and sends the screen's buttons
 * to the search, history, category, compression, file-browsing, folder-creation and account
 * screens. startDo calls init, which registers for EventBus events, wires the views, creates the
 * default folders once, builds the adapter and then loads the list. onResume reloads the same
 * folder and leaves edit mode each time the screen returns. onRefreshFileList fills the shared
 * fileInfoList from disk, sorts it with a date comparator plus two pinned folders, and restores a
 * scroll position that computeScrollPosition keeps per path. Most buttons first pass
 * checkPermission for write access to external storage, and a denied request leads to a dialog
 * that asks again or opens the app's settings page.
 */
package com.file.fileManage.fragment;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.file.fileManage.adapter.ClearAppAdapter;
import com.file.fileManage.adapter.FileAdapter;
import com.file.fileManage.base.BaseActivity;
import com.file.fileManage.base.BaseFragment;
import com.file.fileManage.callback.DialogClickListener;
import com.file.fileManage.callback.GridChooseListener;
import com.file.fileManage.callback.OnMenuClickedListener;
import com.file.fileManage.callback.OnPopItemClickListener;
import com.file.fileManage.dao.AppInfoBean;
import com.file.fileManage.event.AutoLoginEvent;
import com.file.fileManage.event.RegisterLoginEvent;
import com.file.fileManage.fileHelper.FileInfo;
import com.file.fileManage.fileHelper.FileInfoSection;
import com.file.fileManage.fileHelper.FileSortHelper;
import com.file.fileManage.fileHelper.FileUtil;
import com.file.fileManage.fileHelper.FileViewInteractionHub;
import com.file.fileManage.fileHelper.PathScrollPositionItem;
import com.file.fileManage.net.net.CacheUtils;
import com.file.fileManage.net.net.constants.FeatureEnum;
import com.file.fileManage.ui.ClassifyActivity;
import com.file.fileManage.ui.FileViewActivity;
import com.file.fileManage.ui.HistoryActivity;
import com.file.fileManage.ui.ImageSetActivity;
import com.file.fileManage.ui.LoginActivity;
import com.file.fileManage.ui.MusicActivity;
import com.file.fileManage.ui.SearchActivity;
import com.file.fileManage.ui.VideoAndImageCompressSettingActivity;
import com.file.fileManage.ui.VipActivity;
import com.file.fileManage.utils.AppUtils;
import com.file.fileManage.utils.ScreenUtils;
import com.file.fileManage.weight.AddFilePopWindow;
import com.file.fileManage.weight.CommonTipDialog2;
import com.file.fileManage.weight.CustomDialog;
import com.file.fileManage.weight.GridChooseDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.zdevs.add.R;

public class NewFileFragment extends BaseFragment implements View.OnClickListener, OnMenuClickedListener {
    /**
     * Type string passed from the add-file popup to the classify, image-set and file-view screens.
     */
    public static final String ADD_TYPE = "add";
    /**
     * 最近文件
     */
    private LinearLayout ll_history;
    /**
     * 分类
     */
    private LinearLayout ll_category;
    /**
     * 压缩结管理
     */
    private LinearLayout ll_compress;
    /**
     * 系统文件
     */
    private LinearLayout ll_system_file;
    private RecyclerView rv;


    private ImageView iv_edit;
    /**
     * 取消编辑
     */
    private TextView tv_edit_cancel;
    /**
     * Backing list handed to the adapter; onRefreshFileList clears and refills this same instance,
     * so every refresh replaces its whole contents.
     */
    public List<FileInfoSection> fileInfoList = new ArrayList<>();
    private FileAdapter fileAdapter;
    private ImageView iv_add;
    private boolean isEditStutas;
    /**
     * 排序工具类
     */
    private FileSortHelper sortHelper;
    /**
     * 当前路径
     */
    private String currentPath;
    /**
     * Created lazily on the first tap of the add button and reused, so later taps toggle it.
     */
    AddFilePopWindow addFilePopWindow;
    private FileViewInteractionHub fileViewInteractionHub;
    /**
     * Request code matched in onRequestPermissionsResult; both storage requests in this class use
     * it.
     */
    private static final int REQUEST_CODE_PERMISSION = 100;

    /**
     * Stack of (folder, first visible row) entries, outermost first, kept by computeScrollPosition
     * so that returning to a parent folder restores its scroll.
     */
    private ArrayList<PathScrollPositionItem> mScrollPositionList = new ArrayList<PathScrollPositionItem>(
            0);
    /**
     * Folder passed to the previous computeScrollPosition call; null until the first refresh.
     */
    private String mPreviousPath;
    private CommonTipDialog2 mPermissionTipDialog;
    /**
     * More menu, built once in showMoreMenu; its two buttons report their clicks to onClick.
     */
    private PopupWindow popupWindow;
    private Button btnClear;
    private Button btnBuyVip;
    private ClearAppAdapter clearAppAdapter;

    /**
     * Folder names appended to FileUtil.getMyDocument(); createDefaultFile creates only the second
     * and third entries, and sort pins those same two at the top of the list.
     */
    public static String[] filePaths = new String[]{
            "/文档文件夹",
            "/我的压缩包",
            "/我的解压包"
    };

    /**
     * Empty, so path change notifications have no effect on this fragment.
     */
    @Override
    public void notifyPathChanged(String newPath) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in init; the isRegistered checks on both sides keep a
        // repeated register from failing and an unregister from running twice.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_file;
    }

    @Override
    public void startDo() {
        init();
    }

    /**
     * Order matters: the layout manager and adapter must exist before initData, because
     * onRefreshFileList casts rv's layout manager to LinearLayoutManager and feeds fileAdapter,
     * and the default folders are created first so they appear in that first listing. The
     * interaction hub is created after the first load and is then used by onResume and the edit
     * buttons.
     */
    private void init() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        ImageView iv_search = rootView.findViewById(R.id.iv_search);
        ll_history = rootView.findViewById(R.id.ll_history);
        ll_category = rootView.findViewById(R.id.ll_category);
        ll_compress = rootView.findViewById(R.id.ll_compress);
        ll_system_file = rootView.findViewById(R.id.ll_system_file);
        rv = rootView.findViewById(R.id.rv);
        iv_edit = rootView.findViewById(R.id.iv_edit);
        iv_add = rootView.findViewById(R.id.iv_add);
        tv_edit_cancel = rootView.findViewById(R.id.tv_edit_cancel);
        rootView.findViewById(R.id.image_compress_layout).setOnClickListener(this);
        rootView.findViewById(R.id.video_compress_layout).setOnClickListener(this);
        createDefaultFile();
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        fileAdapter = new FileAdapter(fileInfoList);
        fileAdapter.setFileOperate(true);
        rv.setAdapter(fileAdapter);
        fileAdapter.bindToRecyclerView(rv);
        sortHelper = new FileSortHelper();
        sortHelper.setSortMethog(FileSortHelper.SortMethod.date);
        initData();
        fileViewInteractionHub = new FileViewInteractionHub((BaseActivity) getActivity(), this);
        fileViewInteractionHub.setAdapter(fileAdapter);
        fileViewInteractionHub.setRV(rv);

        iv_search.setOnClickListener(this);
        ll_history.setOnClickListener(this);
        ll_category.setOnClickListener(this);
        ll_compress.setOnClickListener(this);
        ll_system_file.setOnClickListener(this);
        iv_add.setOnClickListener(this);
        iv_edit.setOnClickListener(this);
        tv_edit_cancel.setOnClickListener(this);
        rootView.findViewById(R.id.img_more).setOnClickListener(this);

        // Only shows the button here; onHiddenChanged and the two login events can also hide it.
        if (CacheUtils.isNeedPay() && !CacheUtils.canUse(FeatureEnum.ZIP)) {
            rootView.findViewById(R.id.img_more).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Runs its folder creation once until the app's preferences are cleared: the defaultCreateFile
     * flag in common_shared is set after the loop, so later calls return at once even if a folder
     * has since been deleted.
     */
    private void createDefaultFile() {
        SharedPreferences preferences = getActivity().getSharedPreferences("common_shared", Context.MODE_PRIVATE);
        if (preferences.getBoolean("defaultCreateFile", false)) {
            return;
        }
        for (String filePath : filePaths) {
            // Skips filePaths[0], so only the second and third entries become folders; mkdirs also
            // creates the document folder itself if it is missing.
            if (filePath.equalsIgnoreCase(filePaths[0])) {
                continue;
            }
            File file = new File(FileUtil.getMyDocument() + filePath);
            if (!file.exists()) {
                file.mkdirs();
            }
        }

        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("defaultCreateFile", true);
        // commit writes synchronously, so the flag is stored before the first list load runs.
        edit.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        onRefreshFileList(currentPath);
        iv_edit.setVisibility(View.VISIBLE);
        tv_edit_cancel.setVisibility(View.GONE);
        fileAdapter.setEdit(false);
        fileViewInteractionHub.setEditStatus(false);
    }

    private void initData() {
        // currentPath is assigned only here, so the list, makeDir and onResume all work on the
        // document folder.
        currentPath = FileUtil.getMyDocument();
        onRefreshFileList(currentPath);
    }

    /**
     * 刷新文件列表
     */
    public boolean onRefreshFileList(String folder) {
        ArrayList<FileInfo> arrayList = new ArrayList<>();
        File f = new File(folder);
        // Returns false without touching the list when the folder is missing or is a plain file.
        if (!f.exists() || !f.isDirectory()) {
            return false;
        }

        // The scroll position is computed before the list is cleared, because
        // computeScrollPosition reads the first visible row of the rows still shown.
        int pos = computeScrollPosition(folder);
        fileInfoList.clear();
        // 没权限opendir会空指针
        File[] fileList = f.listFiles();
        // listFiles() returns null when the folder can't be read; this returns true early with the
        // backing list already cleared, the list emptied on screen and the empty view shown.
        if (fileList == null) {
            fileAdapter.replaceData(fileInfoList);
            fileAdapter.setEmptyView(R.layout.no_file);
            return true;
        }
        // 首先取得所有文件及其文件
        for (File file : fileList) {
            String filePath = file.getAbsolutePath();
            // 判断文件的合法性
            if (FileUtil.isNormalFile(filePath)) {
                if (FileUtil.shouldShowFile(filePath)) {
                    FileInfo lFileInfo = FileUtil.GetFileInfo(file, false);
                    if (lFileInfo != null) {
                        arrayList.add(lFileInfo);
                    }
                }
            }
        }
        //排序
        sort(arrayList);
        for (FileInfo info : arrayList) {
            fileInfoList.add(new FileInfoSection(info));
        }

        fileAdapter.replaceData(fileInfoList);
        LinearLayoutManager layoutManager = (LinearLayoutManager) rv.getLayoutManager();
        // Offset 0 puts row pos at the top; pos is 0 on the first load and when entering a folder
        // not yet on the stack.
        layoutManager.scrollToPositionWithOffset(pos, 0);

        // The empty view is set only when nothing survives the filters.
        if (fileInfoList.size() == 0) {
            fileAdapter.setEmptyView(R.layout.no_file);
        }

        return true;
    }

    /**
     * Sorts by the helper's comparator (set to date in init), then moves the two archive folders
     * to the front. Because the zip folder is inserted at 0 first and the unzip folder after it, a
     * sorted [a, unzip, b, zip] ends as [unzip, zip, a, b]; a folder that is absent is simply left
     * out.
     */
    private void sort(List<FileInfo> arrayList) {
        Collections.sort(arrayList, sortHelper.getComparator());
        Iterator<FileInfo> it = arrayList.iterator();

        FileInfo itemMyZipPack = null;//我的压缩包
        FileInfo itemMyUnZipPack = null;//我的解压包

        // Removal goes through the iterator so entries can be dropped while walking the list;
        // matching full paths means only those folders directly under the document folder are
        // moved.
        while (it.hasNext()) {
            synchronized (arrayList) {
                FileInfo fileInfo = it.next();
                if (fileInfo.getFilePath().equals(FileUtil.getMyDocument() + filePaths[1])) {
                    //手动插入
                    it.remove();
                    itemMyZipPack = fileInfo;
                }

                if (fileInfo.getFilePath().equals(FileUtil.getMyDocument() + filePaths[2])) {
                    //手动插入
                    it.remove();
                    itemMyUnZipPack = fileInfo;
                }
            }
        }

        if (itemMyZipPack != null) {
            arrayList.add(0, itemMyZipPack);
        }

        if (itemMyUnZipPack != null) {
            arrayList.add(0, itemMyUnZipPack);
        }

    }

    /**
     * Returns the row to scroll to for path and updates the stack. Moving into path, a string
     * prefix match on the previous folder that includes the same folder, pushes the previous
     * folder with its first visible row and returns 0, or, when that folder is already on top,
     * updates its row and returns it. Moving elsewhere pops back: with stack [(/d,5),(/d/x,3)] and
     * path /d, only /d matches, so i is 1, 5 is returned and both entries are removed.
     */
    private int computeScrollPosition(String path) {

        int pos = 0;
        // The first call only records the path, so the initial load starts at row 0.
        if (mPreviousPath == null) {
            mPreviousPath = path;
            return pos;
        }
        // If it is enter the parent, save current position, or back to the
        // parent, delete the last position.
        if (path.startsWith(mPreviousPath)) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) rv.getLayoutManager();
            int position = layoutManager.findFirstVisibleItemPosition();
            // below block for handling the case of the user press back key
            // without scroll.
            if (mScrollPositionList.size() != 0) {
                if (mPreviousPath.equals(mScrollPositionList.get(mScrollPositionList.size() - 1).getPath())) {
                    mScrollPositionList.get(mScrollPositionList.size() - 1).setPos(position);
                    pos = position;
                    mPreviousPath = path;
                    return pos;
                }
            }
            mScrollPositionList.add(new PathScrollPositionItem(mPreviousPath, position));
        } else {
            int i = 0;
            // i counts the leading stack entries whose folder is a prefix of the new path; the
            // scan stops at the first that is not.
            while (i < mScrollPositionList.size()) {
                if (path.startsWith(mScrollPositionList.get(i).getPath())) {
                    i++;
                }
                else {
                    break;
                }
            }
            if (i > 0) {
                pos = mScrollPositionList.get(i - 1).getPos();
            }
            // Removes entry i-1 and everything above it; when i is 0 the whole stack is cleared
            // and 0 is returned.
            for (int j = mScrollPositionList.size() - 1; j >= i - 1 && j >= 0; j--) {
                mScrollPositionList.remove(j);
            }
        }
        mPreviousPath = path;
        return pos;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Unlike init, this both shows and hides the more button, so a change in payment or ZIP
        // access is applied whenever the hidden state flips.
        rootView.findViewById(R.id.img_more).setVisibility(CacheUtils.isNeedPay() && !CacheUtils.canUse(FeatureEnum.ZIP) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The storage-gated cases act only when the grant is already held; otherwise the tap just
        // starts the permission request and has to be repeated after granting.
        switch (v.getId()) {
            case R.id.iv_search://搜索
                if (checkPermission()) {
                    startActivity(new Intent(getActivity(), SearchActivity.class));
                }
                break;
            case R.id.iv_add://添加文件
                if (checkPermission()) {
                    showAddFilePop();
                }
                break;
            case R.id.iv_edit:
                //编辑
                if (checkPermission()) {
                    // Edit mode lives in three places, the adapter, the hub and the icon pair, and
                    // each path that leaves it (cancel, onResume) resets all three.
                    fileAdapter.setEdit(true);
                    fileViewInteractionHub.setEditStatus(true);
                    iv_edit.setVisibility(View.INVISIBLE);
                    tv_edit_cancel.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_edit_cancel:
                //取消编辑
                iv_edit.setVisibility(View.VISIBLE);
                tv_edit_cancel.setVisibility(View.GONE);
                fileAdapter.setEdit(false);
                fileViewInteractionHub.setEditStatus(false);
                break;

            case R.id.ll_history:
                //最近文件
                if (checkPermission()) {
                    HistoryActivity.goToHistoryByType(getActivity(), "3");
                }
                break;
            case R.id.ll_category:
                if (checkPermission()) {
                    startActivity(new Intent(getActivity(), ClassifyActivity.class));
                }
                break;
            case R.id.ll_compress:
                if (checkPermission()) {
                    startActivity(new Intent(getActivity(), MusicActivity.class)
                            .putExtra("music_activity_extra", 101));
                }
                break;
            case R.id.ll_system_file:
                if (checkPermission()) {
                    startActivity(new Intent(getActivity(), FileViewActivity.class));
                }
                break;

            case R.id.video_compress_layout:
                //视频压缩
                if (checkPermission()) {
                    VideoAndImageCompressSettingActivity.startMe(getActivity(), 1);
                }
                break;

            case R.id.image_compress_layout:
                //图片压缩
                if (checkPermission()) {
                    VideoAndImageCompressSettingActivity.startMe(getActivity(), 2);
                }
                break;

            case R.id.img_more:
                showMoreMenu();
                break;

            case R.id.btnBuyVip:
                // Logged-in users go to the VIP screen and others to the login screen; either way
                // the menu is closed afterwards.
                if (CacheUtils.isLogin()) {
                    startActivity(new Intent(getActivity(), VipActivity.class));
                } else {
                    LoginActivity.startMe(getActivity());
                }

                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                break;
            case R.id.btnClear:
                // showClearDialog returns right after starting its lookup thread, so the menu is
                // dismissed before any dialog appears.
                showClearDialog();
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                break;
        }
    }

    /**
     * The first call builds and shows the popup; later calls toggle it, and do nothing while the
     * activity is finishing. The listener receives the clicked view id as pos, which is why it
     * switches on R.id values.
     */
    private void showAddFilePop() {
        if (addFilePopWindow == null) {
            addFilePopWindow = new AddFilePopWindow(getActivity(), new OnPopItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    switch (pos) {
                        case R.id.tv1:
                            //新建文件夹
                            makeDir();
                            break;
                        case R.id.tv2:
                            //去分类选择文件
                            ClassifyActivity.gotoClassify(getActivity(), ADD_TYPE);
                            break;
                        case R.id.tv3:
                            //相册添加
                            ImageSetActivity.gotoImageSet(getActivity(), ADD_TYPE);
                            break;
                        case R.id.tv4:
                            //去文件管理选择文件
                            FileViewActivity.gotoFileView(getActivity(), ADD_TYPE);
                            break;
                    }
                }
            });
            addFilePopWindow.show(getActivity());
        } else {
            if (!getActivity().isFinishing()) {
                if (addFilePopWindow.isShowing()) {
                    addFilePopWindow.dismiss();
                } else {
                    addFilePopWindow.show(getActivity());
                }
            }

        }
    }

    /**
     * 新建文件夹
     */
    private void makeDir() {
        // The dialog is dismissed before validation, so a duplicate name only shows a toast and
        // the user must reopen the dialog; otherwise the folder is created under currentPath and
        // the list reloaded.
        final CustomDialog newInputDialog = CustomDialog.newInputDialog("新建文件夹",
                "输入文件夹名称", "");
        newInputDialog.show(getActivity(),getActivity().getSupportFragmentManager(), new DialogClickListener() {
            @Override
            public void onConfirmClicked(String content) {
                if (!getActivity().isFinishing()) {
                    newInputDialog.dismiss();
                }

                if (FileUtil.isFileNameExist(currentPath, content)) {
                    Toast.makeText(getActivity(), "文件夹已存在", Toast.LENGTH_SHORT).show();
                    return;
                }
                File file = new File(currentPath + "/" + content);
                // mkdirs also creates any intermediate folders named in content, such as both
                // levels of a/b.
                file.mkdirs();
                onRefreshFileList(currentPath);
            }

            @Override
            public void onCancelClicked() {

            }
        });
    }

    private void showClearDialog() {
        // 在后台线程查找名称含“管家”“卫士”的应用，再回到主线程弹框
        final Context context = getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Both lookups run on a worker thread and their results are joined into one list;
                // the dialog is built on the main thread, unless the fragment has left its
                // activity or the screen has been left by then.
                final ArrayList<AppInfoBean> appInfoBeans = AppUtils.getPackageNameByAppName(context, "管家");
                appInfoBeans.addAll(AppUtils.getPackageNameByAppName(context, "卫士"));
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded() || isStateSaved()) {
                            return;
                        }
                        if (appInfoBeans.size() == 0) {
                            Toast.makeText(getActivity(),"没有找到任何相关应用",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // clearAppAdapter is kept in a field so getAdapter hands the dialog the
                        // same adapter built here.
                        GridChooseDialog newInputDialog = new GridChooseDialog();
                        clearAppAdapter = new ClearAppAdapter(appInfoBeans, getActivity());
                        newInputDialog.show(getActivity(),getActivity().getSupportFragmentManager(), new GridChooseListener() {
                            @Override
                            public void onItemClick(int position) {
                                // 打开所选应用
                                Intent intent = new Intent("android.intent.action.MAIN");
                                intent.addCategory("android.intent.category.LAUNCHER");
                                // position indexes appInfoBeans, the list the adapter was built
                                // from, so a click maps to the entry shown at that place.
                                ComponentName cn = appInfoBeans.get(position).getComponentName();
                                intent.setComponent(cn);
                                startActivity(intent);
                            }

                            @Override
                            public BaseAdapter getAdapter() {
                                return clearAppAdapter;
                            }
                        });
                    }
                });
            }
        }).start();
    }

    /**
     * Builds the menu once, so the VIP button's visibility is decided at that moment and not
     * updated on later openings. The popup is 120dp wide and 52dp high, focusable, and closes on
     * outside touches; it drops below the more button, raised by 10 pixels.
     */
    private void showMoreMenu() {
        if (popupWindow == null) {
            View popupView = LayoutInflater.from(getContext()).inflate(R.layout.file_more_menu, null, false);

            btnClear = popupView.findViewById(R.id.btnClear);
            btnBuyVip = popupView.findViewById(R.id.btnBuyVip);
            btnBuyVip.setVisibility(CacheUtils.isNeedPay() && !CacheUtils.canUse(FeatureEnum.ZIP) ? View.VISIBLE : View.GONE);

            btnClear.setOnClickListener(this);
            btnBuyVip.setOnClickListener(this);
            int popH = (int)ScreenUtils.dip2px(52);
            if (CacheUtils.isNeedPay() && !CacheUtils.canUse(FeatureEnum.ZIP)) {
                popH = (int)ScreenUtils.dip2px(52);
            } else {
                popH = (int)ScreenUtils.dip2px(52);
            }

            popupWindow = new PopupWindow(popupView, (int)ScreenUtils.dip2px(120), popH, true);
            popupWindow.setElevation(10);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchable(true);
        }
        popupWindow.showAsDropDown(rootView.findViewById(R.id.img_more), 0, -10);
    }

    @Override
    public View getViewById(int id) {
        return rootView.findViewById(id);
    }

    /**
     * Returns true only when write access to external storage is granted; otherwise it starts a
     * request under REQUEST_CODE_PERMISSION and returns false, leaving the outcome to
     * onRequestPermissionsResult.
     */
    private boolean checkPermission() {
        int checkSelfPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSION);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION: {
                // An empty grantResults, as when the request is interrupted, leaves isPermissions
                // true, so no tip dialog appears.
                boolean isPermissions = true;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        isPermissions = false;
                        break;
                    }
                }
                if (!isPermissions) {
                    showPermissionTipDialog();
                }
            }
            break;
            default:
                break;
        }
    }


    /**
     * Built once and reused; each call shows it only when the activity is still alive and the
     * dialog is not already on screen.
     */
    private void showPermissionTipDialog() {
        if (mPermissionTipDialog == null) {
            mPermissionTipDialog = new CommonTipDialog2(getActivity());
            mPermissionTipDialog.setTip("App访问设备上的存储内容，需要您授予访问权限，否则部分功能将无法正常使用！");
            mPermissionTipDialog.setOnCancelButtonClickListener("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPermissionTipDialog.dismiss();
                }
            });
            mPermissionTipDialog.setOnOkButtonClickListener("去授权", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPermissionTipDialog.dismiss();
                    //去权限申请
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSION);
                    } else {
                        startAppDetailActivity(getActivity());
                    }
                }
            });
        }
        if (getActivity() == null || getActivity().isFinishing()) {
            //activity已经不存在，不进行弹出
            return;
        }
        if (!mPermissionTipDialog.isShowing()) {
            mPermissionTipDialog.show();
        }
    }


    /**
     * Opens the system details page for this app through a package: URI; FLAG_ACTIVITY_NEW_TASK
     * lets it start from any Context, and any failure to launch falls back to a toast asking the
     * user to open settings themselves.
     */
    public void startAppDetailActivity(Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        String packageName = context.getPackageName();
        intent.setData(Uri.fromParts("package", packageName, null));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, "请前往系统设置页开启存储权限！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Delivered on the main thread because it touches views; only a successful auto-login
     * recomputes the more button's visibility, with the same rule as onHiddenChanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void AutoLoginEvent(AutoLoginEvent event) {
        if (event != null) {
            if (event.isSuccess()) {
                rootView.findViewById(R.id.img_more).setVisibility(CacheUtils.isNeedPay() && !CacheUtils.canUse(FeatureEnum.ZIP) ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processRegisterAndLoginEvent(RegisterLoginEvent event) {
        if (event == null) {
            return;
        }
        if (event.success) {
            rootView.findViewById(R.id.img_more).setVisibility(CacheUtils.isNeedPay() && !CacheUtils.canUse(FeatureEnum.ZIP) ? View.VISIBLE : View.GONE);
        }
    }

}
