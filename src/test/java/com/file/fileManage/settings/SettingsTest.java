/*
 * Covers the settings tab, login, account deletion, the VIP purchase and the home screen's more
 * menu, reached from the launcher through AppStart.launch and agree. Several answers arrive from a
 * service thread, so await polls a condition while draining the main looper and asserts it at the
 * end. main waits until automatic login has stored a user ID, so every test starts from that
 * state. settings and login wrap the tab switch and the login screen, and CacheUtils holds the
 * login state the assertions read.
 */
package com.file.fileManage.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.file.fileManage.AppStart;
import com.file.fileManage.fragment.SettingFragment;
import com.file.fileManage.net.net.CacheUtils;
import com.file.fileManage.net.net.constants.FeatureEnum;
import com.file.fileManage.ui.LoginActivity;
import com.file.fileManage.ui.MainActivity;
import com.file.fileManage.ui.ShareAppActivity;
import com.file.fileManage.ui.VipActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import ru.zdevs.add.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, account and VIP, reached from the launcher as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Up to 250 rounds of 20 ms, about five seconds; it returns once done holds, and on timeout
     * the final assertTrue fails.
     */
    private static void await(BooleanSupplier done) {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Sleeping lets work on other threads move on between idles.
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new IllegalStateException(e); }
        }
        assertTrue(done.getAsBoolean());
    }

    private static MainActivity main() {
        MainActivity main = (MainActivity) AppStart.agree(AppStart.launch());
        // autoLogin's answers arrive from the service's thread
        await(() -> !CacheUtils.getUserID(FeatureEnum.ZIP).isEmpty());
        return main;
    }

    /** Opens the fourth tab and returns its root view. */
    private static View settings(MainActivity main) {
        // Idling commits the tab's fragment, so getFragments includes SettingFragment.
        main.findViewById(R.id.rb4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SettingFragment) return f.getView();
        }
        // Fails the test if no SettingFragment is attached.
        throw new AssertionError("no settings tab");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void login(MainActivity main, View tab, String name, String pwd) {
        // Tapping the user ID line while logged out opens LoginActivity.
        tab.findViewById(R.id.tv_user_id).performClick();
        Activity login = AppStart.next(main);
        assertTrue(login instanceof LoginActivity);
        ((EditText) login.findViewById(R.id.et_user_name)).setText(name);
        ((EditText) login.findViewById(R.id.et_password)).setText(pwd);
        login.findViewById(R.id.btn_login).performClick();
        // Login finishes its screen once the answer arrives, so the test waits for that rather
        // than a fixed time.
        await(login::isFinishing);
    }

    private static void toast(String expected) {
        // Polls as well, because these toasts can follow a background answer.
        await(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void autoLoginAtStartLogsTheSavedUserInAgain() {
        // Saves a user whose ID is "stale", which auto-login must replace with a different one.
        CacheUtils.saveUser("tom", "pw", "stale");
        MainActivity main = main();
        await(() -> !"stale".equals(CacheUtils.getUserID(FeatureEnum.ZIP)));
        // The settings tab shows the refreshed ID after the "ID:" prefix.
        assertEquals("ID:" + CacheUtils.getUserID(FeatureEnum.ZIP), text(settings(main), R.id.tv_user_id));
    }

    @Test
    public void loginShowsTheIdAndLogoutClearsIt() {
        MainActivity main = main();
        View tab = settings(main);
        // Before an explicit login the tab shows the same label it shows after logout, even though
        // main() waited for a stored ID.
        assertEquals("登录", text(tab, R.id.tv_user_id));
        login(main, tab, "tom", "pw");
        await(() -> text(tab, R.id.tv_user_id).startsWith("ID:"));
        assertEquals("普通用户", text(tab, R.id.tv_user_level));
        tab.findViewById(R.id.llExit).performClick();
        // Logout asks for confirmation; btn_ok confirms it, and the label and CacheUtils.isLogin
        // change at once, with no wait.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals("登录", text(tab, R.id.tv_user_id));
        assertFalse(CacheUtils.isLogin());
    }

    @Test
    public void deleteAccountNeedsTheRightPassword() {
        MainActivity main = main();
        View tab = settings(main);
        login(main, tab, "tom", "pw");
        await(CacheUtils::isLogin);
        tab.findViewById(R.id.ll_logout).performClick();
        Dialog logout = ShadowDialog.getLatestDialog();
        // Confirming with an empty password field is rejected straight away with a toast.
        logout.findViewById(R.id.btn_ok).performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        // The wrong password comes first, then the right one; each try confirms a second
        // AlertDialog through its positive button, and the resulting toast arrives asynchronously.
        for (String pwd : new String[]{"bad", "pw"}) {
            ((EditText) logout.findViewById(R.id.et_password)).setText(pwd);
            logout.findViewById(R.id.btn_ok).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            toast(pwd.equals("pw") ? "注销成功" : "密码错误");
        }
        assertFalse(CacheUtils.isLogin());
        assertEquals("登录", text(tab, R.id.tv_user_id));
    }

    @Test
    public void vipOpensTheOfferButBuyingStaysUnpaid() {
        MainActivity main = main();
        View tab = settings(main);
        // Buying VIP while logged out leads to LoginActivity.
        tab.findViewById(R.id.ll_buy_vip).performClick();
        assertTrue(AppStart.next(main) instanceof LoginActivity);
        login(main, tab, "tom", "pw");
        await(CacheUtils::isLogin);
        tab.findViewById(R.id.tv_two).performClick();
        Activity vip = AppStart.next(main);
        assertTrue(vip instanceof VipActivity);
        // The purchase cannot complete here: a toast appears, the VIP screen stays open, ZIP stays
        // unusable and tv_two keeps its join label.
        vip.findViewById(R.id.btn_buy).performClick();
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        assertFalse(vip.isFinishing());
        assertFalse(CacheUtils.canUse(FeatureEnum.ZIP));
        assertEquals("立即加入", text(settings(main), R.id.tv_two));
    }

    @Test
    public void homeMoreClearsWithAGuardAppAndBuysVip() {
        MainActivity main = main();
        // The more button is visible on the home screen.
        assertEquals(View.VISIBLE, main.findViewById(R.id.img_more).getVisibility());
        main.findViewById(R.id.img_more).performClick();
        // more menu: clean with no such app installed
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // With no matching launcher apps installed, clear only shows a toast.
        menu.findViewById(R.id.btnClear).performClick();
        toast("没有找到任何相关应用");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Registers two launcher activities, each in a package named from its label's hashCode,
        // carrying the labels the clear chooser then lists.
        for (String label : new String[]{"手机管家", "安全卫士"}) {
            ComponentName app = new ComponentName("com." + label.hashCode(), "Main");
            pm.addActivityIfNotPresent(app).nonLocalizedLabel = label;
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(app, filter);
        }
        menu.findViewById(R.id.btnClear).performClick();
        // The chooser dialog appears asynchronously; await waits until the latest dialog has
        // gv_choose.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.gv_choose) != null);
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gv_choose);
        assertEquals(2, grid.getAdapter().getCount());
        // Position 1 is the second registered app, and its package is the one started.
        grid.performItemClick(null, 1, 1);
        assertEquals("com." + "安全卫士".hashCode(), shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
        menu.findViewById(R.id.btnBuyVip).performClick();
        // Buying VIP from the more menu also leads to LoginActivity.
        assertTrue(AppStart.next(main) instanceof LoginActivity);
    }

    @Test
    public void otherSettingsEntries() {
        MainActivity main = main();
        View tab = settings(main);
        tab.findViewById(R.id.ll_about_us).performClick();
        Activity about = AppStart.next(main);
        // About shows the app name and a version label, both read from the window's decor view.
        assertEquals(main.getString(R.string.app_name), text(about.getWindow().getDecorView(), R.id.tv_app_name));
        assertTrue(text(about.getWindow().getDecorView(), R.id.tv_version).startsWith("版本号："));
        tab.findViewById(R.id.ll_help).performClick();
        assertEquals("QQ：10000", text(AppStart.next(main).getWindow().getDecorView(), R.id.tv_qq));
        tab.findViewById(R.id.ll_share_app).performClick();
        assertTrue(AppStart.next(main) instanceof ShareAppActivity);
        tab.findViewById(R.id.ll_suggest).performClick();
        Activity suggest = AppStart.next(main);
        ((EditText) suggest.findViewById(R.id.et_phone)).setText("2345");
        // Feedback is checked in order: a phone number that is too short first, then, once the
        // number is valid, the empty content.
        suggest.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) suggest.findViewById(R.id.et_phone)).setText("13800138000");
        suggest.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请输入您的反馈内容", ShadowToast.getTextOfLatestToast());
        tab.findViewById(R.id.ll_yonghuxieyi).performClick();
        Activity agreement = AppStart.next(main);
        // The user agreement loads the HTML file bundled in the app's assets.
        assertEquals("file:///android_asset/user_agreement.html",
                shadowOf((WebView) agreement.findViewById(R.id.webView)).getLastLoadedUrl());
        tab.findViewById(R.id.ll_mianzhe).performClick();
        Activity policy = AppStart.next(main);
        // The disclaimer entry opens the agreement screen with type "3" and its bottom bar hidden.
        assertEquals("3", policy.getIntent().getStringExtra("type"));
        assertEquals(View.GONE, policy.findViewById(R.id.ll_bottom).getVisibility());
    }
}
