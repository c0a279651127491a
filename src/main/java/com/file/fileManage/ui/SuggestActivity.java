/*
 * Collects a phone number and feedback text, keeps a live character count capped at 200, and
 * checks both fields when the confirm button is pressed. init finds the views and attaches the
 * text watcher and click listener, and onResume adds the ad banner. onClick checks the phone first
 * and the feedback second, and shows a toast for the first failure or for success.
 */
package com.file.fileManage.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.file.fileManage.base.BaseActivity;
import com.file.fileManage.weight.TitleVIew;
import com.yingyongduoduo.ad.ADControl;

import ru.zdevs.add.R;

public class SuggestActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_phone;
    private EditText et_suggest;
    private TextView tv_count;
    private Button btn_confirm;

    @Override
    public void init() {
        // adControl is assigned here and read in onResume to add the banner into adLinearLayout.
        adControl = new ADControl();
        et_phone = findViewById(R.id.et_phone);
        et_suggest = findViewById(R.id.et_suggest);
        tv_count = findViewById(R.id.tv_count);
        btn_confirm = findViewById(R.id.btn_confirm);
        TitleVIew title = findViewById(R.id.title);
        title.setTitle("用户反馈");

        et_suggest.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Pasting 250 characters gives length 250. The text is cut to its first 200, the
                // cursor goes to position 200, and the counter reads "200/200". The setText call
                // re-enters this watcher with length 200, which takes the else branch and writes
                // the same count.
                int length = editable.length();
                if (length > 200) {
                    et_suggest.setText(editable.subSequence(0, 200));
                    et_suggest.setSelection(200);
                    tv_count.setText("200/200");
                } else {
                    tv_count.setText(length + "/200");
                }
            }
        });
        btn_confirm.setOnClickListener(this);
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_suggest;
    }


    @Override
    protected void onResume() {
        super.onResume();
        adControl.addAd((LinearLayout) findViewById(R.id.adLinearLayout), this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btn_confirm:
                // Both fields are trimmed before checking, so surrounding spaces neither break the
                // phone pattern nor count as feedback.
                if (!isMobileNO(et_phone.getText().toString().trim())) {
                    Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(et_suggest.getText().toString().trim())) {
                    Toast.makeText(this, "请输入您的反馈内容", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Accepts exactly 11 digits starting with 1, so "12345678901" passes while a 10-digit string
     * or one containing a space or plus sign fails. Empty or null input returns false before
     * matches runs.
     */
    public static boolean isMobileNO(String mobiles) {
        if (TextUtils.isEmpty(mobiles)) return false;
        return mobiles.matches("^(1)\\d{10}$");
    }
}
