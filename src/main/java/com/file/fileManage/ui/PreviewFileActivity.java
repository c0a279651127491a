package com.file.fileManage.ui;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import com.file.fileManage.File.Command;
import com.file.fileManage.archiver.ArchiverManager;
import com.file.fileManage.archiver.IArchiverListener;
import com.file.fileManage.fileHelper.FileUtil;
import com.file.fileManage.weight.InputPwdDialog;
import com.hzy.libp7zip.P7ZipApi;

import dmax.dialog.SpotsDialog;

import java.io.File;

import ru.zdevs.add.R;

/**
 * Shows the entries of the archive named by the "path" extra. The archive is extracted into a
 * private temporary folder whose tree is listed, so rows open and folders browse like real files.
 * A long press (or the edit icon) picks entries: delete removes them from the archive, partial
 * extract copies them out beside the archive.
 */
public class PreviewFileActivity extends HubFolderActivity {

    private String zipPath;
    private String password = "";
    private AlertDialog dialog;

    @Override
    public void init() {
        zipPath = getIntent().getStringExtra("path");
        initFolderView(FileUtil.getNameFromFilepath(zipPath), true);
        rootPath = new File(getCacheDir(), "preview/" + System.currentTimeMillis()).getPath();
        load();
    }

    private void load() {
        ArchiverManager.getInstance().doUnArchiver(zipPath, rootPath, password, true, new IArchiverListener() {
            @Override
            public void onStartArchiver() {
                dialog = new SpotsDialog.Builder().setContext(PreviewFileActivity.this)
                        .setMessage("加载中...")
                        .setCancelable(false)
                        .build();
                if (!isFinishing()) {
                    dialog.show();
                }
            }

            @Override
            public void onEndArchiver(boolean success) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (success) {
                    notifyPathChanged(rootPath);
                } else if (!isFinishing()) {
                    // Encrypted archives fail without the right password: ask for it and try again.
                    InputPwdDialog pwdDialog = new InputPwdDialog();
                    pwdDialog.hideBruteForce();
                    pwdDialog.show(PreviewFileActivity.this, getSupportFragmentManager(), new InputPwdDialog.InputPwdDialogClickListener() {
                        @Override
                        public void onConfirmClicked(String content) {
                            password = content;
                            load();
                        }

                        @Override
                        public void onCancelClicked() {
                            finish();
                        }

                        @Override
                        public void onBruteForceClick() {
                        }
                    });
                }
            }

            @Override
            public void onProgressArchiver(int filesAmount, int currentFileIndex) {
            }
        });
    }

    /**
     * Name of an entry inside the archive, from its path in the temporary folder.
     */
    private String entryName(String path) {
        return path.substring(rootPath.length() + 1);
    }

    private String passwordArg() {
        return TextUtils.isEmpty(password) ? "" : " '-p" + password + "'";
    }

    public void delete(String[] paths) {
        boolean ok = true;
        for (String path : paths) {
            // the app's ".rar" archives are 7z inside (RarArchiver), which 7z only edits when told so
            String cmd = zipPath.toLowerCase().endsWith(".rar") ? Command.getDeleteFileCmd("7z", zipPath, entryName(path))
                    : Command.getDeleteFileCmd(zipPath, entryName(path));
            if (P7ZipApi.executeCommand(cmd + passwordArg()) == 0) {
                deleteDir(new File(path));
            } else {
                ok = false;
            }
        }
        showToast(ok ? "删除成功" : "删除失败");
        setEdit(false);
        notifyPathChanged(currentPath);
    }

    public void unCompressPart(String[] paths) {
        String outDir = new File(zipPath).getParent() + "/" + Command.getFileName(zipPath);
        boolean ok = true;
        for (String path : paths) {
            ok &= P7ZipApi.executeCommand(Command.getExtractPartCmd(zipPath, outDir, entryName(path)) + passwordArg()) == 0;
        }
        showToast(ok ? "解压成功：" + outDir : "解压失败");
        setEdit(false);
    }

    @Override
    protected void setEdit(boolean edit) {
        super.setEdit(edit);
        findViewById(R.id.previewBottomMenu).setVisibility(edit ? View.VISIBLE : View.GONE);
    }

    private static void deleteDir(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        file.delete();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        deleteDir(new File(rootPath));
    }
}
