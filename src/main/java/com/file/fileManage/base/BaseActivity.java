package com.file.fileManage.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.yingyongduoduo.ad.ADControl;

/**
 * Sets the content view from getLayoutID() and then calls init(). Subclasses pass this as their
 * click listener and call super.onClick(v).
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    public BaseActivity mActivity;
    public ADControl adControl;
    public boolean hasDestroied;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutID());
        mActivity = this;
        init();
    }

    public abstract int getLayoutID();

    public abstract void init();

    @Override
    public void onClick(View v) {

    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        hasDestroied = true;
        super.onDestroy();
    }
}
