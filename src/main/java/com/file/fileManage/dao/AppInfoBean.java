/*
 * Plain mutable holder for one installed app's label, icon and ComponentName, which identifies the
 * activity to start. The setters do no checks, and each field stays null until it is set.
 */
package com.file.fileManage.dao;

import android.content.ComponentName;
import android.graphics.drawable.Drawable;

/**
 * 已安装应用：名称、图标、启动组件
 */
public class AppInfoBean {

    private String appName;

    private Drawable appIcon;

    private ComponentName componentName;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public ComponentName getComponentName() {
        return componentName;
    }

    public void setComponentName(ComponentName componentName) {
        this.componentName = componentName;
    }
}
