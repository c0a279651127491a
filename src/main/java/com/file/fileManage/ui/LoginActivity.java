/*
 * Sends the typed name and password to WelecomeInterface.registerLogin and waits for its
 * RegisterLoginEvent. The activity subscribes to EventBus in init and unsubscribes in onDestroy,
 * so an answer that arrives after the screen is destroyed is not delivered to it.
 */
package com.file.fileManage.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.file.fileManage.base.BaseActivity;
import com.file.fileManage.event.RegisterLoginEvent;
import com.file.fileManage.pay.WelecomeInterface;
import com.file.fileManage.weight.TitleVIew;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.zdevs.add.R;

/**
 * Login (a new name registers). The answer arrives as a RegisterLoginEvent: success closes the
 * screen, otherwise its message is shown.
 */
public class LoginActivity extends BaseActivity {

    private EditText etUserName;
    private EditText etPassword;

    public static void startMe(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_login;
    }

    @Override
    public void init() {
        TitleVIew titleVIew = findViewById(R.id.title);
        titleVIew.setTitle("登录");
        etUserName = findViewById(R.id.et_user_name);
        etPassword = findViewById(R.id.et_password);
        findViewById(R.id.btn_login).setOnClickListener(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_login) {
            // The name is trimmed but the password is sent as typed, so spaces in the password
            // count.
            WelecomeInterface.registerLogin(etUserName.getText().toString().trim(), etPassword.getText().toString());
        }
    }

    /**
     * MAIN thread mode is needed because the event is posted from WelecomeInterface's background
     * executor, while this handler shows toasts and finishes the activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processRegisterAndLoginEvent(RegisterLoginEvent event) {
        if (event.success) {
            showToast("登录成功");
            finish();
        } else {
            // On failure the service's message is shown and the screen stays open for another try.
            showToast(event.msg);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
