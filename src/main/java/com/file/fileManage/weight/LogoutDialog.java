/*
 * A password prompt for logging out, with a close icon, a show/hide toggle and a clear button. All
 * views and the internal click handling are set up in the constructor. The caller attaches the OK
 * handler with setOnLogoutClickListener and reads the raw text with getInputText(). Each show()
 * starts from an empty field.
 */
package com.file.fileManage.weight;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import ru.zdevs.add.R;

/**
 * 注销登录
 */
public class LogoutDialog extends Dialog {
    private View mContentView;
    private EditText mEtPassword;
    private Button mBtnOk;
    private ImageView mIvDisplay;
    private boolean isPwdShow;
    private ImageView mIvClear;
    /**
     * Keeps the clear icon in step with the field: visible when there is any text, gone when the
     * field is empty.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                mIvClear.setVisibility(View.VISIBLE);
            } else {
                mIvClear.setVisibility(View.GONE);
            }
        }
    };

    public LogoutDialog(Context context) {
        super(context, R.style.defaultDialogTheme);
        // initViews() can use mOnClickListener even though it is declared further down, because
        // field initializers run before the constructor body.
        initViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mContentView);
    }

    private void initViews() {
        mContentView = getLayoutInflater().inflate(R.layout.dialog_logout, null);
        mEtPassword = mContentView.findViewById(R.id.et_password);
        mEtPassword.addTextChangedListener(mTextWatcher);
        ImageView ivClose = mContentView.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(mOnClickListener);
        mIvDisplay = mContentView.findViewById(R.id.iv_display);
        mIvDisplay.setOnClickListener(mOnClickListener);
        mIvClear = mContentView.findViewById(R.id.iv_clear);
        mIvClear.setOnClickListener(mOnClickListener);
        mBtnOk = mContentView.findViewById(R.id.btn_ok);
    }

    public String getInputText() {
        // Returned untrimmed, so spaces typed by the user are kept.
        return mEtPassword.getText().toString();
    }

    public void setOnLogoutClickListener(View.OnClickListener listener) {
        mBtnOk.setOnClickListener(listener);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_close:
                    dismiss();
                    break;
                case R.id.iv_display:
                    setInputDisplay();
                    break;
                case R.id.iv_clear:
                    // setText triggers the watcher, which hides the clear icon.
                    mEtPassword.setText("");
                    break;
            }
        }
    };

    /**
     * 显示或隐藏密码
     */
    private void setInputDisplay() {
        // isPwdShow starts false, so the first tap reveals the password and swaps the icon, and
        // the next tap masks it again.
        isPwdShow = !isPwdShow;
        if (isPwdShow) {
            mIvDisplay.setImageResource(R.drawable.icon_pwd_visible);
            mEtPassword.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
        } else {
            mIvDisplay.setImageResource(R.drawable.icon_pwd_hide);
            mEtPassword.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
        }
        // Moves the cursor back to the end of the text after the display mode changes.
        mEtPassword.setSelection(mEtPassword.getText().length());
    }

    @Override
    public void show() {
        // Clearing the field before each show also runs the watcher, which hides the clear icon.
        mEtPassword.setText("");
        super.show();
    }
}
