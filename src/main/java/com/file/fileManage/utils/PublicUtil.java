/*
 * Reads the app's own label and manifest meta-data through the static BaseApplication.appContext,
 * which must be set before either call.
 */
package com.file.fileManage.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.file.fileManage.base.BaseApplication;

public class PublicUtil {

    public static String getAppName() {
        Context context = BaseApplication.appContext;
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }

    /**
     * AndroidManifest 中 <meta-data> 的值，没有时为""
     */
    public static String metadata(String key) {
        Context context = BaseApplication.appContext;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Non-string values are turned into text; an integer 5 becomes "5". A missing key, no
            // meta-data block, or a failed package lookup all give "".
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }
}
