/*
 * Shows the image whose path arrives in the launching intent and lets the user shrink it, either
 * to new pixel dimensions or by re-encoding at a lower quality. The output goes either to a
 * timestamped file in the compress folder or over the source. A click opens one of two settings
 * dialogs. Each dialog's callback shows a loading dialog and posts a message to MyHandler, which
 * runs on a background HandlerThread and decodes, scales, re-encodes or copies the file there.
 * Each worker then posts a runnable back to the UI thread. That runnable sets compressPath,
 * records it, dismisses the dialogs and shows a success tip or a failure toast.
 */
package com.file.fileManage.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.file.fileManage.base.BaseActivity;
import com.file.fileManage.dao.HistoryFileBean;
import com.file.fileManage.db.DBHelper;
import com.file.fileManage.fileHelper.FileUtil;
import com.file.fileManage.utils.CommonUtils;
import com.file.fileManage.utils.CompressConstant;
import com.file.fileManage.weight.CompressTipDialog;
import com.file.fileManage.weight.ImageCompressQualityDialog;
import com.file.fileManage.weight.ImageCompressSettingDialog;

import dmax.dialog.SpotsDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import ru.zdevs.add.R;

public class SelectImageCompressTypeActivity extends BaseActivity {

    /**
     * Created on first use. compressBitmap and copyImageFile read its override checkbox from the
     * handler thread, which is safe only because those workers are reached solely through this
     * dialog's callback, after it has been built.
     */
    private ImageCompressSettingDialog mImageCompressSettingDialog;
    private AlertDialog mCompressLoadingDialog;
    /**
     * Bound to a background looper, so every message runs off the UI thread, one at a time, in the
     * order it was sent.
     */
    private MyHandler mHandler;
    /**
     * Message codes for MyHandler. EVENT_COPY carries no payload, EVENT_COMPRESS_BITMAP carries an
     * int[]{width, height}, and EVENT_COMPRESS_QUALITY_BITMAP carries a boxed Integer quality.
     */
    private static final int EVENT_COPY = 1;
    private static final int EVENT_COMPRESS_BITMAP = 2;
    private static final int EVENT_COMPRESS_QUALITY_BITMAP = 3;
    /**
     * Read by every worker, and overwritten in place when override is checked.
     */
    private String srcPath;
    /**
     * Set on the UI thread just before the tip dialog shows; the tip's view button opens this
     * path.
     */
    private String compressPath;
    private DBHelper mDBHelper;
    private CompressTipDialog mCompressTipDialog;
    private ImageCompressQualityDialog mImageCompressQualityDialog;

    /**
     * Puts the image path under the "path" extra, which init reads back.
     */
    public static void startMe(Context context, String path) {
        Intent intent = new Intent(context, SelectImageCompressTypeActivity.class);
        intent.putExtra("path", path);
        context.startActivity(intent);
    }

