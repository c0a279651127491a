/*
 * Lets the user pick, from a grid of image paths passed in through startMe, which images to
 * overwrite and which to keep, then processes the whole batch on a background HandlerThread. The
 * quality dialog's progress picks the mode. At 100, unselected images are byte-copied into the
 * compress folder and selected ones are recorded unchanged. Below 100, each image is re-encoded as
 * JPEG, selected ones in place and unselected ones into the compress folder. Every resulting path
 * collects in completedList and the batch stops at the first failure; on success all paths go to
 * DBHelper and the history screen opens, on failure the new copies are removed.
 */
package com.file.fileManage.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.file.fileManage.adapter.SelectImageAdapter;
import com.file.fileManage.base.BaseActivity;
import com.file.fileManage.db.DBHelper;
import com.file.fileManage.fileHelper.FileUtil;
import com.file.fileManage.utils.CommonUtils;
import com.file.fileManage.utils.CompressConstant;
import com.file.fileManage.weight.ImageCompressQualityDialog;

import dmax.dialog.SpotsDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.zdevs.add.R;

/**
 * 选择图片
 */
public class SelectImageReplaceActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Message codes for MyHandler: EVENT_COPY runs copyImageFiles and EVENT_COMPRESS runs
     * compressQualityImages, both off the UI thread.
     */
    private static final int EVENT_COPY = 1;
    private static final int EVENT_COMPRESS = 2;
    private SelectImageAdapter mAdapter;
    /**
     * Image paths from the launching intent; index i here matches index i of the adapter's
     * selected array, so the order must not change.
     */
    private String[] paths;
    private TextView mTvSelectAll;
    /**
     * Select-all toggle state, flipped on each tap of mTvSelectAll and pushed to the adapter as a
     * whole.
     */
    private boolean isSelectAll;
    private AlertDialog mCompressLoadingDialog;
    private DBHelper mDBHelper;
    private ImageCompressQualityDialog mImageCompressQualityDialog;
    /**
     * Bound to a background looper, so batch work never runs on the UI thread.
     */
    private MyHandler mHandler;
    /**
     * Paths written or kept by the current batch. On success they are saved to the database; on
     * failure the written copies among them (never the source images) are deleted.
     */
    private List<String> completedList;

    /**
     * Launches the screen with the image paths under the "paths" extra; initData reads that same
     * key and uses the array's length at once, so the array must be supplied.
     */
    public static void startMe(Context context, String[] paths) {
        Intent intent = new Intent(context, SelectImageReplaceActivity.class);
        intent.putExtra("paths", paths);
        context.startActivity(intent);
    }

    private void initData() {
        paths = getIntent().getStringArrayExtra("paths");
        // Sized to the batch, since each image adds at most one entry.
        completedList = new ArrayList<>(paths.length);
    }

    private void initHandler() {
        // One dedicated thread handles messages one after another, so a copy or compress batch
        // runs serially and away from the UI.
        HandlerThread handlerThread = new HandlerThread("");
        handlerThread.start();
        mHandler = new MyHandler(handlerThread.getLooper());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // quitSafely lets messages already due finish, drops later ones, and then ends the
        // background thread; without it the thread would outlive the screen.
        mHandler.getLooper().quitSafely();
    }

    @Override
    public void init() {
        // initData must run before the adapter is built, because the adapter is given paths; the
        // handler must exist before any click can send it a message.
        initData();
        initHandler();
        mDBHelper = new DBHelper(this);
        ImageView ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        TextView tvNext = findViewById(R.id.tv_next);
        tvNext.setOnClickListener(this);
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setOnClickListener(this);
        mTvSelectAll = findViewById(R.id.tv_select_all);
        mTvSelectAll.setOnClickListener(this);

        GridView gridView = findViewById(R.id.gridview);
        mAdapter = new SelectImageAdapter(this, paths);
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_select_image_replace;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_back:
            case R.id.tv_title:
                finish();
                break;
            case R.id.tv_next:
                next();
                break;
            case R.id.tv_select_all:
                // Each tap switches between selecting and clearing every item; the label names the
                // action the next tap will perform.
                isSelectAll = !isSelectAll;
                if (isSelectAll) {
                    mTvSelectAll.setText("全不选");
                } else {
                    mTvSelectAll.setText("全选");
                }
                mAdapter.setSelectStatus(isSelectAll);
                break;
        }
    }

    private void next() {
        showImageCompressQualityDialog();
    }

    /**
     * Built once and reused; the click listener reads the dialog's progress at the moment of the
     * tap.
     */
    private void showImageCompressQualityDialog() {
        if (mImageCompressQualityDialog == null) {
            mImageCompressQualityDialog = new ImageCompressQualityDialog(this);
            mImageCompressQualityDialog.setImageInfoVisibility(View.GONE);
            mImageCompressQualityDialog.setOnCompressClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mImageCompressQualityDialog.dismiss();
                    showImageCompressLoadingDialog();
                    // Cleared before each new batch so entries from an earlier run are neither
                    // saved again nor deleted.
                    completedList.clear();
                    // A progress of 100 means no re-encoding: the files are copied byte for byte
                    // instead of compressed.
                    if (mImageCompressQualityDialog.getProgress() == 100) {
                        mHandler.sendEmptyMessage(EVENT_COPY);
                    } else {
                        mHandler.sendEmptyMessage(EVENT_COMPRESS);
                    }
                }
            });
        }
        if (!isFinishing()) {
            if (!mImageCompressQualityDialog.isShowing()) {
                mImageCompressQualityDialog.show();
            }
        }
    }

    private void showImageCompressLoadingDialog() {
        if (mCompressLoadingDialog == null) {
            // Not cancelable, so the user cannot dismiss it while the background batch is still
            // running; handleCompressResult closes it.
            mCompressLoadingDialog = new SpotsDialog.Builder().setContext(this).setCancelable(false)
                    .setMessage("图片批量压缩中...").build();
        }
        if (!isFinishing()) {
            if (!mCompressLoadingDialog.isShowing()) {
                mCompressLoadingDialog.show();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Selection state lives in the adapter; the batch methods read it back through
        // getSelectedArray.
        mAdapter.setCheckedByIndex(position);
    }

    /**
     * Copy mode, run on the handler thread: a selected image is recorded as it is, and an
     * unselected one is copied into the compress folder.
     */
    private void copyImageFiles() {
        boolean[] selectedArray = mAdapter.getSelectedArray();
        int i;
        // i is kept after the loop and equals the array length only when no copy failed. For three
        // images with a failure at index 1, the loop breaks with i = 1, so success is false and
        // nothing is saved.
        for (i = 0; i < selectedArray.length; i++) {
            if (!selectedArray[i]) {
                if (!copyImage(paths[i])) {
                    break;
                }
            } else {
                completedList.add(paths[i]);
            }
        }
        boolean success = i == selectedArray.length;
        if (success) {
            // Only a fully finished batch is written to the database; a partial one is rolled back
            // in handleCompressResult.
            for (int j = 0; j < completedList.size(); j++) {
                mDBHelper.saveCompressImagePath(completedList.get(j));
            }
        }
        handleCompressResult(success);
    }

    /**
     * Called from the background thread, so the dialog, toast and navigation are posted to the UI
     * thread.
     */
    private void handleCompressResult(final boolean success) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissImageCompressLoadingDialog();
                if (success) {
                    Toast.makeText(SelectImageReplaceActivity.this, "批量压缩成功", Toast.LENGTH_SHORT).show();
                    ImageHistoryActivity.startMe(mActivity);
                } else {
                    deleteCompletedImageFile();
                    Toast.makeText(SelectImageReplaceActivity.this, "批量压缩失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * 批量压缩失败，删除已经完成的文件。
     */
    private void deleteCompletedImageFile() {
        for (int i = 0; i < completedList.size(); i++) {
            // Membership in paths is how a launch path is told apart from a newly written copy;
            // only copies are deleted.
            if (!Arrays.asList(paths).contains(completedList.get(i))) {
                new File(completedList.get(i)).delete();
            }
        }
        completedList.clear();
    }

    private void dismissImageCompressLoadingDialog() {
        // Nothing to close if no batch was ever started.
        if (mCompressLoadingDialog == null) {
            return;
        }
        if (!isFinishing()) {
            if (mCompressLoadingDialog.isShowing()) {
                mCompressLoadingDialog.dismiss();
            }
        }
    }

    private class MyHandler extends Handler {
        MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs on the background looper's thread; unknown codes are ignored.
            switch (msg.what) {
                case EVENT_COPY:
                    copyImageFiles();
                    break;
                case EVENT_COMPRESS:
                    compressQualityImages();
                    break;
            }
        }
    }

    /**
     * Inserts "_" and the current time in milliseconds before the last dot, for example "a.jpg"
     * becomes "a_<millis>.jpg". A name without a dot gets it at the end, "a" becomes "a_<millis>".
     */
    private String buildCompressFileName(String src) {
        File file = new File(src);
        String fileName = file.getName();
        int index = fileName.lastIndexOf(".");
        StringBuilder sb = new StringBuilder(fileName);
        sb.insert(index < 0 ? fileName.length() : index, "_" + System.currentTimeMillis());
        return sb.toString();
    }

    /**
     * Copies one image into the compress folder under a time-stamped name, then records the new
     * path and passes it to CommonUtils.scanFile; on failure nothing is recorded.
     */
    private boolean copyImage(String srcPath) {
        String compressFileName = buildCompressFileName(srcPath);
        // The folder constant is joined directly with the file name, so it must end with a path
        // separator.
        String toPath = CompressConstant.IMAGE_COMPRESS_FOLDER + compressFileName;
        boolean success = copyFile(srcPath, toPath);
        if (success) {
            completedList.add(toPath);
            CommonUtils.scanFile(mActivity, toPath);
        }
        return success;
    }

    private boolean copyFile(String srcPath, String toPath) {
        // The target folder is created here because FileOutputStream fails when the parent
        // directory is missing.
        File file = new File(CompressConstant.IMAGE_COMPRESS_FOLDER);
        if (!file.exists()) {
            file.mkdirs();
        }
        byte[] bytes = new byte[1024];
        FileOutputStream fos = null;
        FileInputStream fis = null;
        try {
            fos = new FileOutputStream(toPath);
            fis = new FileInputStream(srcPath);
            int len = 0;
            // Copies in 1024-byte chunks; read returns -1 at end of file and otherwise the count
            // filled, so only that part of the buffer is written.
            while ((len = fis.read(bytes)) != -1) {
                fos.write(bytes, 0, len);
            }
            fos.flush();
            return true;
        } catch (FileNotFoundException e) {
            // Any open, read or write error is reported as false; the finally block still closes
            // whichever streams were opened.
            return false;
        } catch (IOException e) {
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Compress mode: every image is re-encoded, with selected ones replacing the original and
     * unselected ones written as new files. As in copyImageFiles, i reaches the array length only
     * if no image failed.
     */
    private void compressQualityImages() {
        boolean[] selectedArray = mAdapter.getSelectedArray();
        // The dialog's raw progress; compressQuality lowers it further for files that are not PNG.
        int quality = mImageCompressQualityDialog.getProgress();
        int i = 0;
        for (; i < selectedArray.length; i++) {
            boolean success = compressQuality(quality, paths[i], selectedArray[i]);
            if (!success) {
                break;
            }
        }
        boolean success = i == selectedArray.length;
        if (success) {
            for (int j = 0; j < completedList.size(); j++) {
                mDBHelper.saveCompressImagePath(completedList.get(j));
            }
        }
        handleCompressResult(success);
    }

    /**
     * Quality压缩
     *
     * @param quality   压缩质量
     * @param fileSrc   源文件路径
     * @param isReplace 是否替换原图
     * @return boolean  是否成功
     */
    private boolean compressQuality(int quality, String fileSrc, boolean isReplace) {
        String compressFileName = buildCompressFileName(fileSrc);
        // Replace mode writes next to the source as "<path>_temp", so "a.jpg" gets "a.jpg_temp"
        // and the original stays intact until the new file is complete.
        String filePath = isReplace ? fileSrc + "_temp" : CompressConstant.IMAGE_COMPRESS_FOLDER + compressFileName;
        File file = new File(CompressConstant.IMAGE_COMPRESS_FOLDER);
        if (!file.exists()) {
            file.mkdirs();
        }
        FileOutputStream out = null;
        boolean success = false;
        // Files that are not PNG get 60 percent of the chosen quality, truncated: a progress of 75
        // becomes 45, while a PNG keeps 75.
        if (!TextUtils.equals(FileUtil.getExtFromFilename(fileSrc).toLowerCase(), "png")) {
            quality = (int) (quality * 0.6);
        }
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(fileSrc);
            // A file that does not decode as an image fails here, before any output is written.
            if (bitmap == null) {
                return false;
            }
            out = new FileOutputStream(filePath);
            // Output is always JPEG whatever the source format; success stays false if the encoder
            // fails or an exception is thrown.
            success = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
        } catch (FileNotFoundException ignored) {
        } catch (IOException ignored) {
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Replace mode swaps files only after a complete write: the source is deleted first and
        // the temp file is renamed onto its path. If the delete fails, the temp file is removed
        // and the image counts as failed.
        if (success) {
            if (isReplace) {
                File src = new File(fileSrc);
                File tmpFile = new File(filePath);
                if (src.delete()) {
                    tmpFile.renameTo(src);
                } else {
                    tmpFile.delete();
                    return false;
                }
                // The recorded and scanned path is the original one, since that is where the
                // result now lives.
                filePath = fileSrc;
                completedList.add(fileSrc);
            } else {
                // A new copy under the compress folder, which is deleted again if the batch fails.
                completedList.add(filePath);
            }
            CommonUtils.scanFile(mActivity, filePath);
        }
        return success;
    }
}
