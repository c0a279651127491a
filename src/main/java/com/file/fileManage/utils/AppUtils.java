/*
 * Static helpers that turn a file path into the right screen or system intent, plus a search over
 * launchable apps. Archives first offer a choice between preview and extraction, and extraction
 * opens UnCompressSettingActivity with a folder next to the archive. Other files are routed by a
 * type string to in-app viewers or a view intent. Files from other apps are also written to the
 * visit history before they open.
 */
package com.file.fileManage.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.file.fileManage.File.Command;
import com.file.fileManage.callback.DialogChooseListener;
import com.file.fileManage.dao.AppInfoBean;
import com.file.fileManage.dao.HistoryFileBean;
import com.file.fileManage.fileHelper.IntentBuilder;
import com.file.fileManage.ui.FileDisplayActivity;
import com.file.fileManage.ui.PhotoVIewActivity;
import com.file.fileManage.ui.PreviewFileActivity;
import com.file.fileManage.ui.UnCompressSettingActivity;
import com.file.fileManage.ui.UserAgreementActivity;
import com.file.fileManage.weight.ExternalFileDialog;
import com.file.fileManage.weight.FileChooseDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppUtils {

    /**
     * 名称中包含nameFragment的已安装应用(可启动的)
     */
    public static ArrayList<AppInfoBean> getPackageNameByAppName(Context context, String nameFragment) {
        ArrayList<AppInfoBean> list = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        // Only activities that answer MAIN with the LAUNCHER category are found, so apps without a
        // launcher entry never appear.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo info : infos) {
            String name = String.valueOf(info.loadLabel(pm));
            // A case-sensitive substring test; an empty fragment matches every app.
            if (name.contains(nameFragment)) {
                AppInfoBean bean = new AppInfoBean();
                bean.setAppName(name);
                bean.setAppIcon(info.loadIcon(pm));
                // The component name lets a caller start this exact activity later.
                bean.setComponentName(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                list.add(bean);
            }
        }
        return list;
    }

    public static void openZip(Context context, String path) {
        openZip(context, path, false);
    }

    /**
     * 压缩包：选择预览或解压；external 为其他应用传入的文件
     */
    public static void openZip(final Context context, final String path, boolean external) {
        if (external) {
            // Saved before the dialog, so the visit counts even if the user dismisses it without
            // choosing.
            saveVisit(path);
            final ExternalFileDialog dialog = new ExternalFileDialog(context);
            dialog.setOnFirstClickListener("预览", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    previewZip(context, path);
                }
            });
            dialog.setOnSecondClickListener("解压", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    unZip(context, path);
                }
            });
            dialog.hideThirdItem();
            dialog.show();
            return;
        }
        // Here the context must be a FragmentActivity, and so an Activity, or these casts throw
        // ClassCastException.
        new FileChooseDialog().show((Activity) context, ((FragmentActivity) context).getSupportFragmentManager(), new DialogChooseListener() {
            @Override
            public void onPreviewClick() {
                previewZip(context, path);
            }

            @Override
            public void onOtherClick() {
                unZip(context, path);
            }
        });
    }

    private static void previewZip(Context context, String path) {
        context.startActivity(new Intent(context, PreviewFileActivity.class).putExtra("path", path));
    }

    /**
     * 解压到同目录下以压缩包命名的文件夹(分卷去掉分卷后缀)
     */
    private static void unZip(Context context, String path) {
        File file = new File(path);
        String name = Command.getFileName(file.getAbsolutePath());
        // For a volume file the last extension is dropped as well: if getFileName gives
        // data.part1, the folder becomes data.
        if (CompressUtils.checkCompressVolumeFile(path) && name.contains(".")) {
            name = name.substring(0, name.lastIndexOf("."));
        }
        Intent intent = new Intent(context, UnCompressSettingActivity.class);
        intent.putExtra("srcfile", path);
        // This is only the default destination; the settings screen can still change it before
        // extracting.
        intent.putExtra("unrarPath", file.getParent() + "/" + name);
        context.startActivity(intent);
    }

    /**
     * 按类型打开：doc/pdf、html、video、music、image，其他交给系统
     */
    public static void openFileByType(Context context, String path, String type) {
        // Calling equals on the literals means a null type throws nothing and ends in the last
        // branch.
        if ("doc".equals(type) || "pdf".equals(type)) {
            FileDisplayActivity.show(context, path);
        } else if ("html".equals(type)) {
            UserAgreementActivity.gotoAgressmentByType("4", path, context);
        } else if ("image".equals(type)) {
            PhotoVIewActivity.show(context, path);
        } else if ("video".equals(type) || "music".equals(type)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(IntentBuilder.getUri(context, path), "video".equals(type) ? "video/*" : "audio/*");
            // The grant lets the receiving app read the URI built by IntentBuilder.getUri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, "没有可以打开该文件的应用", Toast.LENGTH_SHORT).show();
            }
        } else {
            IntentBuilder.viewFile(context, path);
        }
    }

    /**
     * 打开其他应用传入的文件，并记入浏览记录
     */
    public static void openExternalFileByType(Context context, String path, String type) {
        saveVisit(path);
        openFileByType(context, path, type);
    }

    private static void saveVisit(String path) {
        HistoryFileBean bean = new HistoryFileBean();
        bean.setFilePath(path);
        bean.setType("visit");
        bean.setVisitTime(System.currentTimeMillis());
        // saveOrUpdate with this path-and-type condition updates the matching visit row, so
        // opening the same file again refreshes its time instead of adding a duplicate.
        bean.saveOrUpdate("filePath=? and type=?", path, "visit");
    }
}
