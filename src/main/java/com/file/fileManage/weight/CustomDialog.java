/*
 * Provides a confirm/cancel dialog fragment that shows either a message alone or a message with a
 * file-name input field. The static factories store the mode and texts in the arguments bundle,
 * and onCreateView reads them back to fill the views. onStart widens the window and makes it
 * cancelable. show() adds the fragment and keeps the listener, and onClick routes cancel and
 * confirm to it, validating the input through checkInput and isSpecialChar when the field is
 * shown.
 */
package com.file.fileManage.weight;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.file.fileManage.callback.DialogClickListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.zdevs.add.R;

public class CustomDialog extends DialogFragment implements View.OnClickListener {

    /**
     * 显示文件名
     */
    TextView mTvMsg;
    /**
     * 输入文件名
     */
    EditText mEtFileName;
    /**
     * 取消
     */
    TextView mBtnCancel;
    /**
     * 确定
     */
    TextView mTvConfirm;
    /**
     * Set only by show(); while it is null, cancel still dismisses and confirm still validates,
     * but nothing is reported.
     */
    private DialogClickListener listener;
    private boolean isShowInput;// 是否显示输入框
    private String mHint;// 输入提示

    /**
     * 显示输入对话框
     *
     * @param msg   显示文件名
     * @param hint  输入提示
     * @param txt   输入的文件名
     */
    public static CustomDialog newInputDialog(String msg, String hint, String txt) {
        CustomDialog frag = new CustomDialog();
        Bundle args = new Bundle();
        args.putBoolean("show_input", true);
        args.putString("msg", msg);
        args.putString("hint", hint);
        args.putString("text", txt);
        frag.setArguments(args);
        return frag;
    }

    /**
     * 显示不带输入框的对话框
     *
     * @param msg 提示信息
     */
    public static CustomDialog newDialog(String msg) {

        CustomDialog frag = new CustomDialog();
        Bundle args = new Bundle();
        args.putBoolean("show_input", false);
        args.putString("msg", msg);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.bran_online_supervise_dialog);
        // Not cancelable at creation; onStart turns cancel and outside-touch dismissal back on
        // once the dialog exists.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_input, container, false);
        mEtFileName = v.findViewById(R.id.etFileName);
        mBtnCancel = v.findViewById(R.id.btnCancel);
        mTvConfirm = v.findViewById(R.id.btnConfirm);
        mTvMsg = v.findViewById(R.id.tvMsg);

        mBtnCancel.setOnClickListener(this);
        mTvConfirm.setOnClickListener(this);

        // getArguments() is read without a null check, so the fragment must come from newDialog or
        // newInputDialog.
        String msg = getArguments().getString("msg");
        isShowInput = getArguments().getBoolean("show_input", false);
        if (isShowInput) {
            mHint = getArguments().getString("hint");
            if (!TextUtils.isEmpty(mHint)) {
                mEtFileName.setHint(mHint);
            }

            String fileName = getArguments().getString("text");
            if (!TextUtils.isEmpty(fileName)) {
                mEtFileName.setText(fileName);
                // Moves the cursor to the end: for "report.txt" the selection sits at index 10, so
                // typing appends.
                mEtFileName.setSelection(fileName.length());
            }
        }

        mTvMsg.setText(msg);
        mEtFileName.setVisibility(isShowInput ? View.VISIBLE : View.GONE);


        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Width is 90% of the display width, truncated to int, so a 1080-pixel screen gives
            // 972; the height wraps the content.
            dialog.getWindow().setLayout((int) (dm.widthPixels * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
    }

    public void show(Activity mActivity, FragmentManager fm, DialogClickListener listener) {
        if (mActivity.isFinishing()) {
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        show(ft, "df");
        // The listener is stored just after show(ft) commits; the commit is carried out later, so
        // the view and its buttons exist only after this assignment.
        this.listener = listener;
    }

    @Override
    public void dismiss() {
        if (isShowInput) {
            // Hides the keyboard while the field still has its window token, which is why this
            // runs before super.dismiss().
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEtFileName.getWindowToken(), 0);
        }
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                if (listener != null) {
                    listener.onCancelClicked();
                }
                dismiss();
                break;
            case R.id.btnConfirm:
                // The input is trimmed before both validation and delivery; in message-only mode
                // it is read from the hidden field and is not checked.
                String input = mEtFileName.getText().toString().trim();
                if (isShowInput && !checkInput(input)) {// 如果显示输入框，检查输入合法性
                    break;
                }
                // Confirm does not dismiss, so the listener must call dismiss() once it accepts
                // the value; an invalid entry leaves the dialog open.
                if (listener != null) {
                    listener.onConfirmClicked(input);
                }

                break;
            default:
                break;
        }
    }

    /**
     * 检查输入是否合法
     *
     * @param input （文件名）
     * @return 是否合法
     */
    private boolean checkInput(String input) {
        // Checks run in order and stop at the first failure, each with one toast: empty first,
        // then a leading dot, then special characters; ".bak" fails at the second check.
        if (TextUtils.isEmpty(input)) {
            Toast.makeText(getContext(), "请输入" + mHint, Toast.LENGTH_SHORT).show();
            return false;
        } else if (input.startsWith(".")) {
            Toast.makeText(getContext(), "不能以.开头", Toast.LENGTH_SHORT).show();
            return false;
        } else if (isSpecialChar(input)) {
            Toast.makeText(getContext(), "文件名不能包含~!@#$%^&*()+=|{}':;',/\\等特殊字符", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * 文件名不能包含~!@#$%^&*()+=|{}':;',/\等特殊字符
     */
    public boolean isSpecialChar(String str) {
        // A character class of ASCII and full-width punctuation, with alternatives for newline,
        // carriage return and tab; find() returns true on any single occurrence, so "a/b" matches.
        String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\]<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]|\n|\r|\t";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.find();
    }

}
