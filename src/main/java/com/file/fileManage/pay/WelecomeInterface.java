package com.file.fileManage.pay;

import com.file.fileManage.base.BaseApplication;
import com.file.fileManage.event.AutoLoginEvent;
import com.file.fileManage.event.DeleteUserEvent;
import com.file.fileManage.event.RegisterLoginEvent;
import com.file.fileManage.net.net.CacheUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import local.account.AccountService;

/**
 * Calls to the account service. Each runs off the UI thread, caches the answer in CacheUtils and
 * posts it on EventBus (AutoLoginEvent, RegisterLoginEvent, DeleteUserEvent).
 */
public class WelecomeInterface {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static void newDeviceUser() {
        EXECUTOR.execute(() -> {
            AccountService.Answer answer = AccountService.newDeviceUser(BaseApplication.appContext);
            if (answer.ok) {
                CacheUtils.saveDeviceId(answer.userId);
                CacheUtils.saveConfigs(answer.config);
            }
            EventBus.getDefault().post(new AutoLoginEvent(answer.ok));
        });
    }

    public static void loadConfigs() {
        EXECUTOR.execute(() -> {
            AccountService.Answer answer = AccountService.loadConfigs();
            if (answer.ok) {
                CacheUtils.saveConfigs(answer.config);
            }
            EventBus.getDefault().post(new AutoLoginEvent(answer.ok));
        });
    }

    /** Registers the name, or logs it in when it exists; the answer comes as RegisterLoginEvent. */
    public static void registerLogin(String userName, String password) {
        EXECUTOR.execute(() -> {
            AccountService.Answer answer = AccountService.registerLogin(BaseApplication.appContext, userName, password);
            if (answer.ok) {
                CacheUtils.saveUser(userName, password, answer.userId);
                CacheUtils.saveFeatures(answer.features);
                CacheUtils.saveConfigs(answer.config);
            }
            RegisterLoginEvent event = new RegisterLoginEvent(answer.ok);
            event.msg = answer.msg;
            EventBus.getDefault().post(event);
        });
    }

    /** Deletes the logged-in account when the password matches; the answer comes as DeleteUserEvent. */
    public static void logoutAccount(String password) {
        String userName = CacheUtils.getUserPassword().getUserName();
        EXECUTOR.execute(() -> {
            AccountService.Answer answer = AccountService.deleteUser(BaseApplication.appContext, userName, password);
            if (answer.ok) {
                CacheUtils.exitLogin();
            }
            EventBus.getDefault().post(new DeleteUserEvent(answer.ok, answer.msg));
        });
    }
}
