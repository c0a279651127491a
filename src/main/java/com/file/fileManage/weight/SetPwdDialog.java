/*
 * Shows a password-entry dialog with two fields and cancel and confirm buttons, hosted as a
 * DialogFragment. A caller uses show(activity, manager, listener), which commits the fragment and
 * stores the listener. onCreateView finds the views, and onStart sizes the window to 90% of the
 * screen width. onClick either reports cancel and closes, or validates the two entries in
 * checkInput and hands the password to onConfirmClicked. The dialog stays open after a valid
 * confirm, so closing it is left to the listener.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.file.fileManage.callback.DialogClickListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.zdevs.add.R;

/*
 ***设置密码
 */

public class SetPwdDialog extends DialogFragment implements View.OnClickListener {
    EditText et_psd;
    EditText et_psd_confirm;
    /**
     * Read in dismiss to decide whether the soft keyboard is hidden before the dialog closes.
     */
    private boolean showInput;
    TextView btnCancel;
    TextView btnConfirm;
    TextView tvMsg;
    private DialogClickListener dialogClickListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.bran_online_supervise_dialog);
        // Set non-cancelable here, but onStart re-enables cancel and outside-touch dismissal every
        // time the dialog starts.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.dialog_set_psd, container,false);
        et_psd = view.findViewById(R.id.et_psd);
        et_psd_confirm = view.findViewById(R.id.et_psd_confirm);
        btnCancel = view.findViewById(R.id.btnCancel);
        btnConfirm = view.findViewById(R.id.btnConfirm);
        tvMsg = view.findViewById(R.id.tvMsg);
        btnCancel.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog!=null){
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Example: on a 1080-pixel-wide screen the window becomes 972 pixels wide, and its
            // height wraps the content.
            dialog.getWindow().setLayout((int) (dm.widthPixels * 0.9),LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

    }

    public void show(Activity activity, FragmentManager fragmentManager, DialogClickListener dialogClickListener){
        // Returns without showing when the activity is finishing, so no transaction is committed
        // on a closing activity.
        if(activity.isFinishing()){
            return;
        }
        FragmentTransaction mFragTransaction = fragmentManager.beginTransaction();

        mFragTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        this.show(mFragTransaction, "df");
        // show only commits the transaction, which runs later on the main thread, so the listener
        // is already set by the time the buttons exist.
        this.dialogClickListener = dialogClickListener;
    }

@Override
    public void dismiss() {
    if (showInput) {
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the first field's window token; both fields sit in the same dialog window.
        inputMethodManager.hideSoftInputFromWindow(et_psd.getWindowToken(), 0);
    }
    super.dismiss();
}

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnCancel) {//取消
            if (dialogClickListener != null) {
                dialogClickListener.onCancelClicked();
            }
            // Cancel always closes the dialog, whether or not a listener is set.
            dismiss();


        } else if (id == R.id.btnConfirm) {

            // Both entries are trimmed, so leading or trailing spaces never count toward the
            // length limit or the match.
            String psd = et_psd.getText().toString().trim();
            String psd2 = et_psd_confirm.getText().toString().trim();

            // On failure checkInput has already shown a toast, and the dialog stays open so the
            // entries can be corrected.
            if (checkInput(psd, psd2)) {
                if (dialogClickListener != null) {
                    dialogClickListener.onConfirmClicked(psd);
                }
            }

        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure: first field empty, second field
     * empty, first longer than 8 characters, then mismatch. For example, "123456789" twice fails
     * on length, and "1234" with "12345" fails on mismatch. Only the first entry's length is
     * checked, but a longer second entry then fails the match.
     */
    private boolean checkInput(String psd, String psd2) {
        if (TextUtils.isEmpty(psd)) {
            Toast.makeText(getContext(), "请输入密码", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(psd2)) {
            Toast.makeText(getContext(), "请再次输入密码", Toast.LENGTH_SHORT).show();
            return false;
        }


        if (psd.trim().length()>8) {//最多8位
            Toast.makeText(getContext(), "输入密码不能大于8位", Toast.LENGTH_SHORT).show();
            return false;
        }


        if (!psd.trim().equals(psd2.trim())) {
            Toast.makeText(getContext(), "两次密码输入的不一致", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }


    /**
     * 含有全角符号的字符串
     * @param str
     * @return
     */
    public  boolean isSpecialChar(String str) {
        String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\]<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]|\n|\r|\t";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        // find returns true if any listed ASCII or full-width punctuation mark, or a newline,
        // carriage return or tab, occurs anywhere in str; the pattern is compiled on every call.
        return m.find();
    }
}
