/*
 * Offers two choices, preview or another way, in a dialog fragment, and reports the tap to a
 * DialogChooseListener before closing. onCreate applies the no-title style and onCreateView wires
 * both text views to onClick. onStart sizes the window and sets how back, outside taps and cancel
 * behave. show() adds the fragment through a fade transaction and keeps the listener for onClick.
 */
package com.file.fileManage.weight;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.file.fileManage.callback.DialogChooseListener;

import ru.zdevs.add.R;

/**
 * 选择预览或其他方式的Dialog
 */

public class FileChooseDialog extends DialogFragment implements View.OnClickListener {

    /**
     * 预览
     */
    TextView tv_preview;
    /**
     * 其他
     */
    TextView tv_other;
    private DialogChooseListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.bran_online_supervise_dialog);
        // Starts non-cancelable; onStart turns cancel and outside-touch dismissal back on after
        // the window exists.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_file_choose, container, false);
        tv_preview = v.findViewById(R.id.tv_preview);
        tv_other = v.findViewById(R.id.tv_other);

        tv_preview.setOnClickListener(this);
        tv_other.setOnClickListener(this);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // 90% of the display width, truncated to int: a 720-pixel screen gives 648.
            dialog.getWindow().setLayout((int) (dm.widthPixels * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);

        }
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back dismisses through the fragment, so the fragment itself is removed and not
                // only its dialog; returning false still lets the dialog's own back handling run.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    FileChooseDialog.this.dismiss();
                }
                return false;
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
    }


    public void show(Activity mActivity, FragmentManager fm, DialogChooseListener listener) {
        // Skips everything, including storing the listener, when the activity is finishing.
        if (mActivity.isFinishing()) {
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        show(ft, "df");
        this.listener = listener;
    }


    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_preview:
                // Each option calls the listener first and then dismisses, so the callback runs
                // while the fragment is still attached.
                if (listener != null) {
                    listener.onPreviewClick();
                }
                dismiss();
                break;
            case R.id.tv_other:
                if (listener != null) {
                    listener.onOtherClick();
                }
                dismiss();
                break;

            default:
                break;

        }
    }
}
