/*
 * A dialog where the user enters an order number. The caller sets the OK handler and reads the
 * trimmed input, and the close icon dismisses the dialog.
 */
package com.file.fileManage.weight;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.file.fileManage.utils.ScreenUtils;

import ru.zdevs.add.R;

public class RecoverVipDialog extends Dialog {
    private View mContentView;
    private Button mBtnOk;
    private EditText mEtOrder;

    public RecoverVipDialog(Context context) {
        super(context, R.style.defaultDialogTheme);
        initViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mContentView);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Width is the screen width minus ScreenUtils.dip2px(80) truncated to int, where the other
        // dialogs here round that value instead.
        params.width = getContext().getResources().getDisplayMetrics().widthPixels - (int) ScreenUtils.dip2px(80);
        window.setAttributes(params);
    }

    private void initViews() {
        mContentView = getLayoutInflater().inflate(R.layout.dialog_recover_vip, null);
        mBtnOk = (Button) mContentView.findViewById(R.id.btn_ok);
        mEtOrder = (EditText) mContentView.findViewById(R.id.et_order);
        ImageView imageView = (ImageView) mContentView.findViewById(R.id.iv_close);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * The OK button does not dismiss the dialog on its own; the caller's listener decides.
     */
    public void setOnOkClickListener(View.OnClickListener listener) {
        mBtnOk.setOnClickListener(listener);
    }

    public String getInputOrder() {
        // Leading and trailing spaces are removed, so an input of only spaces comes back empty.
        return mEtOrder.getText().toString().trim();
    }
}
