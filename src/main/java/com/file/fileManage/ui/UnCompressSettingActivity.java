/*
 * Collects the settings for one extraction and runs it. init reads the archive and the default
 * destination from the intent. The destination lives in a static field so the path chooser can
 * replace it, and onRestart copies it back into the view when this screen returns. The confirm
 * button hands archive, destination and password to ArchiverManager. Its callbacks show a progress
 * dialog, then on success log the folder in history, notify other screens and close.
 */
package com.file.fileManage.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.file.fileManage.archiver.ArchiverManager;
import com.file.fileManage.archiver.IArchiverListener;
import com.file.fileManage.base.BaseActivity;
import com.file.fileManage.dao.HistoryFileBean;
import com.file.fileManage.event.RefreshFileViewEvent;
import com.file.fileManage.event.UnzipEvent;
import com.file.fileManage.fileHelper.FileUtil;
import com.file.fileManage.weight.InputPwdDialog;
import com.file.fileManage.weight.SimpleToolbar;

import dmax.dialog.SpotsDialog;

import org.greenrobot.eventbus.EventBus;

import ru.zdevs.add.R;

/**
 * Extract settings: the archive ("srcfile"), the destination folder ("unrarPath", changeable through
 * ChoosePathActivity, which writes the static unrarPath) and an optional password.
 */
public class UnCompressSettingActivity extends BaseActivity {

    /**
     * Static so it can be set from outside this instance; every init overwrites it with the
     * intent's value.
     */
    public static String unrarPath;
    private String srcfile;
    /**
     * Empty means no password; cancelling the password dialog puts it back to empty.
     */
    private String password = "";
    private TextView tv_des_path;
    private TextView tv_psd;
    private AlertDialog dialog;

    @Override
    public int getLayoutID() {
        return R.layout.activity_uncompress_setting;
    }

    @Override
    public void init() {
        srcfile = getIntent().getStringExtra("srcfile");
        unrarPath = getIntent().getStringExtra("unrarPath");
        SimpleToolbar toolBar = findViewById(R.id.toolBar);
        toolBar.setMainTitle("解压文件设置");
        toolBar.setBackClickListener(this);
        ((TextView) findViewById(R.id.tv_src_name)).setText(FileUtil.getNameFromFilepath(srcfile));
        tv_des_path = findViewById(R.id.tv_des_path);
        tv_des_path.setText(unrarPath);
        tv_psd = findViewById(R.id.tv_psd);
        findViewById(R.id.btn_choose).setOnClickListener(this);
        findViewById(R.id.btn_set_psd).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Refreshes the shown path after ChoosePathActivity, which may have changed unrarPath
        // while this screen was stopped.
        tv_des_path.setText(unrarPath);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Back and cancel fall through to the same finish.
            case R.id.btnBack:
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_choose:
                // The static type is set before the chooser starts, so it is already in place when
                // that screen runs.
                ChoosePathActivity.type = "uncompress";
                startActivity(new Intent(this, ChoosePathActivity.class));
                break;
            case R.id.btn_set_psd:
                InputPwdDialog pwdDialog = new InputPwdDialog();
                pwdDialog.hideBruteForce();
                pwdDialog.show(this, getSupportFragmentManager(), new InputPwdDialog.InputPwdDialogClickListener() {
                    @Override
                    public void onConfirmClicked(String content) {
                        password = content;
                        tv_psd.setText("已设置");
                    }

                    @Override
                    public void onCancelClicked() {
                        password = "";
                        tv_psd.setText("未设置");
                    }

                    @Override
                    public void onBruteForceClick() {
                    }
                });
                break;
            case R.id.btn_confirm:
                doUnCompress();
                break;
            default:
                break;
        }
    }

    private void doUnCompress() {
        // Copied once so that the history entry and the events name the folder this run extracted
        // into, even if unrarPath changes meanwhile.
        final String destPath = unrarPath;
        ArchiverManager.getInstance().doUnArchiver(srcfile, destPath, password, true, new IArchiverListener() {
            @Override
            public void onStartArchiver() {
                dialog = new SpotsDialog.Builder().setContext(UnCompressSettingActivity.this)
                        .setMessage("文件解压中...")
                        .setCancelable(false)
                        .build();
                // The dialog is shown only while the activity is not finishing; the dismiss below
                // is guarded by its own null check.
                if (!isFinishing()) {
                    dialog.show();
                }
            }

            @Override
            public void onEndArchiver(boolean success) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // A wrong or missing password makes 7z fail, so it ends here as a failure.
                if (!success) {
                    showToast("解压失败");
                    return;
                }
                // Only a successful run gets here; it is recorded as an "uncompress" history entry
                // stamped with the current time.
                HistoryFileBean historyFileBean = new HistoryFileBean();
                historyFileBean.setType("uncompress");
                historyFileBean.setFilePath(destPath);
                historyFileBean.setVisitTime(System.currentTimeMillis());
                historyFileBean.save();
                // Posted so that other screens can refresh their listings and react to the new
                // folder before this screen closes.
                EventBus.getDefault().post(new RefreshFileViewEvent());
                EventBus.getDefault().post(new UnzipEvent(destPath));
                showToast("解压成功");
                finish();
            }

            @Override
            public void onProgressArchiver(int filesAmount, int currentFileIndex) {
            }
        });
    }
}
