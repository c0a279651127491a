/*
 * Lets the user choose new pixel dimensions for one image file while keeping its aspect ratio.
 * setFilePath reads the file size and the image bounds, fills both fields with the original size
 * and attaches a watcher to each field. When the focused field changes, its watcher recomputes the
 * other from the original proportions. The compress button validates both values and reports the
 * original and chosen sizes to the OnCompressImageListener. Whether to overwrite is read
 * separately through isCheckOverride().
 */
package com.file.fileManage.weight;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.file.fileManage.fileHelper.FileUtil;
import com.file.fileManage.utils.ConvertUtils;
import com.file.fileManage.utils.ScreenUtils;

import java.io.File;

import ru.zdevs.add.R;

/**
 *  图片压缩
 */
public class ImageCompressSettingDialog extends Dialog {

    private View mContentView;
    private EditText mEtWidth;
    private EditText mEtHeight;
    private Button mBtnCompress;
    private TextView mTvSize;
    private OnCompressImageListener mOnCompressImageListener;
    private String imagePath;
    private int imageWidth;
    private int imageHeight;
    private CheckBox mCbOverride;
    private final static int TYPE_WIDTH = 1;
    private final static int TYPE_HEIGHT = 2;
    /**
     * Smallest width or height, in pixels, that compress() accepts.
     */
    private final static int MIN_SIZE = 10;
    /**
     * Original dimensions kept as doubles so the ratio arithmetic in MyTextWatcher uses floating
     * point instead of integer division.
     */
    private double preWidth;
    private double preHeight;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_compress:
                    compress();
                    break;
            }
        }
    };

    public ImageCompressSettingDialog(Context context) {
        super(context, R.style.defaultDialogTheme);
        initViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mContentView);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = getContext().getResources().getDisplayMetrics().widthPixels - Math.round(ScreenUtils.dip2px(80));
        window.setAttributes(params);
    }

    private void initViews() {
        mContentView = getLayoutInflater().inflate(R.layout.dialog_image_compress_setting, null);
        mEtWidth = mContentView.findViewById(R.id.et_width);
        mEtHeight = mContentView.findViewById(R.id.et_height);
        mBtnCompress = mContentView.findViewById(R.id.btn_compress);
        mBtnCompress.setOnClickListener(mOnClickListener);
        mTvSize = mContentView.findViewById(R.id.tv_size);
        mCbOverride = mContentView.findViewById(R.id.cb_override);
    }

    /**
     * Must be called before the dialog is used, because it sets imageWidth and imageHeight, which
     * compress() and the watchers depend on. The fields are filled before the watchers are added,
     * so that first setText triggers no recalculation.
     */
    public void setFilePath(String path) {
        imagePath = path;
        File file = new File(imagePath);
        final String size = FileUtil.convertStorage(file.length());
        initWidthAndHeight();
        mEtWidth.setText(String.valueOf(imageWidth));
        mEtHeight.setText(String.valueOf(imageHeight));
        mEtWidth.addTextChangedListener(new MyTextWatcher(TYPE_WIDTH));
        mEtHeight.addTextChangedListener(new MyTextWatcher(TYPE_HEIGHT));
        mTvSize.setText(getContext().getString(R.string.current_image_size, size, imageWidth + "×" + imageHeight));
    }

    private void initWidthAndHeight() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is decoded: outWidth and outHeight are filled without allocating pixel
        // memory, so even large images are cheap to measure.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        imageWidth = options.outWidth;
        imageHeight = options.outHeight;
        preWidth = imageWidth;
        preHeight = imageHeight;
    }

    public void setOnCompressImageListener(OnCompressImageListener listener) {
        this.mOnCompressImageListener = listener;
    }

    private void compress() {
        if (TextUtils.isEmpty(mEtWidth.getText())) {
            Toast.makeText(getContext(), "请输入压缩宽度", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(mEtHeight.getText())) {
            Toast.makeText(getContext(), "请输入压缩高度", Toast.LENGTH_SHORT).show();
            return;
        }
        int compressWidth = ConvertUtils.convertInt(mEtWidth.getText().toString());
        int compressHeight = ConvertUtils.convertInt(mEtHeight.getText().toString());
        // Both values are checked together; for example 800 by 9 is rejected because the height is
        // under 10.
        if (compressWidth < MIN_SIZE || compressHeight < MIN_SIZE) {
            Toast.makeText(getContext(), "宽度和高度必须大于等于" + MIN_SIZE, Toast.LENGTH_SHORT).show();
            return;
        }
        if (mOnCompressImageListener != null) {
            // The original size is passed along with the chosen one, and the dialog does not
            // dismiss itself here.
            mOnCompressImageListener.onCompressImage(this.imageWidth, this.imageHeight, compressWidth, compressHeight);
        }
    }

    public boolean isCheckOverride() {
        return mCbOverride.isChecked();
    }

    public interface OnCompressImageListener {
        void onCompressImage(int oldWidth, int oldHeight, int compressWidth, int compressHeight);
    }

    /**
     * One instance per field, told apart by type; each acts only while its own field has focus.
     */
    private class MyTextWatcher implements TextWatcher {

        private int type;

        MyTextWatcher(int type) {
            this.type = type;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String str = s.toString();
            if (type == TYPE_WIDTH) {//输入宽度
                // When code changes the other field, that field's watcher runs too, but the field
                // lacks focus and the watcher returns at once, which keeps the two watchers from
                // updating each other in a loop.
                if (!mEtWidth.hasFocus()) {
                    return;
                }
                // Clearing one field clears the other, and a zero in one sets the other to zero,
                // so the pair stays consistent.
                if (TextUtils.isEmpty(str)) {
                    if (!TextUtils.isEmpty(mEtHeight.getText())) {
                        mEtHeight.setText("");
                    }
                    return;
                }
                int width = ConvertUtils.convertInt(str);
                int height = ConvertUtils.convertInt(mEtHeight.getText().toString());
                if (width == 0) {
                    if (height != 0) {
                        mEtHeight.setText("0");
                    }
                    return;
                }
                // A width larger than the original resets both fields to the original size and
                // moves the cursor to the end of the rewritten width.
                if (width > imageWidth) {
                    mEtWidth.setText(String.valueOf(imageWidth));
                    mEtHeight.setText(String.valueOf(imageHeight));
                    mEtWidth.setSelection(mEtWidth.getText().length());
                } else if (width == imageWidth) {
                    if (height != imageHeight) {
                        mEtHeight.setText(String.valueOf(imageHeight));
                    }
                } else {
                    // Height follows the original proportion and is truncated: for a 4000 by 3000
                    // image, width 1000 gives ratio 4.0 and height 750, and width 333 gives ratio
                    // about 12.01 and height 249.
                    double ratio = preWidth / width;
                    mEtHeight.setText(String.valueOf((int) (preHeight / ratio)));
                }
            } else {//输入高度
                if (!mEtHeight.hasFocus()) {
                    return;
                }
                if (TextUtils.isEmpty(str)) {
                    if (!TextUtils.isEmpty(mEtWidth.getText())) {
                        mEtWidth.setText("");
                    }
                    return;
                }
                int height = ConvertUtils.convertInt(str);
                int width = ConvertUtils.convertInt(mEtWidth.getText().toString());
                if (height == 0) {
                    if (width != 0) {
                        mEtWidth.setText("0");
                    }
                    return;
                }
                // Mirrors the width branch: an oversize height restores the original pair, and any
                // other height scales the width by the height ratio.
                if (height > imageHeight) {
                    mEtWidth.setText(String.valueOf(imageWidth));
                    mEtHeight.setText(String.valueOf(imageHeight));
                    mEtHeight.setSelection(mEtHeight.getText().length());
                } else if (height == imageHeight) {
                    if (width != imageWidth) {
                        mEtWidth.setText(String.valueOf(imageWidth));
                    }
                } else {
                    double ratio = preHeight / height;
                    mEtWidth.setText(String.valueOf((int) (preWidth / ratio)));
                }
            }
        }
    }
}
