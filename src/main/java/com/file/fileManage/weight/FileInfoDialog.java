/*
 * Displays a file's name, path, modification date and size in a dialog fragment, with an optional
 * button to go to the file's location. newDialog puts all values in the arguments bundle, and
 * onCreateView copies them into the text views. The location button is shown only when showGoPath
 * is true. onStart sizes the window, and show() keeps a DialogClickListener whose onConfirmClicked
 * is the signal to open the location.
 */
package com.file.fileManage.weight;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.file.fileManage.callback.DialogClickListener;

import ru.zdevs.add.R;

public class FileInfoDialog extends DialogFragment implements View.OnClickListener {

    /**
     * 文档名称
     */
    TextView tvFileName;
    /**
     * 文件路径
     */
    TextView tvFilePath;
    /**
     * 最后修改日期
     */
    TextView tvFileDate;
    /**
     * 文件大小
     */
    TextView tvFileSize;
    /**
     * 打开文件位置
     */
    TextView btnCancel;

    private DialogClickListener listener;

    /**
     * All values arrive as ready-made strings; the dialog shows them as given and formats neither
     * time nor size.
     */
    public static FileInfoDialog newDialog(boolean showGoPath, String name, String path, String time, String size) {

        FileInfoDialog frag = new FileInfoDialog();
        Bundle args = new Bundle();
        args.putBoolean("showGoPath", showGoPath);
        args.putString("name", name);
        args.putString("path", path);
        args.putString("date", time);
        args.putString("size", size);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.bran_online_supervise_dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_file_info, container, false);

        // Read without a null check, so the fragment must be created through newDialog.
        Bundle args = getArguments();

        tvFileName = v.findViewById(R.id.tvFileName);
        tvFilePath = v.findViewById(R.id.tvFilePath);
        tvFileDate = v.findViewById(R.id.tvFileDate);
        tvFileSize = v.findViewById(R.id.tvFileSize);
        btnCancel = v.findViewById(R.id.btnCancel);
        v.findViewById(R.id.btnConfirm).setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        tvFileName.setText(args.getString("name"));
        tvFilePath.setText(args.getString("path"));
        tvFileDate.setText(args.getString("date"));
        tvFileSize.setText(args.getString("size"));
        // The btnCancel view is the go-to-location action; it is set to GONE when showGoPath is
        // false, so it takes no space.
        btnCancel.setVisibility(args.getBoolean("showGoPath") ? View.VISIBLE : View.GONE);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // 90% of the display width, truncated to int; the height wraps the content.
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
        this.listener = listener;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCancel:
                // Dismisses first, then calls onConfirmClicked with an empty string that carries
                // no data; the caller opens the file location itself.
                dismiss();
                if (listener != null) {
                    listener.onConfirmClicked("");// 在外面启动目标文件位置
                }
                break;
            case R.id.btnConfirm:
                // The confirm button only closes the dialog and reports nothing to the listener.
                dismiss();
                break;
        }
    }
}
