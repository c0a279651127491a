/*
 * Asks for a password in a fragment dialog and reports the outcome through an
 * InputPwdDialogClickListener: confirm with the trimmed text, cancel, or the brute-force option.
 * Each of these closes the dialog. The listener arrives through show(Activity, FragmentManager,
 * DialogClickListener) and is cast to the wider interface there, so the object passed must
 * implement InputPwdDialogClickListener. hideBruteForce() has to be called before the view is
 * created, since the flag is read only in onCreateView.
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

public class InputPwdDialog extends DialogFragment implements View.OnClickListener{

	EditText et_psd;
	TextView btnCancel;
	TextView btnConfirm;
	TextView tvMsg;
	private InputPwdDialogClickListener listener;
	private TextView mTvBruteForce;
	private boolean isHideBruteForce;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.bran_online_supervise_dialog);
		setCancelable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_input_psd, container, false);
		et_psd = view.findViewById(R.id.et_psd);
		btnCancel = view.findViewById(R.id.btnCancel);
		btnConfirm = view.findViewById(R.id.btnConfirm);
		tvMsg = view.findViewById(R.id.tvMsg);
		mTvBruteForce = view.findViewById(R.id.tv_brute_force);
		btnCancel.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
		mTvBruteForce.setOnClickListener(this);
		if(isHideBruteForce){
			mTvBruteForce.setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		if (dialog != null) {
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			// The window takes 90% of the screen width, for example 972 px on a 1080 px screen,
			// and its height wraps the content.
			dialog.getWindow().setLayout((int) (dm.widthPixels * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
	}

	public void show(Activity activity, FragmentManager manager,DialogClickListener listener) {
		if (activity.isFinishing()) {
			return;
		}
		FragmentTransaction ft = manager.beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		// The transaction is committed asynchronously, so the listener stored next is set before
		// any button in the view can be clicked.
		show(ft, "df");
		this.listener = (InputPwdDialogClickListener)listener;
	}

	@Override
	public void dismiss() {

        // The soft keyboard is hidden through the password field's window token before the dialog
        // closes, so this relies on onCreateView having run.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_psd.getWindowToken(), 0);
		super.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnCancel:
				if (listener != null) {
					listener.onCancelClicked();
				}
				// Cancel and brute force both dismiss even when no listener is set.
				dismiss();
				break;
			case R.id.btnConfirm:
				// Leading and trailing whitespace is removed before the emptiness check and before
				// the value is passed on. An empty password keeps the dialog open.
				String confirm = et_psd.getText().toString().trim();
				// Only a non-empty password dismisses; otherwise a toast is shown and the typed
				// text stays.
				if(checkInput(confirm)){
					if (listener != null) {
						listener.onConfirmClicked(confirm);
					}
					dismiss();
				}
				break;
			case R.id.tv_brute_force:
				if (listener != null) {
					listener.onBruteForceClick();
				}
				dismiss();
				break;
		}
	}

	private boolean checkInput(String confirm) {
		if (TextUtils.isEmpty(confirm)) {
			Toast.makeText(getContext(), "请输入密码", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	public void hideBruteForce(){
		isHideBruteForce = true;
	}

	/**
	 * Adds the brute-force callback to the confirm and cancel callbacks inherited from
	 * DialogClickListener.
	 */
	public interface InputPwdDialogClickListener extends DialogClickListener {

		void onBruteForceClick();
	}

    /**
     * 是否包含特殊字符
     */
    public boolean isSpecialChar(String string) {
        // Returns true as soon as any one character from the set, or a newline, carriage return or
        // tab, occurs anywhere in the string.
        String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\]<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]|\n|\r|\t";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(string);
        return m.find();
    }
}
