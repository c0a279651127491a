/*
 * Shows the device's images in a three-column grid of header and item sections, with edit mode,
 * select-all, sort by size and delete. Image lists arrive as a sticky EventBus event and delete
 * requests as another event. Both are passed as messages to a background HandlerThread, whose
 * handler groups or prunes the lists and then posts adapter and dialog updates back to the UI
 * thread. fileInfoList holds the grouped, default-order sections. The size sort gives the adapter
 * a separate sorted list of items only, and the default sort hands fileInfoList back. Edit state,
 * selection and file actions go through FileViewInteractionHub, which shares the adapter and
 * RecyclerView with this activity.
 */
package com.file.fileManage.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.file.fileManage.adapter.ImageAdapter;
import com.file.fileManage.base.BaseActivity;
import com.file.fileManage.callback.OnMenuClickedListener;
import com.file.fileManage.event.ImageEvent;
import com.file.fileManage.fileHelper.FileInfo;
import com.file.fileManage.fileHelper.FileInfoSection;
import com.file.fileManage.fileHelper.FileViewInteractionHub;
import com.file.fileManage.utils.CompressMessageEvent;
import com.file.fileManage.utils.PictureUtils;
import com.file.fileManage.utils.ScreenUtils;
import com.file.fileManage.weight.SimpleToolbar;
import com.yingyongduoduo.ad.ADControl;

import dmax.dialog.SpotsDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.zdevs.add.R;

public class ImageActivity extends BaseActivity implements OnMenuClickedListener {

    /**
     * Message codes for MyHandler: EVENT_DATA carries a List<FileInfo> to group, and
     * EVENT_DELETE_FILE carries the List<FileInfoSection> that was deleted.
     */
    private static final int EVENT_DATA = 0X01;
    private static final int EVENT_DELETE_FILE = 0X02;
    //数据
    private List<FileInfoSection> fileInfoList = new ArrayList<>();
    //适配器
    private ImageAdapter mAdapter;

    private FileViewInteractionHub fileViewInteractionHub;
    private MyHandler mHandler;
    /**
     * Flipped by each select-all tap; false means the next tap selects everything.
     */
    private boolean isSelectAll;
    private AlertDialog mDeleteFileDialog;
    /**
     * Intent extra set by gotoImage; the value "add" in any letter case turns on add mode, see
     * isAdd.
     */
    private String type;

    /**
     * Created on the first sort tap and reused afterwards.
     */
    private PopupWindow mSortPopup;
    /**
     * Kept so deleteFile can tell whether the size sort is active; it stays null until the popup
     * has been opened once.
     */
    private RadioButton mRbSize;

    View rootView;
    RecyclerView rv;
    SimpleToolbar toolbar;

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onImageEvent(ImageEvent event) {
        // Removing the sticky copy stops the same list from being delivered again on a later
        // register, which would append its sections a second time in handleImageData.
        EventBus.getDefault().removeStickyEvent(event);
        // The list goes to the handler thread so the grouping in handleImageData runs off the UI
        // thread.
        Message msg = mHandler.obtainMessage();
        msg.what = EVENT_DATA;
        msg.obj = event.getFileInfoList();
        mHandler.sendMessage(msg);
    }

    private void initHandler() {
        // Each activity instance starts its own thread, and onDestroy quits its looper.
        HandlerThread handlerThread = new HandlerThread("");
        handlerThread.start();
        mHandler = new MyHandler(handlerThread.getLooper());
    }

    @Override
    public void init() {
        // The handler must exist before register below, because register delivers a pending sticky
        // ImageEvent at once and onImageEvent uses mHandler.
        initHandler();
        type = getIntent().getStringExtra("type");
        adControl = new ADControl();
        rootView = findViewById(R.id.rootView);
        rv = findViewById(R.id.rv);
        toolbar = findViewById(R.id.toolBar);
        setupTool();
        rv.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ImageAdapter(fileInfoList);
        rv.setLayoutManager(new GridLayoutManager(this, 3));
        rv.setAdapter(mAdapter);
        mAdapter.bindToRecyclerView(rv);
        fileViewInteractionHub = new FileViewInteractionHub(this, this);
        fileViewInteractionHub.setAdapter(mAdapter);
        if (isAdd()) {
            fileViewInteractionHub.addFileToDocument(toolbar);
        }
        fileViewInteractionHub.setRV(rv);
        EventBus.getDefault().register(this);
    }

