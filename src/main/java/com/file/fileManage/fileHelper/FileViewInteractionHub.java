/*
 * Connects a file screen's list adapter and its edit-mode controls to file actions. It tracks the
 * checked rows in checkFiles, switches edit mode on and off, and routes clicks to rename, delete,
 * send, mark, copy or move, compress and uncompress. Row taps arrive through onItemClick, which
 * either toggles a row in checkFiles or opens the file. Button taps arrive through onClick, which
 * reads checkFiles and passes the paths to dialogs, activities, sticky EventBus events or
 * FileOperateHelper. Behaviour differs per screen through instanceof checks on the hosting
 * BaseActivity. setAdapter must run before any method that reads the adapter, and lookFile also
 * needs setRV.
 */
package com.file.fileManage.fileHelper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.file.fileManage.File.Command;
import com.file.fileManage.adapter.CateSectionAdapter;
import com.file.fileManage.adapter.FileAdapter;
import com.file.fileManage.adapter.ImageAdapter;
import com.file.fileManage.adapter.PictureAdapter;
import com.file.fileManage.adapter.SearchFileAdapter;
import com.file.fileManage.adapter.VideoAdapter;
import com.file.fileManage.base.BaseActivity;
import com.file.fileManage.base.BaseApplication;
import com.file.fileManage.callback.DialogClickListener;
import com.file.fileManage.callback.FileOperationListener;
import com.file.fileManage.callback.OnFileOperaListener;
import com.file.fileManage.callback.OnMenuClickedListener;
import com.file.fileManage.dao.HistoryFileBean;
import com.file.fileManage.event.CheckFilesEvent;
import com.file.fileManage.fragment.NewFileFragment;
import com.file.fileManage.ui.AddCompressFileActivity;
import com.file.fileManage.ui.ChoosePathActivity;
import com.file.fileManage.ui.ClassifyActivity;
import com.file.fileManage.ui.CompressSettingActivity;
import com.file.fileManage.ui.FileViewActivity;
import com.file.fileManage.ui.HistoryActivity;
import com.file.fileManage.ui.ImageActivity;
import com.file.fileManage.ui.SelectImageReplaceActivity;
import com.file.fileManage.ui.SelectImageCompressTypeActivity;
import com.file.fileManage.ui.MainActivity;
import com.file.fileManage.ui.MusicActivity;
import com.file.fileManage.ui.PastFileViewActivity;
import com.file.fileManage.ui.PhotoVIewActivity;
import com.file.fileManage.ui.PreviewFileActivity;
import com.file.fileManage.ui.UnCompressSettingActivity;
import com.file.fileManage.ui.VideoCompressActivity;
import com.file.fileManage.ui.WaitCompressActivity;
import com.file.fileManage.utils.AppUtils;
import com.file.fileManage.utils.CompressMessageEvent;
import com.file.fileManage.utils.CompressUtils;
import com.file.fileManage.utils.FileUtils;
import com.file.fileManage.utils.ScreenUtils;
import com.file.fileManage.weight.CustomDialog;
import com.file.fileManage.weight.FileInfoDialog;
import com.file.fileManage.weight.FileOperaPopWindow;
import com.file.fileManage.weight.SelectCompressTypeDialog;
import com.file.fileManage.weight.SimpleToolbar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

import ru.zdevs.add.R;

/**
 * One object serves several roles. It is the click listener for the screen's buttons and popup
 * buttons, and the item click and long-click listener for the adapter. It is also the
 * OnFileOperaListener for the row menus of the supported adapters, and the FileOperationListener
 * handed to FileOperateHelper. All of these roles read and write the same checkFiles selection.
 */
public class FileViewInteractionHub implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener, FileOperationListener, BaseQuickAdapter.OnItemLongClickListener, OnFileOperaListener {
    private final String LOG_TAG = FileViewInteractionHub.class.getSimpleName();
    /**
     * Type codes passed to showSelectCompressTypeDialog. They choose the dialog's labels and which
     * activity the size button opens, and any other value leaves the size button with resId 0 and
     * no action.
     */
    private static final int FILE_TYPE_IMAGE = 1;
    private static final int FILE_TYPE_VIDEO = 2;
    /**
     * The hosting screen. Its concrete class is checked with instanceof throughout to pick
     * per-screen behaviour, and it serves as the Context for dialogs, toasts and activity starts.
     */
    public BaseActivity context;
    private OnMenuClickedListener listener;
    private BaseQuickAdapter adapter;//文件列表适配器
    /**
     * Written only by the two setEditStatus overloads and read only through isEdit(). The adapters
     * keep their own edit flags, and onItemClick consults those flags, not this field.
     */
    private boolean isEdit;//多选和完成状态。
    /**
     * Holds the adapter's own section objects, not copies. That is why removeAll against the
     * adapter data and contains/remove by item work. The order is the order rows were checked, and
     * index 0 is the single target for rename, attributes, the chosen folder and derived archive
     * names.
     */
    public List<FileInfoSection> checkFiles = new ArrayList<>(0);//多选列表。
    private TextView btnCheckAll;//全选
    /**
     * Toggled by checkAll(); reset to false by clearSelection and by leaving edit mode, so the
     * next check-all press selects everything again.
     */
    private boolean checkAll;//是否全选
    private PopupWindow popupWindow;//更多的弹窗
    private Button btnAttr;//属性
    private Button btnRename;//重命名
    private Button btnZip;//发送
    private Button btn_rename;//重命名
    private PopupWindow filePopupWindow;//文件列表pop.

    private View line_compress;//压缩：分割线
    private View line_uncompress;//解压：分割线

    /**
     * ui
     */
    private View editMenuView;//底部编辑菜单:移动到，复制到
    private View editTitleView;//隐藏顶部导航栏菜单:返回，添加文件
    private TextView tvPickCount;//选择数量
    private TextView btnConfirm;//选择文件夹时:确定；选择文件时，删除文件。
    private ImageView img_more;//隐藏顶部导航栏菜单:更多
    private LinearLayout btnFileDelete;//图片浏览长按删除按钮
    private LinearLayout previewBottomMenu;//图片浏览长按出现的菜单


    private LinearLayout btnUncompress;//解压

    private LinearLayout btn_part_Uncompress;//部分解压（压缩包内有压缩包）

    private Button btn_compress;//压缩

    private Button btn_uncompress;//解压
    public ZipTask task;//压缩类

    /**
     * Set only here, so showMoreMenuView always adds the send button and uses the taller popup
     * height.
     */
    private boolean showCompress = true;
    /**
     * Updated first on every row tap, so lookFile without a file can replay the most recent tap.
     */
    private int clickPos;//点击位置

    private RecyclerView rv;
    /**
     * Created last in the constructor and given this object, after the views and listeners are
     * ready.
     */
    public final FileOperateHelper fileOperateHelper;

    /**
     * Created on first use and then reused; its click listeners are replaced on every show so they
     * capture the current paths.
     */
    private SelectCompressTypeDialog mSelectCompressTypeDialog;//选择压缩类型对话框

    /**
     * Reports the state last set by setEditStatus, not the adapter's own edit flag.
     */
    public boolean isEdit() {
        return isEdit;
    }


    /**
     * Position of the last row tap, set at the start of onItemClick.
     */
    public int getClickPos() {
        return clickPos;
    }

    /**
     * @param c        上下文
     * @param listener 监听回调
     */
    public FileViewInteractionHub(BaseActivity c, OnMenuClickedListener listener) {
        // The listener must be stored before initView, because every view is looked up through
        // listener.getViewById, and setListener needs the fields initView fills.
        this.listener = listener;
        context = c;
        initView();
        setListener();
        // Built after the views so the helper receives a fully prepared hub.
        fileOperateHelper = new FileOperateHelper(this);
    }

    //view初始化
    private void initView() {
        // Only views used on many screens are looked up here. Popup buttons are looked up later,
        // when their popup is first built.
        editMenuView = listener.getViewById(R.id.editMenuView);
        editTitleView = listener.getViewById(R.id.editTitleView);
        tvPickCount = (TextView) listener.getViewById(R.id.tvPickCount);
        btnCheckAll = (TextView) listener.getViewById(R.id.btnCheckAll);
        btnConfirm = (TextView) listener.getViewById(R.id.btnConfirm);
        img_more = (ImageView) listener.getViewById(R.id.img_more);
        btnFileDelete = (LinearLayout) listener.getViewById(R.id.btnFileDelete);
        previewBottomMenu = (LinearLayout) listener.getViewById(R.id.previewBottomMenu);
        btnUncompress = (LinearLayout) listener.getViewById(R.id.btnUncompress);
        btn_part_Uncompress = (LinearLayout) listener.getViewById(R.id.btn_part_Uncompress);
    }