    @Override
    public void init() {
        // The handler must exist before any click can post work to it.
        initHandler();
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_history).setOnClickListener(this);
        findViewById(R.id.tv_title).setOnClickListener(this);
        mDBHelper = new DBHelper(this);
        srcPath = getIntent().getStringExtra("path");
        findViewById(R.id.tv_measure).setOnClickListener(this);
        findViewById(R.id.tv_size).setOnClickListener(this);
        ImageView imageView = findViewById(R.id.imageview);
        // srcPath is used here without a null check, so the intent has to carry the path extra.
        imageView.setImageURI(Uri.fromFile(new File(srcPath)));
    }

    private void initHandler() {
        // The thread keeps running until onDestroy quits its looper.
        HandlerThread handlerThread = new HandlerThread("");
        handlerThread.start();
        mHandler = new MyHandler(handlerThread.getLooper());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // quitSafely delivers messages that are already due and drops later ones; a worker that
        // has already started still runs to its end.
        mHandler.getLooper().quitSafely();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.tv_title:
                finish();
                break;
            case R.id.tv_history:
                ImageHistoryActivity.startMe(mActivity);
                break;
            case R.id.tv_measure:
                showImageCompressSettingDialog();
                break;
            case R.id.tv_size:
                showImageCompressQualityDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Built once, bound to srcPath, with its confirm callback routed to compressMeasure; later
     * calls re-show the same instance.
     */
    private void showImageCompressSettingDialog() {
        if (mImageCompressSettingDialog == null) {
            mImageCompressSettingDialog = new ImageCompressSettingDialog(this);
            mImageCompressSettingDialog.setFilePath(srcPath);
            mImageCompressSettingDialog.setOnCompressImageListener(new ImageCompressSettingDialog.OnCompressImageListener() {
                @Override
                public void onCompressImage(int oldWidth, int oldHeight, int newWidth, int newHeight) {
                    compressMeasure(oldWidth, oldHeight, newWidth, newHeight);
                }
            });
        }
        if (!isFinishing() && !mImageCompressSettingDialog.isShowing()) {
            mImageCompressSettingDialog.show();
        }
    }

    private void dismissImageCompressSettingDialog() {
        if (mImageCompressSettingDialog == null) {
            return;
        }
        if (!isFinishing() && mImageCompressSettingDialog.isShowing()) {
            mImageCompressSettingDialog.dismiss();
        }
    }

    /**
     * 改变尺寸压缩
     */
    private void compressMeasure(int oldWidth, int oldHeight, int newWidth, int newHeight) {
        // The loading dialog is shown on the UI thread before the work is queued, and each
        // worker's result runnable dismisses it.
        showImageCompressDialog();
        // Unchanged dimensions skip decoding and copy the file as it is. For example, 1920x1080 to
        // 1920x1080 sends EVENT_COPY, while 1920x1080 to 960x540 sends {960, 540}.
        if (oldWidth == newWidth && oldHeight == newHeight) {
            mHandler.sendEmptyMessage(EVENT_COPY);
        } else {
            int[] array = new int[]{
                    newWidth, newHeight
            };
            Message message = mHandler.obtainMessage();
            message.what = EVENT_COMPRESS_BITMAP;
            message.obj = array;
            mHandler.sendMessage(message);
        }
    }

    /**
     * Chooses the encoder from the source extension, compared case-insensitively: "a.PNG" gives
     * PNG, and any other extension gives JPEG.
     */
    private Bitmap.CompressFormat convertCompressFormat() {
        String ext = FileUtil.getExtFromFilename(srcPath);
        if (TextUtils.equals(ext.toLowerCase(), "png")) {
            return Bitmap.CompressFormat.PNG;
        }
        return Bitmap.CompressFormat.JPEG;
    }

    /**
     * 改变尺寸压缩
     */
    private void compressBitmap(int newWidth, int newHeight) {
        // Runs on the handler thread. It decodes the full-size bitmap and scales it with filtering
        // to exactly newWidth by newHeight, so the aspect ratio is whatever the dialog supplied.
        Bitmap oldBitmap = BitmapFactory.decodeFile(srcPath);
        // A file that does not decode as an image leaves newBitmap null and ends as a failure.
        Bitmap newBitmap = oldBitmap == null ? null : Bitmap.createScaledBitmap(oldBitmap, newWidth, newHeight, true);
        String fileName = buildCompressFileName();
        String path = CompressConstant.IMAGE_COMPRESS_FOLDER + fileName;
        File file = new File(CompressConstant.IMAGE_COMPRESS_FOLDER);
        if (!file.exists()) {
            file.mkdirs();
        }
        // With override checked, output first goes to a "_temp" file in the compress folder, so
        // the source stays intact until the new bitmap has been written; without override, the
        // timestamped name is the final output.
        boolean checkOverride = mImageCompressSettingDialog.isCheckOverride();
        final String destPath;
        if (checkOverride) {
            destPath = path + "_temp";
        } else {
            destPath = path;
        }
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(destPath);
            // Quality 100 is passed, so the size drop comes only from the lower pixel count; the
            // PNG encoder ignores the quality value.
            final boolean succeed = newBitmap != null && newBitmap.compress(convertCompressFormat(), 100, outputStream);
            // Dialogs, toasts and compressPath are only touched inside this UI-thread runnable.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissImageCompressLoadingDialog();
                    if (succeed) {
                        if (checkOverride) {
                            File file = new File(srcPath);
                            // The source is deleted first so that the rename target is free.
                            file.delete();
                            File tmpFile = new File(destPath);
                            // The temp file is in the compress folder, which can be on another
                            // volume than the source; a rename fails there, so it is copied instead.
                            if (!tmpFile.renameTo(file) && !(copyFile(destPath, srcPath) && tmpFile.delete())) {
                                Toast.makeText(SelectImageCompressTypeActivity.this, "压缩失败", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            compressPath = srcPath;
                        } else {
                            compressPath = destPath;
                        }
                        // Records the output in the database and passes it to
                        // CommonUtils.scanFile; this path does not call saveHistory.
                        mDBHelper.saveCompressImagePath(compressPath);
                        CommonUtils.scanFile(mActivity, compressPath);
                        dismissImageCompressSettingDialog();
                        showCompressTipDialog();
                    } else {
                        Toast.makeText(SelectImageCompressTypeActivity.this, "压缩失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (FileNotFoundException e) {
            // A destination that cannot be opened ends with the same failure toast, and the
            // loading dialog is closed.
            runOnUiThread(() -> {
                dismissImageCompressLoadingDialog();
                Toast.makeText(this, "压缩失败", Toast.LENGTH_SHORT).show();
            });
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {

                }
            }
        }
    }

    /**
     * Built once. The view button reads compressPath at click time, so it opens the most recent
     * output.
     */
    private void showCompressTipDialog() {
        if (mCompressTipDialog == null) {
            mCompressTipDialog = new CompressTipDialog(this);
            mCompressTipDialog.setTip("图片压缩成功！");
            mCompressTipDialog.setOnGotClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCompressTipDialog.dismiss();
                }
            });
            mCompressTipDialog.setOnLookClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCompressTipDialog.dismiss();
                    PhotoVIewActivity.show(SelectImageCompressTypeActivity.this, compressPath);
                }
            });
        }
        if (!isFinishing() && !mCompressTipDialog.isShowing()) {
            mCompressTipDialog.show();
        }
    }

    /**
     * Not cancelable, so the user cannot dismiss it while the background message is pending; each
     * result runnable closes it.
     */
    private void showImageCompressDialog() {
        if (mCompressLoadingDialog == null) {
            mCompressLoadingDialog = new SpotsDialog.Builder()
                    .setContext(this)
                    .setCancelable(false)
                    .setMessage("图片压缩中...").build();
        }
        if (!isFinishing() && !mCompressLoadingDialog.isShowing()) {
            mCompressLoadingDialog.show();
        }
    }

    /**
     * Does nothing if the dialog was never built or the activity is finishing.
     */
    private void dismissImageCompressLoadingDialog() {
        if (mCompressLoadingDialog == null) {
            return;
        }
        if (!isFinishing() && mCompressLoadingDialog.isShowing()) {
            mCompressLoadingDialog.dismiss();
        }
    }

    /**
     * Handles the unchanged-size case on the handler thread. With override checked, nothing is
     * written and the source path itself is reported as the result. Otherwise the bytes are copied
     * to a timestamped name in the compress folder.
     */
    private void copyImageFile() {
        String fileName = buildCompressFileName();
        final String path = mImageCompressSettingDialog.isCheckOverride() ? srcPath : CompressConstant.IMAGE_COMPRESS_FOLDER + fileName;
        final boolean succeed;
        if (!mImageCompressSettingDialog.isCheckOverride()) {
            succeed = copyFile(srcPath, path);
        } else {
            succeed = true;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!succeed) {
                    Toast.makeText(SelectImageCompressTypeActivity.this, "压缩失败", Toast.LENGTH_SHORT).show();
                } else {
                    compressPath = path;
                    mDBHelper.saveCompressImagePath(compressPath);
                    // Only this path also writes a "compress" history entry.
                    saveHistory();
                    dismissImageCompressSettingDialog();
                    showCompressTipDialog();
                }
                // Runs after either branch, so the loading dialog closes on success and on
                // failure.
                dismissImageCompressLoadingDialog();
            }
        });
    }

    private String buildCompressFileName() {
        File file = new File(srcPath);
        String srcFileName = file.getName();
        int index = srcFileName.lastIndexOf(".");
        StringBuilder builder = new StringBuilder(srcFileName);
        // Inserts "_" plus the current millis before the last dot, e.g. "photo.jpg" becomes
        // "photo_<millis>.jpg". A name without a dot gets it at the end.
        builder.insert(index < 0 ? srcFileName.length() : index, "_" + System.currentTimeMillis());
        return builder.toString();
    }

    /**
     * Copies in 1 KB chunks and returns true only after every byte has been written and flushed.
     * Any open, read or write exception returns false, and both streams are closed in finally. The
     * compress folder is created first because dest may lie inside it.
     */
    private boolean copyFile(String src, String dest) {
        File file = new File(CompressConstant.IMAGE_COMPRESS_FOLDER);
        if (!file.exists()) {
            file.mkdirs();
        }
        int byteCount;
        byte[] buffer = new byte[1024];
        FileOutputStream outputStream = null;
        FileInputStream inputStream = null;
        try {
            outputStream = new FileOutputStream(dest);
            inputStream = new FileInputStream(src);
            while ((byteCount = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, byteCount);
            }
            outputStream.flush();
            return true;
        } catch (FileNotFoundException e) {

        } catch (IOException e) {

        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {

                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {

                }
            }
        }
        return false;
    }

    /**
     * Saves or updates the row matching this path and type "compress", so compressing to the same
     * path again refreshes its visit time instead of adding a second row.
     */
    private void saveHistory() {
        long visitTime = System.currentTimeMillis();
        HistoryFileBean itemBean = new HistoryFileBean();
        itemBean.setType("compress");
        itemBean.setFilePath(compressPath);
        itemBean.setVisitTime(visitTime);
        itemBean.saveOrUpdate("filePath=? and type=?", compressPath, "compress");
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_select_image_compress_type;
    }

    /**
     * The size text is computed only when the dialog is first built. It combines the formatted
     * file length with the bounds from inJustDecodeBounds, which fills outWidth and outHeight
     * without allocating pixels.
     */
    private void showImageCompressQualityDialog() {
        if (mImageCompressQualityDialog == null) {
            mImageCompressQualityDialog = new ImageCompressQualityDialog(this);
            File file = new File(srcPath);
            String fileSize = FileUtil.convertStorage(file.length());
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(srcPath, options);
            int width = options.outWidth;
            int height = options.outHeight;
            mImageCompressQualityDialog.setImageSize(getString(R.string.current_image_size2, fileSize, width + "*" + height));
            mImageCompressQualityDialog.setOnCompressClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showImageCompressDialog();
                    // The slider value is read at click time and boxed into obj; MyHandler casts
                    // it back to int.
                    int progress = mImageCompressQualityDialog.getProgress();
                    Message message = mHandler.obtainMessage();
                    message.what = EVENT_COMPRESS_QUALITY_BITMAP;
                    message.obj = progress;
                    mHandler.sendMessage(message);
                }
            });
        }
        if (!isFinishing() && !mImageCompressQualityDialog.isShowing()) {
            mImageCompressQualityDialog.show();
        }
    }

    /**
     * Does nothing if the dialog was never built or the activity is finishing.
     */
    private void dismissImageCompressQualityDialog() {
        if (mImageCompressQualityDialog == null) {
            return;
        }
        if (!isFinishing() && mImageCompressQualityDialog.isShowing()) {
            mImageCompressQualityDialog.dismiss();
        }
    }

    /**
     * Runs on the handler thread and re-encodes the full-size bitmap at a quality derived from the
     * slider, without changing its dimensions.
     */
    private void compressQuality(int progress) {
        String fileName = buildCompressFileName();
        String path = CompressConstant.IMAGE_COMPRESS_FOLDER + fileName;
        File file = new File(CompressConstant.IMAGE_COMPRESS_FOLDER);
        if (!file.exists()) {
            file.mkdirs();
        }
        boolean checkOverride = mImageCompressQualityDialog.isCheckOverride();
        final String destPath;
        if (checkOverride) {
            // Here the override temp file sits beside the source, so the later rename stays within
            // one directory.
            destPath = srcPath + "_temp";
        } else {
            destPath = path;
        }
        String ext = FileUtil.getExtFromFilename(srcPath);
        // For non-PNG sources the slider value is scaled by 0.6 and truncated: 100 gives 60, 75
        // gives 45, and 33 gives 19 (from 19.8). PNG sources keep the slider value unchanged.
        if (!TextUtils.equals(ext.toLowerCase(), "png")) {
            progress = (int) (progress * 0.6);
        }
        final int quality = progress;
        FileOutputStream outputStream = null;
        boolean result = false;
        try {
            Bitmap oldBitmap = BitmapFactory.decodeFile(srcPath);
            outputStream = new FileOutputStream(destPath);
            // The output is always JPEG-encoded, whatever the source format. A source that fails
            // to decode leaves result false.
            result = oldBitmap != null && oldBitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            outputStream.flush();
        } catch (FileNotFoundException e) {

        } catch (IOException e) {

        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {

                }
            }
        }
        // Copied into a final local so the UI runnable can read it; any exception above leaves it
        // false.
        final boolean succeed = result;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (succeed) {
                    // The source is deleted and the temp file is renamed onto it, so compressPath
                    // becomes the source path.
                    if (checkOverride) {
                        File file = new File(srcPath);
                        file.delete();
                        File tmpFile = new File(destPath);
                        tmpFile.renameTo(file);
                        compressPath = srcPath;
                    } else {
                        compressPath = destPath;
                    }
                    mDBHelper.saveCompressImagePath(compressPath);
                    CommonUtils.scanFile(mActivity, compressPath);
                    // Closes both the loading dialog and the quality dialog before the tip
                    // appears.
                    dismissImageCompressLoadingDialog();
                    dismissImageCompressQualityDialog();
                    showCompressTipDialog();
                } else {
                    Toast.makeText(SelectImageCompressTypeActivity.this, "压缩失败", Toast.LENGTH_SHORT).show();
                    dismissImageCompressLoadingDialog();
                }
            }
        });
    }

    /**
     * Dispatches on msg.what to the three workers. Each payload must have the type its sender put
     * in obj, and unknown codes are ignored.
     */
    private class MyHandler extends Handler {

        MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case EVENT_COPY:
                    copyImageFile();
                    break;
                case EVENT_COMPRESS_BITMAP:
                    // Index 0 is the width and index 1 the height, as compressMeasure builds them.
                    int[] array = (int[]) msg.obj;
                    compressBitmap(array[0], array[1]);
                    break;
                case EVENT_COMPRESS_QUALITY_BITMAP:
                    int progress = (int) msg.obj;
                    compressQuality(progress);
                    break;
            }
        }
    }
}
