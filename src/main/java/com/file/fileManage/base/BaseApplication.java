package com.file.fileManage.base;

import android.app.Application;
import android.content.Context;

import com.yingyongduoduo.ad.config.AppConfig;

import org.litepal.LitePal;

/**
 * Keeps the application context for code without a Context of its own and sets up the database.
 */
public class BaseApplication extends Application {

    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        LitePal.initialize(this);
    }

    /**
     * Loads the app configuration that the splash screen loads, for starts that skip the splash
     * (a file opened from another app). It runs off the UI thread, as on the splash screen.
     */
    public static void initConfig() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppConfig.Init(appContext);
                AppConfig.InitLocal(appContext);
            }
        }).start();
    }
}
