/*
 * Account and settings screen. It shows the user ID and VIP state from CacheUtils, and routes taps
 * to login, VIP purchase, information pages, sign-out and account deletion. refreshUI recomputes
 * the user area on resume, when the fragment is unhidden, after sign-out, and on login,
 * registration and deletion events from EventBus, which are delivered on the main thread. The
 * fragment registers with EventBus in startDo and unregisters in onDestroyView. Deletion takes a
 * password, then a confirmation, then calls WelecomeInterface.logoutAccount behind a loading
 * dialog. Its outcome returns as a DeleteUserEvent.
 */
package com.file.fileManage.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.file.fileManage.base.BaseFragment;
import com.file.fileManage.event.AutoLoginEvent;
import com.file.fileManage.event.DeleteUserEvent;
import com.file.fileManage.event.RegisterLoginEvent;
import com.file.fileManage.net.net.CacheUtils;
import com.file.fileManage.net.net.constants.FeatureEnum;
import com.file.fileManage.pay.WelecomeInterface;
import com.file.fileManage.ui.AboutUsActivity;
import com.file.fileManage.ui.HelpActivity;
import com.file.fileManage.ui.LoginActivity;
import com.file.fileManage.ui.ShareAppActivity;
import com.file.fileManage.ui.SuggestActivity;
import com.file.fileManage.ui.UserAgreementActivity;
import com.file.fileManage.ui.VipActivity;
import com.file.fileManage.weight.CommonTipDialog;
import com.file.fileManage.weight.LogoutDialog;

import dmax.dialog.SpotsDialog;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.zdevs.add.R;