    private boolean isAdd() {
        // A null or empty type means not add mode.
        return !TextUtils.isEmpty(type) && "add".equalsIgnoreCase(type);
    }

    /**
     * Runs on the HandlerThread's looper, so handleImageData and deleteFile execute off the UI
     * thread and must post view work through runOnUiThread.
     */
    private class MyHandler extends Handler {

        MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case EVENT_DATA:
                    handleImageData((List<FileInfo>) msg.obj);
                    break;
                case EVENT_DELETE_FILE:
                    deleteFile((List<FileInfoSection>) msg.obj);
                    break;
            }
        }
    }

    /**
     * Entry point for other screens; type is stored as the "type" extra that init reads.
     */
    public static void gotoImage(Context context, String type) {
        Intent intent = new Intent(context, ImageActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    private void setupTool() {
        toolbar.setMainTitle("手机图片");
        toolbar.setMenuLeft(0, this);
        toolbar.setBackClickListener(this);
        toolbar.setSelectAllOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdapter != null) {
                    // The flag, the adapter's checkboxes, the button text and the hub's selection
                    // are switched together, so the next tap always does the opposite.
                    isSelectAll = !isSelectAll;
                    mAdapter.changeSelectStatus(isSelectAll);
                    if (isSelectAll) {
                        toolbar.setSelectAllText("全不选");
                        fileViewInteractionHub.setSelectAll();
                    } else {
                        toolbar.setSelectAllText("全选");
                        fileViewInteractionHub.clearSelectAll();
                    }
                }
            }
        });
        toolbar.setSortVisibility(View.VISIBLE);
        toolbar.setOnSortClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortPopupWindow();
            }
        });
        setSupportActionBar(toolbar);
    }

    private void showSortPopupWindow() {
        if (mSortPopup == null) {
            View view = getLayoutInflater().inflate(R.layout.popup_sort, null);
            RadioButton rbDefault = view.findViewById(R.id.rb_default);
            mRbSize = view.findViewById(R.id.rb_size);
            rbDefault.setOnClickListener(this);
            mRbSize.setOnClickListener(this);
            rbDefault.setOnCheckedChangeListener(mOnCheckedChangeListener);
            mRbSize.setOnCheckedChangeListener(mOnCheckedChangeListener);
            // The popup is 100dp wide and its x offset is the screen width minus 110dp, leaving
            // 10dp at the right. For example, at 1080px wide and 3px per dp the width is 300, x is
            // 1080 − 330 = 750, and the popup ends at 1050.
            int width = (int) ScreenUtils.dip2px(100f);
            mSortPopup = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT);
            mSortPopup.setElevation(10f);
            mSortPopup.setOutsideTouchable(true);
            mSortPopup.setTouchable(true);
            // Focusable together with outside touchable lets a touch outside the popup close it.
            mSortPopup.setFocusable(true);
        }
        // No window is shown for a finishing activity, and a popup that is already open is not
        // shown twice.
        if (!isFinishing() && !mSortPopup.isShowing()) {
            int x = getResources().getDisplayMetrics().widthPixels - (int) ScreenUtils.dip2px(110f);
            mSortPopup.showAsDropDown(toolbar, x, 0);
        }
    }

    /**
     * Orders sections by file size, largest first. For sizes 5 and 9, compare returns 1, so the 9
     * item comes first. sortSize passes only non-header sections, so the header branches are not
     * reached from there.
     */
    private Comparator<FileInfoSection> mSortComparator = new Comparator<FileInfoSection>() {
        @Override
        public int compare(FileInfoSection o1, FileInfoSection o2) {
            FileInfo lhs = o1.t;
            FileInfo rhs = o2.t;
            if (o1.isHeader) {
                return -1;
            } else if (o2.isHeader) {
                return 1;
            }
            if (lhs.getFileSize() < rhs.getFileSize())
                return 1;
            else if (lhs.getFileSize() > rhs.getFileSize())
                return -1;
            else
                return 0;
        }
    };

    /**
     * Builds a flat list of items without headers, sorts it, and hands it to the adapter as sort
     * type 1. fileInfoList keeps its grouped order so defaultSort can restore it. Scrolling to the
     * top first shows the start of the new order.
     */
    private void sortSize() {
        rv.scrollToPosition(0);
        List<FileInfoSection> list = new ArrayList<>();
        for (int i = 0; i < fileInfoList.size(); i++) {
            FileInfoSection section = fileInfoList.get(i);
            if (!section.isHeader) {
                list.add(section);
            }
        }
        Collections.sort(list, mSortComparator);
        mAdapter.setSortType(1, list);
    }

    private void defaultSort() {
        rv.scrollToPosition(0);
        // Sort type 0 gives the adapter the grouped list, headers included, again.
        mAdapter.setSortType(0, fileInfoList);
    }

    private void dismissSortPopupWindow() {
        if (!isFinishing() && mSortPopup != null && mSortPopup.isShowing()) {
            mSortPopup.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        // The radio button clicks only close the popup; the sorting itself runs from
        // mOnCheckedChangeListener.
        int id = view.getId();
        if (id == R.id.btnBack) {
            finish();
        } else if (id == R.id.imgTitleMenuLeft) { // 进入编辑态
            mAdapter.setEdit(true);
            fileViewInteractionHub.setEditStatus(true);
        } else if (id == R.id.tv_cancel) {// 取消编辑态
            mAdapter.setEdit(false);
            fileViewInteractionHub.setEditStatus(false);
            // Puts the toolbar back in its browse state: menu button restored, select-all hidden,
            // sort shown.
            toolbar.setMenuLeft(0, this);
            toolbar.setSelectAllVisibility(View.GONE);
            toolbar.setSortVisibility(View.VISIBLE);
        } else if (id == R.id.rb_default) {
            dismissSortPopupWindow();
        } else if (id == R.id.rb_size) {
            dismissSortPopupWindow();
        }
    }

    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Calls for a button becoming unchecked are ignored, so only the newly checked choice
            // triggers a sort.
            if (!isChecked) {
                return;
            }
            switch (buttonView.getId()) {
                case R.id.rb_default:
                    defaultSort();
                    break;
                case R.id.rb_size:
                    sortSize();
            }
        }
    };

    @Override
    public void notifyPathChanged(String currentPath) {

    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_music;
    }

    @Override
    public void onDestroy() {
        // Unregistering first means no event handler can post to mHandler after its looper has
        // quit below.
        EventBus.getDefault().unregister(this);
        // Drops queued data and delete messages and ends the handler thread, so it does no more
        // work after the activity is gone.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.getLooper().quit();
        }
        super.onDestroy();
    }

    @Override
    public View getViewById(int id) {
        // Lookups are limited to the rootView subtree.
        return rootView.findViewById(id);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back while editing leaves edit mode and is consumed by returning true, instead
                // of closing the screen. Outside edit mode the default handling runs. In add mode
                // the select-all text and menu button are not reset here.
                if (fileViewInteractionHub.isEdit()) {
                    fileViewInteractionHub.setEditStatus(false);
                    if (!isAdd()) {
                        toolbar.setSelectAllText("全选");
                        toolbar.setSelectAllVisibility(View.GONE);
                        toolbar.setMenuLeft(0, this);
                    }
                    toolbar.setSortVisibility(View.VISIBLE);
                    fileViewInteractionHub.cancelAdd(toolbar);
                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The last clicked item may have been deleted while this screen was hidden. If its file is
        // gone, its row is dropped. The position is one of the shown list (the sorted one under
        // size sort). The bounds check covers a negative or stale position.
        int position = fileViewInteractionHub.getClickPos();
        List<FileInfoSection> shown = mAdapter.getData();
        if (position >= 0 && position < shown.size()) {
            FileInfoSection infoSection = shown.get(position);
            if (!infoSection.isHeader) {
                String path = infoSection.t.getFilePath();
                File file = new File(path);
                if (!file.exists()) {
                    fileInfoList.remove(infoSection);
                    shown.remove(infoSection);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
        // This refresh always runs, so the rows redraw on return even when nothing was removed.
        mAdapter.notifyDataSetChanged();
        adControl.addAd(findViewById(R.id.adLinearLayout), this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processDeleteFileEvent(CompressMessageEvent.DeleteFileMessageEvent event) {
        List<FileInfoSection> fileList = event.fileList;
        // Null or empty lists are ignored, so no progress dialog is shown for them.
        if (fileList == null || fileList.isEmpty()) {
            return;
        }
        // The dialog is shown on the main thread before the delete message is queued, and
        // deleteFile dismisses it from the UI thread when done.
        showDeleteFileDialog();
        Message msg = mHandler.obtainMessage();
        msg.what = EVENT_DELETE_FILE;
        msg.obj = fileList;
        mHandler.sendMessage(msg);
    }

    private void showDeleteFileDialog() {
        if (mDeleteFileDialog == null) {
            // Built once and reused; it can't be cancelled, so it stays up until
            // dismissDeleteDialog.
            mDeleteFileDialog = new SpotsDialog.Builder().setContext(this).setMessage("文件删除中...").setCancelable(false).build();
        }
        if (!isFinishing() && !mDeleteFileDialog.isShowing()) {
            mDeleteFileDialog.show();
        }
    }

    private void dismissDeleteDialog() {
        if (mDeleteFileDialog != null && !isFinishing() && mDeleteFileDialog.isShowing()) {
            mDeleteFileDialog.dismiss();
        }
    }

    private void deleteFile(List<FileInfoSection> files) {
        // Under the size sort the adapter shows the separate list from sortSize, so the grouped
        // fileInfoList is pruned here by file path, ready for a later defaultSort. Under the
        // default sort this list is left untouched here. Each deleted file removes at most the
        // first section with the same path, and the break stops the scan right after the removal
        // at index j.
        if (mRbSize != null && mRbSize.isChecked()) {
            for (int i = 0; i < files.size(); i++) {
                FileInfo fileInfo = files.get(i).t;
                for (int j = 0; j < fileInfoList.size(); j++) {
                    FileInfoSection info = fileInfoList.get(j);
                    if (!info.isHeader) {
                        FileInfo temp = info.t;
                        if (fileInfo.getFilePath().equals(temp.getFilePath())) {
                            fileInfoList.remove(j);
                            break;
                        }
                    }
                }
            }
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs after the pruning: clears the hub's selection and closes the progress
                // dialog.
                fileViewInteractionHub.clearSelection();
                dismissDeleteDialog();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processFinishActivityEvent(CompressMessageEvent.FinishActivityMessageEvent event) {
        // Any FinishActivityMessageEvent closes this screen.
        finish();
    }

    private void handleImageData(List<FileInfo> fileInfoList) {
        // pickGroup builds header and item sections here. The adapter's own list takes them, and
        // the adapter receives the whole list again, only on the UI thread.
        final List<FileInfoSection> sections = PictureUtils.pickGroup(fileInfoList);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // addAll appends, so a second ImageEvent adds its sections after those already
                // shown instead of replacing them.
                ImageActivity.this.fileInfoList.addAll(sections);
                ImageActivity.this.mAdapter.replaceData(ImageActivity.this.fileInfoList);
            }
        });
    }
}