    //点击事件初始化
    private void setListener() {
        // This object handles every button. After that, the instanceof checks below adjust
        // visibility and labels for each screen that reuses the layout.
        listener.getViewById(R.id.btnCancel).setOnClickListener(this);
        btnCheckAll.setOnClickListener(this);
        listener.getViewById(R.id.btnMore).setOnClickListener(this);
        listener.getViewById(R.id.btnCompress).setOnClickListener(this);
        listener.getViewById(R.id.btnUncompress).setOnClickListener(this);
        listener.getViewById(R.id.btnDelete).setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        img_more.setOnClickListener(this);
        btnFileDelete.setOnClickListener(this);
        previewBottomMenu.setOnClickListener(this);
        btnUncompress.setOnClickListener(this);
        btn_part_Uncompress.setOnClickListener(this);
        // Picking screens show the confirm button in place of the more menu, because their main
        // action is returning a selection.
        if (context instanceof AddCompressFileActivity || context instanceof ChoosePathActivity || context instanceof WaitCompressActivity) {
            btnConfirm.setVisibility(View.VISIBLE);
            img_more.setVisibility(View.GONE);
        }
        if (context instanceof PreviewFileActivity) {
            img_more.setVisibility(View.GONE);
        }
        // On these two screens the confirm button is relabelled as delete. The btnConfirm branch
        // of onClick calls WaitCompressActivity.delete, and the preview screen has its own delete
        // button.
        if (context instanceof WaitCompressActivity || context instanceof PreviewFileActivity) {
            btnConfirm.setText("删除");
        }
        // Choosing a destination allows one folder at a time, as onItemClick enforces, so
        // check-all and the count label are hidden.
        if (context instanceof ChoosePathActivity) {
            listener.getViewById(R.id.tv_choose_path).setVisibility(View.VISIBLE);
            btnCheckAll.setVisibility(View.GONE);
            tvPickCount.setVisibility(View.GONE);
        }
    }