public class SettingFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout ll_buy_vip;

    private LinearLayout ll_about_us;

    private LinearLayout ll_suggest;

    private LinearLayout ll_help;

    private LinearLayout ll_share_app;

    private LinearLayout ll_yonghuxieyi;

    private LinearLayout ll_mianzhe;

    private TextView tv_two;
    private TextView tv_user_id;
    private TextView tv_user_level;

    private LinearLayout mLogoutLayout;
    private LogoutDialog mLogoutDialog;
    private AlertDialog mLoadingDialog;
    private LinearLayout llExit;

    @Override
    public void startDo() {

        // EventBus throws if the same subscriber registers twice, so this must pair with the
        // unregister in onDestroyView.
        EventBus.getDefault().register(this);

        ll_buy_vip = rootView.findViewById(R.id.ll_buy_vip);
        ll_about_us = rootView.findViewById(R.id.ll_about_us);
        ll_suggest = rootView.findViewById(R.id.ll_suggest);
        ll_help = rootView.findViewById(R.id.ll_help);
        ll_share_app = rootView.findViewById(R.id.ll_share_app);
        tv_user_id = rootView.findViewById(R.id.tv_user_id);
        tv_user_level = rootView.findViewById(R.id.tv_user_level);
        ll_yonghuxieyi = rootView.findViewById(R.id.ll_yonghuxieyi);
        ll_mianzhe = rootView.findViewById(R.id.ll_mianzhe);
        tv_two = rootView.findViewById(R.id.tv_two);
        // The head image is only needed for its click listener, so it is not kept in a field.
        ImageView iv_head = rootView.findViewById(R.id.iv_head);
        mLogoutLayout = rootView.findViewById(R.id.ll_logout);
        llExit = rootView.findViewById(R.id.llExit);

        ll_buy_vip.setOnClickListener(this);
        ll_about_us.setOnClickListener(this);
        ll_suggest.setOnClickListener(this);
        ll_help.setOnClickListener(this);
        ll_share_app.setOnClickListener(this);
        ll_yonghuxieyi.setOnClickListener(this);
        ll_mianzhe.setOnClickListener(this);
        tv_two.setOnClickListener(this);
        tv_user_id.setOnClickListener(this);
        iv_head.setOnClickListener(this);
        mLogoutLayout.setOnClickListener(this);
        llExit.setOnClickListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // refreshUI uses the views found in startDo, so those fields must already be set when this
        // runs.
        refreshUI();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment again after it was hidden refreshes the login state, which may have
        // changed in the meantime.
        if (!hidden) {
            refreshUI();
        }
    }

    private void refreshUI() {
        // When logged out, the ID text becomes a login prompt, and both the sign-out and
        // delete-account rows are hidden.
        if (CacheUtils.isLogin()) {
            setUserViewData();
        } else {
            tv_user_id.setText("登录");
            tv_user_level.setText("");
            mLogoutLayout.setVisibility(View.GONE);
            llExit.setVisibility(View.GONE);
        }
        // The label reads "VIP" only when payment is required and the ZIP feature is usable.
        // onClick compares against this text to decide whether a purchase is offered.
        tv_two.setText((CacheUtils.isNeedPay() && CacheUtils.canUse(FeatureEnum.ZIP)) ? "VIP" : "立即加入");
        // When no payment is required, the whole VIP entry block is hidden.
        rootView.findViewById(R.id.rl_goto_vip).setVisibility(CacheUtils.isNeedPay() ? View.VISIBLE : View.GONE);
    }

    private void setUserViewData() {
        tv_user_id.setText("ID:" + CacheUtils.getUserID(FeatureEnum.ZIP));
        tv_user_level.setText((CacheUtils.isNeedPay() && CacheUtils.canUse(FeatureEnum.ZIP)) ? "VIP用户" : "普通用户");
        // The same VIP test picks orange text for VIP users and grey for everyone else.
        tv_user_level.setTextColor(Color.parseColor((CacheUtils.isNeedPay() && CacheUtils.canUse(FeatureEnum.ZIP)) ? "#FF6600" : "#666666"));
        mLogoutLayout.setVisibility(View.VISIBLE);
        llExit.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_head:
            case R.id.tv_user_id: // ID
                // Tapping the head or the ID opens login only when logged out; when logged in,
                // these taps do nothing.
                if (!CacheUtils.isLogin()) {
                    LoginActivity.startMe(getActivity());
                }
                break;

            case R.id.llExit:
                // Unlike the other dialogs, this one is created fresh on every tap. requireNonNull
                // throws if the fragment has no context.
                CommonTipDialog dialog = new CommonTipDialog(Objects.requireNonNull(getContext()));
                dialog.setCommonTitle("退出提示");
                dialog.setTip("是否退出登录？");
                dialog.setOnOkButtonClickListener("是", view -> {
                    dialog.dismiss();
                    // Sign-out clears the cached login first, so the refreshUI that follows takes
                    // the logged-out branch and hides these rows.
                    CacheUtils.exitLogin();
                    refreshUI();
                });
                dialog.setOnCancelButtonClickListener("否", view -> dialog.dismiss());
                if (!dialog.isShowing()) {
                    dialog.show();
                }
                break;

            case R.id.ll_buy_vip:
            case R.id.tv_two: // 开通VIP
                // The decision is read back from the label set in refreshUI. "VIP" gives a toast;
                // any other text sends logged-in users to purchase and everyone else to login.
                if (!"VIP".equalsIgnoreCase(tv_two.getText().toString())) {
                    if (CacheUtils.isLogin()) {
                        startActivity(new Intent(getActivity(), VipActivity.class));
                    } else {
                        LoginActivity.startMe(getActivity());
                    }
                } else {
                    Toast.makeText(getActivity(), "已是VIP", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.ll_about_us: // 关于我们
                startActivity(new Intent(getActivity(), AboutUsActivity.class));
                break;

            case R.id.ll_help: // 帮助
                startActivity(new Intent(getActivity(), HelpActivity.class));
                break;

            case R.id.ll_share_app: // 分享
                startActivity(new Intent(getActivity(), ShareAppActivity.class));
                break;

            case R.id.ll_suggest: // 建议
                startActivity(new Intent(getActivity(), SuggestActivity.class));
                break;

            case R.id.ll_yonghuxieyi: // 用户协议
                // The agreement screen is chosen by a string type, "2" here and "3" for the
                // disclaimer.
                UserAgreementActivity.gotoAgressmentByType("2", getActivity());
                break;

            case R.id.ll_mianzhe: // 免责声明
                UserAgreementActivity.gotoAgressmentByType("3", getActivity());
                break;

            case R.id.ll_logout:
                showLogoutDialog();
                break;
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_setting;
    }

    private void showLogoutDialog() {
        // The dialog and its listener are built once; later calls only show the same instance
        // again.
        if (mLogoutDialog == null) {
            mLogoutDialog = new LogoutDialog(getActivity());
            mLogoutDialog.setOnLogoutClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String password = mLogoutDialog.getInputText();
                    // An empty password is rejected before any confirmation appears.
                    if (TextUtils.isEmpty(password)) {
                        Toast.makeText(getContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    new AlertDialog.Builder(getContext())
                            .setMessage("确定注销该帐号吗？\n注销后将会清空该帐号所有数据")
                            .setTitle("提示")
                            .setPositiveButton("注销", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showLoadingDialog();
                                    // The result does not come back here. It arrives later as a
                                    // DeleteUserEvent in processLogoutEvent, which also closes the
                                    // loading dialog.
                                    WelecomeInterface.logoutAccount(password);
                                }
                            }).setNegativeButton("取消", null).show();
                }
            });
        }
        // Showing on a finishing activity would fail, and the isShowing check avoids stacking the
        // same dialog twice.
        if (getActivity() != null && !getActivity().isFinishing() && !mLogoutDialog.isShowing()) {
            mLogoutDialog.show();
        }
    }

    private void showLoadingDialog() {
        if (mLoadingDialog == null) {
            // The loading dialog cannot be cancelled, so it stays up until processLogoutEvent
            // dismisses it.
            mLoadingDialog = new SpotsDialog.Builder()
                    .setContext(getContext())
                    .setMessage("请求数据中...")
                    .setCancelable(false)
                    .build();
        }
        if (getActivity() != null && !getActivity().isFinishing() && !mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    private void dismissLoadingDialog() {
        // Each check has a purpose: the activity must be alive, the dialog must have been created,
        // and it must currently be shown.
        if (getActivity() != null && !getActivity().isFinishing()
                && mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This unregister matches the register in startDo and stops events reaching a fragment
        // whose views are gone.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void AutoLoginEvent(AutoLoginEvent event) {
        // Only a successful auto-login refreshes the screen; a failure leaves the current state
        // unchanged.
        if (event != null && event.isSuccess()) {
            refreshUI();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processRegisterAndLoginEvent(RegisterLoginEvent event) {
        if (event == null)
            return;
        if (event.success) {
            refreshUI();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processLogoutEvent(DeleteUserEvent event) {
        // The loading dialog is dismissed before the null check, so it closes even when the event
        // carries nothing.
        dismissLoadingDialog();
        if (event == null)
            return;
        if (event.isSuccess()) {
            Toast.makeText(getContext(), "注销成功", Toast.LENGTH_SHORT).show();
            // On success the password dialog closes, and refreshUI shows the state from
            // CacheUtils.
            mLogoutDialog.dismiss();
            refreshUI();
        } else {
            // The server's message is shown when present; an empty one falls back to a generic
            // failure text.
            Toast.makeText(getContext(), TextUtils.isEmpty(event.getMsg()) ? "注销失败" : event.getMsg(), Toast.LENGTH_SHORT).show();
        }
    }
}