    /**
     * 添加文件到文档（MyDoucument文件夹）
     *
     * @param simpleToolbar
     */
    public void addFileToDocument(SimpleToolbar simpleToolbar) {
        // The toolbar button works in two phases, chosen by its current label. The first press
        // enters selection mode and relabels the button. The second press acts on the selection,
        // and cancelAdd restores the first label.
        simpleToolbar.setTv_add(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comparison is against the exact label text this method and cancelAdd set, so
                // changing one string requires changing the others.
                if (simpleToolbar.getTv_add().getText().equals("选择")) {
                    if (adapter instanceof FileAdapter)
                        ((FileAdapter) adapter).setEdit(true);
                    if (adapter instanceof CateSectionAdapter)
                        ((CateSectionAdapter) adapter).setEdit(true);
                    if (adapter instanceof ImageAdapter) {
                        ((ImageAdapter) adapter).setEdit(true);
                    }
                    if (adapter instanceof VideoAdapter) {
                        ((VideoAdapter) adapter).setEdit(true);
                    }
                    // The two-argument overload is used so that ImageActivity keeps its title bar
                    // hidden when selection starts from this add flow.
                    setEditStatus(true,true);
                    //隐藏三个按钮，因为添加文件到文档这一步只添加，所选文件 不能移动/复制。
                    editMenuView.setVisibility(View.GONE);
                    simpleToolbar.getTv_add().setText("确定");
                } else {//复制选择的文件到文档
                    // isCheckListEmpty shows a toast when nothing is checked, and the toolbar
                    // stays in its confirm phase.
                    if (!isCheckListEmpty()) {
                        //如果是分类压缩文件
                        if (ClassifyActivity.addType.equalsIgnoreCase(ClassifyActivity.COMPRESS_TYPE)) {
                            WaitCompressActivity.checks = getCheckFilePaths();
                            Intent intent = new Intent(context, WaitCompressActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intent);
                        } else {//复制文件
                            // Otherwise the checked files are copied into FileUtil.getMyDocument()
                            // by a CopyFileTask on the shared thread pool. The selection is not
                            // cleared here.
                            List<FileInfo> fileInfos = new ArrayList<>();
                            for (FileInfoSection fileInfoSection : checkFiles) {
                                fileInfos.add(fileInfoSection.t);
                            }
                            CopyFileTask copyFileTask = new CopyFileTask(context, FileUtil.getMyDocument());
                            copyFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getCheckFileArray(fileInfos));
                        }
                    }
                }

            }
        });
    }

    /**
     * 添加文件到文档的取消按钮（取消隐藏复选框，取消文件夹勾选状态）
     *
     * @param simpleToolbar
     */
    public void cancelAdd(SimpleToolbar simpleToolbar) {
        // Leaving edit mode unchecks every row and empties checkFiles, and the label goes back so
        // the next press starts selection again.
        setEditStatus(false);
        simpleToolbar.getTv_add().setText("选择");
    }

    /**
     * list转数组
     *
     * @param checkFiles
     * @return
     */
    private FileInfo[] getCheckFileArray(List<FileInfo> checkFiles) {
        // The array keeps list order, so element i is the i-th checked file; an empty list gives
        // an empty array.
        FileInfo[] fileInfoArray = new FileInfo[checkFiles.size()];
        for (int i = 0; i < fileInfoArray.length; i++) {
            fileInfoArray[i] = checkFiles.get(i);
        }
        return fileInfoArray;
    }

    //设置各个列表的适配器
    public void setAdapter(BaseQuickAdapter adapter) {
        // Whatever adapter is passed in always routes item clicks here. Long clicks route here
        // except on PastFileViewActivity, where they are never set, and HistoryActivity, where
        // they are cleared again at the end.
        adapter.setOnItemClickListener(null);
        adapter.setOnItemLongClickListener(null);
        this.adapter = adapter;
        adapter.setOnItemClickListener(this);
        if (!(context instanceof PastFileViewActivity))
            adapter.setOnItemLongClickListener(this);
        // Row-menu callbacks are wired only for these four adapter types. ImageAdapter and
        // PictureAdapter still get item clicks but not row-menu callbacks.
        if (adapter instanceof FileAdapter) {
            ((FileAdapter) adapter).setOnFileOperaListener(context, this);
        }
        if (adapter instanceof CateSectionAdapter) {
            ((CateSectionAdapter) adapter).setOnFileOperaListener(context, this);
        }
        if (adapter instanceof SearchFileAdapter) {
            ((SearchFileAdapter) adapter).setOnFileOperaListener(context, this);
        }
        if (adapter instanceof VideoAdapter) {
            ((VideoAdapter) adapter).setOnFileOperaListener(context, this);
        }
        if (context instanceof HistoryActivity) {
            adapter.setOnItemLongClickListener(null);
        }
    }

    /**
     * Needed by lookFile; while it is unset, lookFile does nothing.
     */
    public void setRV(RecyclerView rv) {
        this.rv = rv;
    }

    @Override
    public void onClick(View v) {
        // Filled only in the btnConfirm branch, where it carries the result back to the caller.
        Intent intent = null;
        switch (v.getId()) {
            // Comes from the more-menu popup, which is dismissed before the attribute dialog
            // opens.
            case R.id.btnAttr://属性
                popupWindow.dismiss();
                showFileInfo();
                break;
            // Leaves edit mode. The preview screen also hides the long-press menu that
            // onItemLongClick showed.
            case R.id.btnCancel://取消选择，隐藏复选框，隐藏底部显示的按钮，取消勾选状态。
                setEditStatus(false);
                if (context instanceof PreviewFileActivity) {
                    previewBottomMenu.setVisibility(View.GONE);
                }
                break;
            case R.id.btnCheckAll:
                checkAll();
                break;
            // With a selection, shows FileOperaPopWindow over the decor view. setGoneByChoose is
            // called when more than one row is checked, so that options limited to one row can be
            // hidden.
            case R.id.btnMore:
                if (!isCheckListEmpty()) {
                    FileOperaPopWindow fileOperaPopWindow = new FileOperaPopWindow(context, this);
                    fileOperaPopWindow.show(context, context.getWindow().getDecorView());
                    if (checkFiles.size() > 1) {
                        fileOperaPopWindow.setGoneByChoose();
                    }
                    break;
                }
            // openCompressActivity repeats the empty check itself.
            case R.id.btnCompress://压缩选择的文件、文件夹
                openCompressActivity();
                break;
            // The confirm action depends on the screen. AddCompressFileActivity returns the paths
            // in the "addScr" extra with RESULT_OK. ChoosePathActivity writes the first path into
            // a static field of the settings activity named by ChoosePathActivity.type.
            // WaitCompressActivity removes the paths from its list.
            case R.id.btnConfirm:
                if (!isCheckListEmpty()) {
                    if (context instanceof AddCompressFileActivity) {
                        intent = new Intent();
                        intent.putExtra("addScr", getCheckFilePaths());
                        context.setResult(Activity.RESULT_OK, intent);
                        context.finish();
                    } else if (context instanceof ChoosePathActivity) {
                        // ChoosePathActivity keeps at most one row checked, so index 0 is the
                        // folder the user picked. Any type other than the two compared here just
                        // finishes the screen.
                        if (ChoosePathActivity.type.equalsIgnoreCase("compress")) {
                            CompressSettingActivity.destpath = getCheckFilePaths()[0];
                        } else if (ChoosePathActivity.type.equalsIgnoreCase("uncompress")) {
                            UnCompressSettingActivity.unrarPath = getCheckFilePaths()[0];
                        }
                        context.finish();
                    } else if (context instanceof WaitCompressActivity) {//处于待压缩列表，删除对应点击
                        ((WaitCompressActivity) context).delete(getCheckFilePaths());
                        // The selection is emptied after the paths are handed to delete. The count
                        // label and check-all text are not reset here.
                        checkFiles.clear();
                    }
                }
                break;
            case R.id.btnDelete://删除选中的文件
                if (!isCheckListEmpty()) {
                    deleteFiles();
                }
                break;
            // Button in the preview screen's long-press menu. The paths go to the activity's own
            // delete method.
            case R.id.btnFileDelete://图片预览长按删除
                if (context instanceof PreviewFileActivity) {
                    ((PreviewFileActivity) context).delete(getCheckFilePaths());
                }
                break;
            // The rename buttons act on index 0, the first checked row.
            case R.id.btnRename://重命名,单选
                popupWindow.dismiss();
                renameFile(checkFiles.get(0).t);
                break;
            // Opens the uncompress settings for the first checked file, or shows an error toast
            // for a file that is not an archive.
            case R.id.btnUncompress://解压 选中的文件，跳转压缩设置页面
                openUnCompressActivity();
                break;
            case R.id.btnZip://发送
                popupWindow.dismiss();
                if (!isCheckListEmpty()) {
                    sendFiles(checkFiles);
                    break;
                }
            // Opens the file menu popup anchored under the more icon.
            case R.id.img_more:
                showFilePop();
                break;
            // Each popup button dismisses the popup first when it is showing, then acts only when
            // something is checked.
            case R.id.btn_send://发送
                if (filePopupWindow != null && filePopupWindow.isShowing()) {
                    filePopupWindow.dismiss();
                }
                if (!isCheckListEmpty()) {
                    sendFiles(checkFiles);
                }
                break;
            case R.id.btn_rename://重命名,单选
                if (filePopupWindow != null && filePopupWindow.isShowing()) {
                    filePopupWindow.dismiss();
                }
                if (!isCheckListEmpty()) {
                    renameFile(checkFiles.get(0).t);
                }
                break;
            case R.id.btn_delete://删除
                if (filePopupWindow != null && filePopupWindow.isShowing()) {
                    filePopupWindow.dismiss();
                }
                if (!isCheckListEmpty()) {
                    deleteFiles();
                }
                break;
            case R.id.btn_copy://复制到
                if (filePopupWindow != null && filePopupWindow.isShowing()) {
                    filePopupWindow.dismiss();
                }
                if (!isCheckListEmpty()) {
                    // postSticky keeps the event in EventBus after posting, so
                    // PastFileViewActivity can still receive it when it registers after starting.
                    // Copy posts 2 and move posts 1, and both start the picker with request code
                    // 100.
                    EventBus.getDefault().postSticky(new CheckFilesEvent(2, getCheckFiles()));
                    context.startActivityForResult(new Intent(context, PastFileViewActivity.class), 100);
                }
                break;
            case R.id.btn_move://移动到
                if (filePopupWindow != null && filePopupWindow.isShowing()) {
                    filePopupWindow.dismiss();
                }
                if (!isCheckListEmpty()) {
                    EventBus.getDefault().postSticky(new CheckFilesEvent(1, getCheckFiles()));
                    context.startActivityForResult(new Intent(context, PastFileViewActivity.class), 100);
                }
                break;
            // Only the preview screen supports extracting part of an archive; on other screens
            // this button does nothing.
            case R.id.btn_part_Uncompress://部分解压
                if (context instanceof PreviewFileActivity) {
                    ((PreviewFileActivity) context).unCompressPart(getCheckFilePaths());
                }
                break;
            // Unlike btnCompress, this skips the compress-type dialog and goes straight to archive
            // settings. The name is the first checked path's parent, its name up to the first dot,
            // and ".rar": "/sd/docs/report.final.pdf" gives "/sd/docs/report.rar".
            case R.id.btn_compress://压缩
                if (filePopupWindow != null && filePopupWindow.isShowing()) {
                    filePopupWindow.dismiss();
                }
                if (!isCheckListEmpty()) {
                    String destPath = new File(getCheckFiles().get(0).getFilePath()).getParent() + "/" + getName(getCheckFilePaths()[0]) +
                            ".rar";
                    openPackCompressActivity(destPath, getCheckFilePaths());
                }
                break;
            // The empty-selection check happens inside openUnCompressActivity.
            case R.id.btn_uncompress:   //解压
                if (filePopupWindow != null && filePopupWindow.isShowing()) {
                    filePopupWindow.dismiss();
                }
                openUnCompressActivity();
                break;
        }
    }

    /**
     * 显示选择压缩类型对话框
     */
    private void showSelectCompressTypeDialog(final int type, final String destPath, final String[] srcPaths) {
        // Built once and kept, so later calls only rewire listeners and visibility on the same
        // dialog.
        if (mSelectCompressTypeDialog == null) {
            mSelectCompressTypeDialog = new SelectCompressTypeDialog(context);
        }
        // The pack button always goes to CompressSettingActivity with the paths of this call,
        // whatever the type.
        mSelectCompressTypeDialog.setOnPackCompressClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectCompressTypeDialog.dismiss();
                openPackCompressActivity(destPath, srcPaths);
            }
        });
        // Button label and target by type. A video gets the size label and VideoCompressActivity,
        // without the quality option an earlier image may have left shown.
        // A single image gets a quality option plus a size button labelled measure_compress that
        // opens SelectImageCompressTypeActivity. Several images hide the quality option, label the size
        // button quality_compress and open SelectImageReplaceActivity with all the paths. Any
        // other type passes resId 0.
        int resId = R.string.quality_compress;
        if (type == FILE_TYPE_VIDEO) {
            resId = R.string.size_compress;
            mSelectCompressTypeDialog.setQualityCompressTextVisibility(View.GONE);
        } else if (type == FILE_TYPE_IMAGE) {
            if (srcPaths.length == 1) {
                mSelectCompressTypeDialog.setQualityCompressTextVisibility(View.VISIBLE);
                mSelectCompressTypeDialog.setOnQualityCompressClickListener(R.string.quality_compress, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSelectCompressTypeDialog.dismiss();
                        SelectImageReplaceActivity.startMe(context, srcPaths);
                    }
                });
                resId = R.string.measure_compress;
            } else {
                mSelectCompressTypeDialog.setQualityCompressTextVisibility(View.GONE);
            }
        } else {
            resId = 0;
        }
        // Registered last so the resId chosen above labels the size button.
        mSelectCompressTypeDialog.setOnSizeCompressClickListener(resId, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectCompressTypeDialog.dismiss();
                // The callback checks type and path count again, because the same listener slot
                // serves images and videos. With resId 0 and any other type, the tap only
                // dismisses the dialog.
                if (type == FILE_TYPE_IMAGE) {
                    if (srcPaths.length == 1) {
                        SelectImageCompressTypeActivity.startMe(context, srcPaths[0]);
                    } else {
                        SelectImageReplaceActivity.startMe(context, srcPaths);
                    }
                } else if (type == FILE_TYPE_VIDEO) {
                    VideoCompressActivity.startMe(context, srcPaths[0]);
                }
            }
        });
        // The dialog is not shown when the activity is finishing, or when it is already showing;
        // in that case its listeners have still been swapped to this call's paths.
        if (!context.isFinishing() && !mSelectCompressTypeDialog.isShowing()) {
            mSelectCompressTypeDialog.show();
        }

    }


    /**
     * 去压缩分包
     */
    private void openPackCompressActivity(String destPath, String[] srcPaths) {
        // The activity is started before the event is posted. Because postSticky keeps the last
        // event of its type, CompressSettingActivity can still receive the source paths after it
        // registers. The destination travels as the "destpath" extra.
        Intent intent = new Intent(context, CompressSettingActivity.class);
        intent.putExtra("destpath", destPath);
        context.startActivity(intent);
        //发送粘性事件到CompressSettingActivity,收到数据
        CompressMessageEvent.TransactionDataMessageEvent transactionDataMessageEvent = new CompressMessageEvent.TransactionDataMessageEvent();
        transactionDataMessageEvent.data = srcPaths;
        EventBus.getDefault().postSticky(transactionDataMessageEvent);
    }


    /**
     * 打开压缩设置页面，checkFilesList依然有值。（压缩）
     */
    private void openCompressActivity() {
        // The archive path comes from the first checked file: its parent folder, its name up to
        // the first dot, and ".rar". For example "/sd/pics/a.jpg" gives "/sd/pics/a.rar". Folders
        // keep their full name.
        if (!isCheckListEmpty()) {
            String destPath = new File(getCheckFiles().get(0).getFilePath()).getParent() + "/" + getName(getCheckFilePaths()[0]) +
                    ".rar";
            String[] srcPaths = getCheckFilePaths();
            String flieNamw = "";
            // A single png, jpg or jpeg goes to the image dialog, and a single mp4, 3gp or mkv
            // goes to the video dialog. Names are lowercased first, because getImgType and
            // isVideoType compare as given.
            if (checkFiles.size() == 1) {
                flieNamw = checkFiles.get(0).t.getFileName();
                if (getImgType(flieNamw.toLowerCase())) {
                    showSelectCompressTypeDialog(FILE_TYPE_IMAGE, destPath, srcPaths);
                    return;
                } else if (isVideoType(flieNamw.toLowerCase())) {
                    showSelectCompressTypeDialog(FILE_TYPE_VIDEO, destPath, srcPaths);
                    return;
                }
            }
            // Several files are checked against png, jpg, jpeg, gif and bmp. The first file that
            // matches none of them ends the loop with hasAllImage false. gif and bmp count as
            // images but are not added to selectPathList.
            boolean hasAllImage = true;
            List<String> selectPathList = new ArrayList<>(srcPaths.length);
            String[] picTypeArray = new String[]{"png", "jpg", "jpeg", "gif", "bmp"};
            for (int i = 0; i < checkFiles.size(); i++) {
                String fName = checkFiles.get(i).t.getFileName();
                fName = fName.toLowerCase();
                boolean findType = false;
                for (int j = 0; j < picTypeArray.length; j++) {
                    if (TextUtils.equals(FileUtil.getExtFromFilename(fName), picTypeArray[j])) {
                        findType = true;
                        // Example: "a.jpg" and "b.gif" give hasAllImage true and selectPathList
                        // ["a.jpg"], so the image dialog opens with one path and offers its
                        // quality option. "a.gif" and "b.bmp" leave the list empty and fall back
                        // to archive settings.
                        if ("gif".equals(picTypeArray[j]) || "bmp".equals(picTypeArray[j])) {
                            break;
                        } else {
                            // srcPaths[i] matches checkFiles.get(i), because getCheckFilePaths
                            // builds the array in checkFiles order.
                            selectPathList.add(srcPaths[i]);
                        }
                        break;
                    }
                }
                if (findType) {
                    hasAllImage = true;
                } else {
                    hasAllImage = false;
                    break;
                }
            }
            // Only an all-image selection with at least one png, jpg or jpeg is offered image
            // compression. Mixed selections, or ones made only of gif and bmp, are packed into an
            // archive.
            if (hasAllImage && !selectPathList.isEmpty()) {
                showSelectCompressTypeDialog(FILE_TYPE_IMAGE, destPath, selectPathList.toArray(new String[selectPathList.size()]));
            } else {
                openPackCompressActivity(destPath, srcPaths);
            }
        }
    }


    /**
     * 打开解压设置页面，checkFilesList依然有值。（解压）
     */
    private void openUnCompressActivity() {
        // The source is the first checked path, and the default output folder is that file's
        // parent joined with Command.getFileName of its absolute path.
        if (!isCheckListEmpty()) {
            String destPath = getCheckFilePaths()[0];
            File destFile = new File(destPath);
            String unrarPath = destFile.getParentFile().getAbsolutePath() + "/" + Command.getFileName(destFile
                    .getAbsolutePath());
            // Names that isCompressFileName accepts keep both paths as computed above.
            if (CompressUtils.isCompressFileName(destPath)) {

            } else if (CompressUtils.checkCompressVolumeFile(destPath)) {
                int index = destPath.lastIndexOf(".");
                String secondExt = "";//后缀名
                if (index != -1) {
                    secondExt = destPath.substring(index + 1);
                }
                // The length check together with the pattern means exactly "z" followed by two
                // digits, so ".z01" matches and ".z001" does not.
                if (destPath.endsWith(".001") || (secondExt.length() == 3 && Pattern.matches("z\\d+", secondExt))) {

                } else if (destPath.endsWith("rar")) {
                    String[] arr = destFile.getName().split("\\.");
                    if (arr.length > 2) {
                        String pa = arr[arr.length - 2];
                        // Only names with at least three dot-separated parts are touched, and
                        // "part1" is left as is. For example "/sd/a.part3.rar" becomes
                        // "/sd/a.part1.rar". lastIndexOf finds the last occurrence, so a folder
                        // with the same text earlier in the path is not changed. The number keeps
                        // its width, so "a.part02.rar" becomes "a.part01.rar".
                        if (Pattern.matches("part\\d+", pa) && !"part1".equals(pa)) {
                            StringBuilder sb = new StringBuilder(destPath);
                            int idx = destPath.lastIndexOf(pa);
                            sb.replace(idx + 4, idx + pa.length(), String.format("%0" + (pa.length() - 4) + "d", 1));
                            destPath = sb.toString();
                        }
                    }
                } else {
                    destPath = destPath.substring(0, index) + ".001";
                }
                // Removes whatever follows the last dot of the output folder name, for example
                // ".../a.001" becomes ".../a". Without this the folder would carry the volume
                // suffix. A dot in a parent folder's name is left alone.
                index = unrarPath.lastIndexOf(".");
                if (index > unrarPath.lastIndexOf("/")) {
                    unrarPath = unrarPath.substring(0, index);//去掉后缀名.001/z01/z02...等
                }

            } else {
                Toast.makeText(context, "文件损坏，无法解压", Toast.LENGTH_SHORT).show();
                return;
            }

            // UnCompressSettingActivity receives the first-volume source as "srcfile" and the
            // output folder as "unrarPath".
            Intent intent = new Intent(context, UnCompressSettingActivity.class);
            intent.putExtra("srcfile", destPath);
            intent.putExtra("unrarPath", unrarPath);
            context.startActivity(intent);
        }
    }

    private void showFilePop() {
        // The popup is built once, 120dp wide and focusable, with every button routed to onClick.
        // The rename, compress and uncompress buttons and the divider lines are kept in fields so
        // later shows can change them.
        if (filePopupWindow == null) {
            View contentView = LayoutInflater.from(context).inflate(R.layout.file_menu, null, false);
            filePopupWindow = new PopupWindow(contentView, (int) ScreenUtils.dip2px(120), ViewGroup.LayoutParams
                    .WRAP_CONTENT, true);
            filePopupWindow.setElevation(10);
            filePopupWindow.setOutsideTouchable(true);
            filePopupWindow.setTouchable(true);
            Button btn_send = contentView.findViewById(R.id.btn_send);
            Button btn_move = contentView.findViewById(R.id.btn_move);
            Button btn_copy = contentView.findViewById(R.id.btn_copy);
            btn_rename = contentView.findViewById(R.id.btn_rename);
            btn_uncompress = contentView.findViewById(R.id.btn_uncompress);
            btn_compress = contentView.findViewById(R.id.btn_compress);
            line_compress = contentView.findViewById(R.id.line_compress);
            line_uncompress = contentView.findViewById(R.id.line_uncompress);
            Button btn_delete = contentView.findViewById(R.id.btn_delete);

            btn_send.setOnClickListener(this);
            btn_move.setOnClickListener(this);
            btn_copy.setOnClickListener(this);
            btn_rename.setOnClickListener(this);
            btn_compress.setOnClickListener(this);
            btn_uncompress.setOnClickListener(this);
            btn_delete.setOnClickListener(this);
        }
        // Rename is re-enabled or disabled on every show, because the selection may have changed
        // since the last one.
        if (null != btn_rename) {
            if (checkFiles.size() > 1) {
                btn_rename.setEnabled(false);
            } else {
                btn_rename.setEnabled(true);
            }
        }

        // MusicActivity's activityExtra switches the menu: 101 hides compress and shows
        // uncompress, which is enabled only for one checked file, and 102 hides compress. Because
        // the popup is reused and only these branches change visibility, hidden buttons stay
        // hidden on later shows.
        if (context instanceof MusicActivity) {
            if (((MusicActivity) context).activityExtra == 101) {//解压
                if (null != btn_compress && null != btn_uncompress) {
                    btn_compress.setVisibility(View.GONE);
                    line_compress.setVisibility(View.GONE);
                    btn_uncompress.setVisibility(View.VISIBLE);
                    line_uncompress.setVisibility(View.VISIBLE);
                    if (checkFiles.size() > 1) {
                        btn_uncompress.setEnabled(false);
                    } else {
                        btn_uncompress.setEnabled(true);
                    }
                }
            } else if (((MusicActivity) context).activityExtra == 102) {//压缩
                btn_compress.setVisibility(View.GONE);
                line_compress.setVisibility(View.GONE);
            }
        }
        // Drops below the more icon, shifted 10 pixels up.
        filePopupWindow.showAsDropDown(img_more, 0, -10);
    }

    /**
     * Folders keep their whole name. Files keep the text before the first dot, so "a.tar.gz" gives
     * "a", and a name without a dot is kept whole. isDirectory reads the file system, so a path
     * that does not exist is treated as a file.
     */
    private String getName(String destPath) {
        File f = new File(destPath);
        String name = "";
        if (f.isDirectory()) {
            name = f.getName();
        } else if (f.getName().contains(".")) {
            name = f.getName().split("\\.")[0];
        } else {
            name = f.getName();
        }
        return name;
    }

    /**
     * The destination folder is created with any missing parents before copying. A null source
     * array copies nothing, and each source is passed to FileUtils.copy in turn.
     */
    private void copyFile(String[] srcPaths, String destPath) {
        File destFile = new File(destPath);
        if (!destFile.exists()) {
            destFile.mkdirs();
        }
        if (srcPaths != null) {
            for (String srcPath : srcPaths) {
                FileUtils.copy(srcPath, destPath);
            }
        }
    }

    /**
     * 返回选择文件的路径列表
     *
     * @return
     */
    public String[] getCheckFilePaths() {
        // Built from getCheckFiles, so the paths keep checkFiles order; with nothing checked the
        // array is empty.
        List<FileInfo> selectFiles = getCheckFiles();
        String[] filePathArray = new String[selectFiles.size()];
        for (int i = 0; i < filePathArray.length; ++i) {
            filePathArray[i] = selectFiles.get(i).getFilePath();
        }
        return filePathArray;
    }

    /**
     * Returns a new list on each call, so changing it leaves checkFiles alone, although the
     * FileInfo objects are shared.
     */
    public List<FileInfo> getCheckFiles() {
        List<FileInfo> selectFiles = new ArrayList<>();
        for (FileInfoSection fileInfoSection : checkFiles) {
            selectFiles.add(fileInfoSection.t);
        }
        return selectFiles;
    }

    /**
     * 显示文件属性
     */
    private void showFileInfo() {
        // Reads the first checked row, then clears the selection before the dialog opens. Folders
        // get their size from FileUtil.getDirSize and files from their stored size.
        final FileInfo fileInfo = checkFiles.get(0).t;
        fileInfo.setSelected(false);
        clearSelection();
        long size = fileInfo.isDir() ? FileUtil.getDirSize(fileInfo.getFilePath()) : fileInfo.getFileSize();
        // The first argument is true everywhere except FileViewActivity. Confirm opens
        // FileViewActivity on the file's parent folder and finishes the current screen, and does
        // nothing when already in FileViewActivity.
        FileInfoDialog dialog = FileInfoDialog.newDialog((!(context instanceof FileViewActivity))
                , fileInfo.getFileName(), fileInfo.getFilePath(), FileUtil.formatDateString(context, fileInfo.getModifiedDate
                        ()), FileUtil.convertStorage(size));
        dialog.show(context, context.getSupportFragmentManager(), new DialogClickListener() {
            @Override
            public void onConfirmClicked(String content) {
                if (!(context instanceof FileViewActivity)) {
                    context.startActivity(new Intent(context, FileViewActivity.class).putExtra("path", new
                            File(fileInfo.getFilePath()).getParent()));
                    context.finish();
                }
            }

            @Override
            public void onCancelClicked() {

            }
        });
    }


    /**
     * 取消选择，改变全选的状态
     */
    public void clearSelection() {
        // The list, the count and the check-all state are reset, and the checked items' isSelected
        // flags with them.
        for (FileInfoSection fileInfoSection : checkFiles) {
            fileInfoSection.t.setSelected(false);
        }
        checkFiles.clear();
        setPickCountText(0);
        // Needs the adapter from setAdapter; the whole list is redrawn because several rows may
        // have changed.
        adapter.notifyDataSetChanged();
        checkAll = false;
        btnCheckAll.setText("全选");
    }


    /**
     * 浏览文件、
     *
     * @param fileInfo 文件信息
     */
    @Override
    public void lookFile(FileInfo fileInfo, int pos) {
        // With a file, the tap at pos is replayed on the RecyclerView child at that index, and
        // edit mode is left unchanged.
        if (fileInfo != null && rv != null) {
            adapter.setOnItemClick(rv.getChildAt(pos), pos);
            return;
        }
        // Without a file, edit mode is turned off on the adapter types that support it, then the
        // last tapped position is replayed.
        if (rv != null) {
            if (adapter instanceof FileAdapter)
                ((FileAdapter) adapter).setEdit(false);
            if (adapter instanceof CateSectionAdapter)
                ((CateSectionAdapter) adapter).setEdit(false);
            if (adapter instanceof SearchFileAdapter)
                ((SearchFileAdapter) adapter).setEdit(false);
            setEditStatus(false);
            adapter.setOnItemClick(rv.getChildAt(clickPos), clickPos);
        }
    }


    @Override
    public void shareFile(FileInfo fileInfo) {
        // A null argument means act on the current selection; otherwise the one file is wrapped in
        // a new section and sent alone.
        if (fileInfo == null) {
            if (!isCheckListEmpty()) {
                sendFiles(checkFiles);
            }
        } else {
            List<FileInfoSection> fileInfos = new ArrayList<>();
            fileInfos.add(new FileInfoSection(fileInfo));
            sendFiles(fileInfos);
        }
    }

    /**
     * 移动到文件（多个）*
     *
     * @param fileInfo
     */
    @Override
    public void moveFile(FileInfo fileInfo) {
        // Posts sticky event 1 with either the checked files or the single file, then opens
        // PastFileViewActivity for a result with request code 100.
        if (fileInfo == null) {
            if (!isCheckListEmpty()) {
                EventBus.getDefault().postSticky(new CheckFilesEvent(1, getCheckFiles()));
                context.startActivityForResult(new Intent(context, PastFileViewActivity.class), 100);
            }
        } else {
            List<FileInfo> fileInfos = new ArrayList<>();
            fileInfos.add(fileInfo);
            EventBus.getDefault().postSticky(new CheckFilesEvent(1, fileInfos));
            context.startActivityForResult(new Intent(context, PastFileViewActivity.class), 100);
        }
    }

    /**
     * 复制到文件（可以多个）*
     *
     * @param fileInfo
     */
    @Override
    public void copyFile(FileInfo fileInfo) {
        // Same as moveFile but with event 2; the selection is not cleared before the picker opens.
        if (fileInfo == null) {
            if (!isCheckListEmpty()) {
                EventBus.getDefault().postSticky(new CheckFilesEvent(2, getCheckFiles()));
                context.startActivityForResult(new Intent(context, PastFileViewActivity.class), 100);
            }
        } else {
            List<FileInfo> fileInfos = new ArrayList<>();
            fileInfos.add(fileInfo);
            EventBus.getDefault().postSticky(new CheckFilesEvent(2, fileInfos));
            context.startActivityForResult(new Intent(context, PastFileViewActivity.class), 100);
        }
    }

    /**
     * A null argument renames the first checked row; otherwise the given file is renamed.
     */
    @Override
    public void reNameFile(FileInfo fileInfo) {
        if (fileInfo == null) {
            if (!isCheckListEmpty()) {
                renameFile(checkFiles.get(0).t);
            }
        } else {
            renameFile(fileInfo);
        }
    }

    @Override
    public void remarkFile(FileInfo fileInfo) {
        // The single-file case runs on the calling thread and refreshes the list right away.
        if (fileInfo == null) {
            if (!isCheckListEmpty()) {
                // Marking several files writes to the database off the main thread, from a copy of
                // the selection that the UI thread does not change. The list refresh is posted
                // back to the UI thread.
                final List<FileInfoSection> markFiles = new ArrayList<>(checkFiles);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (FileInfoSection fileInfoSection : markFiles) {
                            reMarkFile(fileInfoSection.t);
                        }
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }).start();
            }
        } else {
            reMarkFile(fileInfo);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The where clause matches on path and the type "mark", so marking the same file again targets
     * the same record and refreshes its visit time.
     */
    private void reMarkFile(FileInfo fileInfo) {
        HistoryFileBean historyFileBean = new HistoryFileBean();
        historyFileBean.setFilePath(fileInfo.getFilePath());
        historyFileBean.setType("mark");
        historyFileBean.setVisitTime(System.currentTimeMillis());
        historyFileBean.saveOrUpdate("filePath=? and type=?", fileInfo.getFilePath(), "mark");
    }

    private void renameFile(FileInfo fileInfo) {
        // The input dialog is prefilled with the current name. A name already used in the same
        // folder shows a toast and leaves the dialog open for another try.
        final CustomDialog customDialog = CustomDialog.newInputDialog("重命名", "输入新的名称", fileInfo.getFileName());
        customDialog.show(context, context.getSupportFragmentManager(), new DialogClickListener() {
            @Override
            public void onConfirmClicked(String newName) {
                if (FileUtil.isFileNameExist(new File(fileInfo.getFilePath()).getParent(), newName)) {
                    context.showToast("文件名已存在");
                } else {
                    // After a successful rename, clearSelection refreshes the list. The dialog
                    // closes whether or not the rename succeeded, unless the activity is
                    // finishing.
                    if (fileOperateHelper.rename(fileInfo, newName)) {
                        clearSelection();//刷新当前列表fileList
                    }
                    if (!context.isFinishing()) {
                        customDialog.dismiss();
                    }
                }
            }

            @Override
            public void onCancelClicked() {

            }
        });
    }


    @Override
    public void onFileChanged(List<String> list) {
        notifyFileSystemChanged(list);
    }


    /**
     * 通知文件系统改变
     *
     * @param paths
     */
    private void notifyFileSystemChanged(List<String> paths) {
        // Uses the application context, so the scan is not tied to this screen. No MIME types and
        // no completion callback are given.
        String[] arr = new String[paths.size()];
        paths.toArray(arr);
        MediaScannerConnection.scanFile(BaseApplication.appContext, arr, null, null);

    }

    private void showMoreMenuView() {
        // The popup is built once. Its height is 142dp with the send button and 102dp without it,
        // and its background is transparent so outside touches can dismiss it.
        if (popupWindow == null) {
            int length = (int) ScreenUtils.dip2px(142);
            View contentView = LayoutInflater.from(context).inflate(R.layout.more_menu, null, false);
            btnRename = contentView.findViewById(R.id.btnRename);
            btnAttr = contentView.findViewById(R.id.btnAttr);
            btnRename.setOnClickListener(this);
            if (showCompress) {
                btnZip = contentView.findViewById(R.id.btnZip);
                btnZip.setVisibility(View.VISIBLE);
                btnZip.setOnClickListener(this);
            } else {
                length = (int) ScreenUtils.dip2px(102);
            }
            btnAttr.setOnClickListener(this);

            popupWindow = new PopupWindow(contentView, (int) ScreenUtils.dip2px(134), length, true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchable(true);
        }
        //enable控制
        if (checkFiles.isEmpty()) {
            btnAttr.setEnabled(false);
            btnRename.setEnabled(false);
            if (showCompress) {
                btnZip.setEnabled(false);
            }
        } else if (checkFiles.size() == 1) {
            btnAttr.setEnabled(true);
            btnRename.setEnabled(true);
            if (showCompress) {
                btnZip.setEnabled(true);
            }
        } else if (checkFiles.size() > 1) {
            btnAttr.setEnabled(false);
            btnRename.setEnabled(false);
            if (showCompress) {
                btnZip.setEnabled(true);
            }
        }
    }

    /**
     * 删除选中的文件或文件夹
     */
    private void deleteFiles() {
        // Two fixed folders under FileUtil.getMyDocument(), from NewFileFragment.filePaths entries
        // 1 and 2, are dropped from the selection and never deleted.
        String copyPath = FileUtil.getMyDocument() + NewFileFragment.filePaths[1];
        String moviePath = FileUtil.getMyDocument() + NewFileFragment.filePaths[2];
        for (int i = 0; i < checkFiles.size(); ++i) {
            FileInfo fileInfo = checkFiles.get(i).t;
            if (copyPath.equals(fileInfo.getFilePath()) || moviePath.equals(fileInfo.getFilePath())) {

                // Decrementing i re-checks the element that shifted into this slot. With
                // [copyPath, x], the removal leaves x at 0, i goes to -1, and the loop's ++i tests
                // x next.
                checkFiles.remove(i);
                --i;
            }
        }
        // If only protected folders were checked, a toast explains and no dialog opens.
        if (checkFiles.isEmpty()) {
            Toast.makeText(context, "选择的文件夹不可以删除！", Toast.LENGTH_SHORT).show();
            return;
        }
        final CustomDialog customDialog = CustomDialog.newDialog("确定删除选中的文件吗?");
        customDialog.show(context, context.getSupportFragmentManager(), new DialogClickListener() {
            @Override
            public void onConfirmClicked(String content) {
                ArrayList<FileInfo> fileInfoList = new ArrayList<>();
                for (FileInfoSection fileInfoSection : checkFiles) {
                    fileInfoList.add(fileInfoSection.t);
                }
                // On success the deleted sections are removed from the adapter's own data list.
                // The delete event carries the checkFiles list itself, which clearSelection then
                // empties. ImageActivity skips that reset and handles its view separately.
                if (fileOperateHelper.Delete(fileInfoList)) {
                    getFileInfoSections().removeAll(checkFiles);
                    CompressMessageEvent.DeleteFileMessageEvent deleteFileMessageEvent = new CompressMessageEvent.DeleteFileMessageEvent();
                    deleteFileMessageEvent.fileList = checkFiles;
                    EventBus.getDefault().post(deleteFileMessageEvent);
                    if (!(context instanceof ImageActivity)) {//浏览图片：单独处理
                        clearSelection();//刷新当前列表fileList
                    }
                }
                if (!context.isFinishing()) {
                    customDialog.dismiss();
                }

            }

            @Override
            public void onCancelClicked() {

            }
        });
    }

    /**
     * 返回checkFile是否为空
     *
     * @return
     */
    private boolean isCheckListEmpty() {
        // Has a side effect: an empty selection also shows a toast asking the user to pick files,
        // so callers do not show their own.
        boolean isEmpty = true;
        if (!checkFiles.isEmpty()) {
            isEmpty = false;
        } else {
            context.showToast("请选择文件");
        }
        return isEmpty;
    }

    /**
     * 发送多文件
     *
     * @param files
     */
    private void sendFiles(List<FileInfoSection> files) {
        ArrayList<FileInfo> fileInfos = new ArrayList<>();
        for (FileInfoSection fileInfoSection : files) {
            // A null entry or a folder anywhere in the list cancels the whole send with a toast;
            // nothing is sent partly.
            if (fileInfoSection.t == null || fileInfoSection.t.isDir()) {
                context.showToast("不能发送文件夹");
                return;
            }
            fileInfos.add(fileInfoSection.t);
        }

        // IntentBuilder may return null, and then nothing starts. A missing handler app is only
        // logged.
        Intent intent = IntentBuilder.buildSendFile(context, fileInfos);
        if (intent != null) {
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(LOG_TAG, "fail to view file: " + e.toString());
            }
        }
    }

    /**
     * 获取当前布局中的数据源
     *
     * @return
     */
    public List<FileInfoSection> getFileInfoSections() {
        // Returns the adapter's own data list, so removals through it change the adapter's content
        // until the next refresh.
        return adapter.getData();
    }

    /**
     * 全不选
     */
    public void clearSelectAll() {
        // Only empties the list. Row flags, the count label and the check-all text stay as they
        // are.
        checkFiles.clear();
    }

    /**
     * 全选
     */
    public void setSelectAll() {
        // Selects every non-header row in checkFiles without setting row flags or refreshing the
        // view.
        checkFiles.clear();
        for (FileInfoSection fileInfoSection : getFileInfoSections()) {
            if (!fileInfoSection.isHeader) {
                checkFiles.add(fileInfoSection);
            }
        }
    }

    /**
     * 全选按钮，列表刷新
     */
    private void checkAll() {
        // Each press flips checkAll. Rows are always added first so every flag gets set; when
        // unchecking, the list is emptied afterwards, leaving the flags false and the count at 0.
        checkAll = !checkAll;
        checkFiles.clear();

        for (FileInfoSection fileInfoSection : getFileInfoSections()) {
            if (!fileInfoSection.isHeader) {
                fileInfoSection.t.setSelected(checkAll);
                checkFiles.add(fileInfoSection);
            }
        }
        // The whole list is redrawn because every row's check state may have changed.
        adapter.notifyDataSetChanged();
        if (!checkAll) {
            checkFiles.clear();
        }
        setPickCountText(checkFiles.size());
        btnCheckAll.setText(checkAll == true ? "全不选" : "全选");
    }

    /**
     * The count shown is the argument, but the uncompress check reads checkFiles directly.
     * Uncompress is enabled for zero checked rows or exactly one archive, and greyed and disabled
     * otherwise: two files disable it, and one "a.txt" disables it if checkCompressFileName
     * rejects it.
     */
    private void setPickCountText(int count) {
        tvPickCount.setText("(已选择" + count + "项)");
        if (checkFiles.size() <= 1 && (checkFiles.size() != 1 || isCompressFile(checkFiles.get(0).t.getFilePath()))) {
            ((TextView) listener.getViewById(R.id.tv_compress)).setTextColor(context.getResources().getColor(R.color
                    .text_color));
            btnUncompress.setEnabled(true);
        } else {
            ((TextView) listener.getViewById(R.id.tv_compress)).setTextColor(Color.GRAY);
            btnUncompress.setEnabled(false);
        }
    }

    /**
     * Defers to CompressUtils.checkCompressFileName on the path string.
     */
    public boolean isCompressFile(String filePath) {
        return CompressUtils.checkCompressFileName(filePath);
    }

    /**
     * 编辑模式下，或者点击文件夹进入下一级目录，或者浏览文件
     *
     * @param adapter
     * @param view
     * @param pos
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int pos) {
        // Stored before anything else, so even taps that return early update the position lookFile
        // replays.
        clickPos = pos;

        // Every adapter given to setAdapter must be a BaseSectionQuickAdapter, or this cast
        // throws.
        BaseSectionQuickAdapter baseSectionQuickAdapter = (BaseSectionQuickAdapter) adapter;
        if (pos < getFileInfoSections().size()) {
            FileInfoSection item = (FileInfoSection) baseSectionQuickAdapter.getData().get(pos);
            // The history screen never selects rows. Folders open in FileViewActivity, files open
            // only if they still exist, and the early return skips the history write.
            if (context instanceof HistoryActivity) {
                if (item.t == null) {
                    return;
                }
                if (item.t.isDir()) {
                    FileViewActivity.gotoFileVIewBackFinish(context, item.t.getFilePath());
                } else {
                    String path = item.t.getFilePath();
                    if (new File(path).exists()) {
                        openFile(path);
                    }
                }
                return;
            } else if (context instanceof MainActivity && null != item.t && item.t.isDir() && !((FileAdapter) adapter).isEdit()) {
                FileViewActivity.gotoFileVIewBackFinish(context, item.t.getFilePath());
                return;
            }
            if (!item.isHeader) {

                // The adapter types are tried in this order and the first match wins. In edit mode
                // a tap flips the row's flag, adds or removes it in checkFiles, redraws that row
                // and updates the count. Outside edit mode the file opens.
                if (adapter instanceof CateSectionAdapter) {
                    if (((CateSectionAdapter) adapter).isEdit()) {
                        boolean isChecked = !item.t.isSelected();
                        item.t.setSelected(isChecked);
                        if (isChecked) {
                            checkFiles.add(item);
                        } else {
                            checkFiles.remove(item);
                        }
                        adapter.notifyItemChanged(pos);
                        setPickCountText(checkFiles.size());
                    } else {
                        openFile(item.t.getFilePath());
                    }
                } else if (adapter instanceof SearchFileAdapter) {
                    if (((SearchFileAdapter) adapter).isEdit()) {
                        boolean isChecked = !item.t.isSelected();
                        item.t.setSelected(isChecked);
                        if (isChecked) {
                            checkFiles.add(item);
                        } else {
                            checkFiles.remove(item);
                        }
                        adapter.notifyItemChanged(pos);
                        setPickCountText(checkFiles.size());
                    } else {
                        openFile(item.t.getFilePath());
                    }
                } else if (adapter instanceof VideoAdapter) {
                    if (((VideoAdapter) adapter).isEdit()) {
                        boolean isChecked = !item.t.isSelected();
                        item.t.setSelected(isChecked);
                        if (isChecked) {
                            checkFiles.add(item);
                        } else {
                            checkFiles.remove(item);
                        }
                        adapter.notifyItemChanged(pos);
                        setPickCountText(checkFiles.size());
                    } else {
                        openFile(item.t.getFilePath());
                    }
                } else if (adapter instanceof PictureAdapter) {
                    if (((PictureAdapter) adapter).isEdit()) {
                        boolean isChecked = !item.t.isSelected();
                        item.t.setSelected(isChecked);
                        if (isChecked) {
                            checkFiles.add(item);
                        } else {
                            checkFiles.remove(item);
                        }
                        adapter.notifyItemChanged(pos);
                        setPickCountText(checkFiles.size());
                    } else {
                        openFile(item.t.getFilePath());
                    }
                } else if (adapter instanceof ImageAdapter) {
                    if (((ImageAdapter) adapter).isEdit()) {
                        boolean isChecked = !item.t.isSelected();
                        item.t.setSelected(isChecked);
                        if (isChecked) {
                            checkFiles.add(item);
                        } else {
                            checkFiles.remove(item);
                        }
                        adapter.notifyItemChanged(pos);
                        setPickCountText(checkFiles.size());
                    } else {
                        openFile(item.t.getFilePath());
                    }
                } else if (adapter instanceof FileAdapter) {
                    if (((FileAdapter) adapter).isEdit()) {
                        // The path chooser allows only one selection. Tapping the checked row
                        // unchecks it. Tapping another row clears every flag, redraws the rows
                        // that were in checkFiles, and then checks only the tapped one.
                        if (context instanceof ChoosePathActivity) {
                            if (item.t.isSelected()) {
                                item.t.setSelected(false);
                                checkFiles.remove(item);
                            } else {
                                List<FileInfoSection> fileInfoSections = baseSectionQuickAdapter.getData();
                                for (int i = 0; i < fileInfoSections.size(); i++) {
                                    if (checkFiles.contains(fileInfoSections.get(i))) {
                                        checkFiles.remove(fileInfoSections.get(i));
                                        fileInfoSections.get(i).t.setSelected(false);
                                        adapter.notifyItemChanged(i);
                                    } else {
                                        fileInfoSections.get(i).t.setSelected(false);
                                    }
                                }
                                item.t.setSelected(true);
                                checkFiles.add(item);
                            }
                        } else {
                            boolean isChecked = !item.t.isSelected();
                            item.t.setSelected(isChecked);
                            if (isChecked) {
                                checkFiles.add(item);
                            } else {
                                checkFiles.remove(item);
                            }
                        }

                        adapter.notifyItemChanged(pos);
                        setPickCountText(checkFiles.size());
                    } else {
                        // Outside edit mode a folder is handed to listener.notifyPathChanged for
                        // in-place navigation. Files open, except on WaitCompressActivity and
                        // PastFileViewActivity, which return before the history write.
                        if (null != item.t && item.t.isDir()) {
                            //进入下一级目录
                            listener.notifyPathChanged(item.t.getFilePath());
                        } else {
                            if (context instanceof WaitCompressActivity || context instanceof PastFileViewActivity) {
                                return;
                            }
                            //浏览文件
                            openFile(item.t.getFilePath());
                        }
                    }
                }
            }
            //存储历史记录
            if (null != item && null != item.t) {
                HistoryFileBean historyFileBean = new HistoryFileBean();
                historyFileBean.setFilePath(item.t.getFilePath());
                historyFileBean.setType("visit");
                historyFileBean.setVisitTime(System.currentTimeMillis());
                historyFileBean.saveOrUpdate("filePath=? and type=?", item.t.getFilePath(), "visit");
            }
        }


    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        if (context instanceof PreviewFileActivity) {//图片预览的长按菜单
            previewBottomMenu.setVisibility(View.VISIBLE);
            editMenuView.setVisibility(View.GONE);
            setEditStatus(true);
            ((FileAdapter) adapter).setEdit(true);
        }
        return true;
    }

    private void openFile(String filePath) {
        // The checks run in order: archives first, then documents, pdf, video, audio, html and
        // png/jpg/jpeg images, with IntentBuilder.viewFile as the fallback. Extensions are
        // compared in lower case, so "Movie.MKV" opens as video. Any exception is printed and
        // swallowed.
        try {
            final File file = new File(filePath);
            if (CompressUtils.checkCompressFileName(filePath)) {
                AppUtils.openZip(context, filePath);
            } else {
                if (getDocType(file.getName())) {
                    AppUtils.openFileByType(context, file.getAbsolutePath(), "doc");
                } else if (TextUtils.equals(FileUtil.getExtFromFilename(file.getName().toLowerCase()), "pdf")) {
                    AppUtils.openFileByType(context, file.getAbsolutePath(), "pdf");
                } else if (TextUtils.equals(FileUtil.getExtFromFilename(file.getName().toLowerCase()), "mp4") || TextUtils
                        .equals(FileUtil.getExtFromFilename(file.getName().toLowerCase()), "3gp")
                        || TextUtils.equals(FileUtil.getExtFromFilename(file.getName().toLowerCase()), "mkv")
                        || TextUtils.equals(FileUtil.getExtFromFilename(file.getName().toLowerCase()), "avi")
                        || TextUtils.equals(FileUtil.getExtFromFilename(file.getName().toLowerCase()), "flv")
                        || TextUtils.equals(FileUtil.getExtFromFilename(file.getName().toLowerCase()), "rmvb")) {
                    AppUtils.openFileByType(context, file.getAbsolutePath(), "video");
                } else if (TextUtils.equals(FileUtil.getExtFromFilename(file.getName().toLowerCase()), "mp3")
                        || TextUtils.equals(FileUtil.getExtFromFilename(file.getName().toLowerCase()), "flac") ||
                        TextUtils.equals(FileUtil.getExtFromFilename(file.getName().toLowerCase()), "wav")) {
                    AppUtils.openFileByType(context, file.getAbsolutePath(), "music");
                } else if (TextUtils.equals(FileUtil.getExtFromFilename(file.getName().toLowerCase()), "html")) {
                    AppUtils.openFileByType(context, file.getAbsolutePath(), "html");
                } else if (getImgType(file.getName().toLowerCase())) {
                    PhotoVIewActivity.show(context, file.getAbsolutePath());
                } else {
                    IntentBuilder.viewFile(context, filePath);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Compares the name as given, so callers pass it lowercased. gif and bmp are not included.
     */
    private boolean getImgType(String flieNamw) {
        String[] typesArray = new String[]{"png", "jpg", "jpeg"};
        boolean findType = false;
        for (int i = 0; i < typesArray.length; i++) {
            if (TextUtils.equals(FileUtil.getExtFromFilename(flieNamw), typesArray[i])) {
                findType = true;
                return findType;
            }
        }
        return findType;
    }

    /**
     * Lowercases the name itself, so mixed-case names such as "Notes.TXT" still match.
     */
    private boolean getDocType(String flieNamw) {
        String[] typesArray = new String[]{"txt", "doc", "pptx", "ppt", "xlsx", "xls", "docx", "epub"};
        boolean findType = false;
        for (int i = 0; i < typesArray.length; i++) {
            if (TextUtils.equals(FileUtil.getExtFromFilename(flieNamw.toLowerCase()), typesArray[i])) {
                findType = true;
                return findType;
            }
        }
        return findType;
    }

    /**
     * Narrower than the video list in openFile: avi, flv and rmvb files open as video but are not
     * offered video compression.
     */
    private boolean isVideoType(String flieNamw) {
        String[] typesArray = new String[]{"mp4", "3gp", "mkv"};
        boolean findType = false;
        for (int i = 0; i < typesArray.length; i++) {
            if (TextUtils.equals(FileUtil.getExtFromFilename(flieNamw), typesArray[i])) {
                findType = true;
                return findType;
            }
        }
        return findType;
    }

    /**
     * Matches only gif and bmp, comparing the name as given.
     */
    private boolean isOtherImageType(String flieNamw) {
        String[] typesArray = new String[]{"gif", "bmp"};
        boolean findType = false;
        for (int i = 0; i < typesArray.length; i++) {
            if (TextUtils.equals(FileUtil.getExtFromFilename(flieNamw), typesArray[i])) {
                findType = true;
                return findType;
            }
        }
        return findType;
    }


    /**
     * 根据不同的activity，设置不同的ui
     */
    public void setEditStatus(boolean isEdit) {
        // Entering edit mode shows the bottom menu. ChoosePathActivity and ImageActivity also show
        // the title bar. WaitCompressActivity, AddCompressFileActivity and PreviewFileActivity
        // show the title bar and hide the menu, since they act through the confirm button instead.
        this.isEdit = isEdit;
        if (isEdit) {
            editMenuView.setVisibility(View.VISIBLE);
            if (context instanceof ChoosePathActivity || context instanceof ImageActivity) {
                editTitleView.setVisibility(View.VISIBLE);
            }
            if (context instanceof WaitCompressActivity || context instanceof AddCompressFileActivity) {
                editTitleView.setVisibility(View.VISIBLE);
                editMenuView.setVisibility(View.GONE);
            }
            if (context instanceof PreviewFileActivity) {
                editTitleView.setVisibility(View.VISIBLE);
                editMenuView.setVisibility(View.GONE);
            }
        } else {
            // Leaving edit mode unchecks every non-header row, turns off the edit flag on the five
            // adapter types handled here, and resets check-all, checkFiles and the count. It needs
            // the adapter from setAdapter.
            editMenuView.setVisibility(View.GONE);
            editTitleView.setVisibility(View.GONE);
            //清空所有checked。
            for (FileInfoSection fileInfoSection : getFileInfoSections()) {
                if (!fileInfoSection.isHeader) {
                    fileInfoSection.t.setSelected(false);
                }
            }
            if (adapter instanceof CateSectionAdapter) {
                ((CateSectionAdapter) adapter).setEdit(false);
            }
            if (adapter instanceof VideoAdapter) {
                ((VideoAdapter) adapter).setEdit(false);
            }
            if (adapter instanceof PictureAdapter) {
                ((PictureAdapter) adapter).setEdit(false);
            }
            if (adapter instanceof FileAdapter) {
                ((FileAdapter) adapter).setEdit(false);
            }
            if (adapter instanceof ImageAdapter) {
                ((ImageAdapter) adapter).setEdit(false);
            }
            checkAll = false;
            btnCheckAll.setText("全选");
            checkFiles.clear();
            setPickCountText(0);
        }
    }

    /**
     * Same as the one-argument form, except that ImageActivity shows the title bar only when
     * isEditFromAdd is false.
     */
    public void setEditStatus(boolean isEdit,boolean isEditFromAdd) {
        this.isEdit = isEdit;
        if (isEdit) {
            editMenuView.setVisibility(View.VISIBLE);
            if (context instanceof ChoosePathActivity || (!isEditFromAdd && context instanceof ImageActivity )) {
                editTitleView.setVisibility(View.VISIBLE);
            }
            if (context instanceof WaitCompressActivity || context instanceof AddCompressFileActivity) {
                editTitleView.setVisibility(View.VISIBLE);
                editMenuView.setVisibility(View.GONE);
            }
            if (context instanceof PreviewFileActivity) {
                editTitleView.setVisibility(View.VISIBLE);
                editMenuView.setVisibility(View.GONE);
            }
        } else {
            editMenuView.setVisibility(View.GONE);
            editTitleView.setVisibility(View.GONE);
            //清空所有checked。
            for (FileInfoSection fileInfoSection : getFileInfoSections()) {
                if (!fileInfoSection.isHeader) {
                    fileInfoSection.t.setSelected(false);
                }
            }
            if (adapter instanceof CateSectionAdapter) {
                ((CateSectionAdapter) adapter).setEdit(false);
            }
            if (adapter instanceof VideoAdapter) {
                ((VideoAdapter) adapter).setEdit(false);
            }
            if (adapter instanceof PictureAdapter) {
                ((PictureAdapter) adapter).setEdit(false);
            }
            if (adapter instanceof FileAdapter) {
                ((FileAdapter) adapter).setEdit(false);
            }
            if (adapter instanceof ImageAdapter) {
                ((ImageAdapter) adapter).setEdit(false);
            }
            checkAll = false;
            btnCheckAll.setText("全选");
            checkFiles.clear();
            setPickCountText(0);
        }
    }

    @Override
    public void deleteFile(FileInfo fileInfo) {
        // A null file is ignored, so nothing opens.
        if (fileInfo != null) {
            showDeleteFileDialog(fileInfo);
        }
    }

    private void showDeleteFileDialog(final FileInfo fileInfo) {
        // After a confirmed delete, the first non-header section with the same path is removed
        // from the adapter data. clearSelection then redraws the list and resets the count.
        final CustomDialog customDialog = CustomDialog.newDialog("确定删除该文件吗?");
        customDialog.show(context, context.getSupportFragmentManager(), new DialogClickListener() {
            @Override
            public void onConfirmClicked(String content) {
                ArrayList<FileInfo> fileInfos = new ArrayList<FileInfo>();
                fileInfos.add(fileInfo);
                if (fileOperateHelper.Delete(fileInfos)) {
                    List<FileInfoSection> fileInfoSections = getFileInfoSections();
                    for (int i = 0; i < fileInfoSections.size(); i++) {
                        FileInfoSection fileInfoSection = fileInfoSections.get(i);
                        if (!fileInfoSection.isHeader) {
                            if (fileInfoSection.t.getFilePath().equals(fileInfo.getFilePath())) {
                                fileInfoSections.remove(i);
                                break;
                            }
                        }
                    }
                    clearSelection();//刷新当前列表fileList
                }
                // The dialog closes whether or not the delete succeeded, unless the activity is
                // finishing.
                if (!context.isFinishing()) {
                    customDialog.dismiss();
                }
            }

            @Override
            public void onCancelClicked() {

            }
        });
    }

    @Override
    public void onFinish() {

    }


}
