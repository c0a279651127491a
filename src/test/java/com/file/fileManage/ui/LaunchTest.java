/*
 * Robolectric tests of the app's first run: the splash screen and its consent panel, the step from
 * consent to the main screen and its four tabs, the consent text's links and cancel button, and
 * the tip shown when storage permission is denied. Each test starts from AppStart.launch(). Tests
 * that need the main screen pass the splash to AppStart.agree(...). After clicks that may post
 * work, the main looper is idled before anything is checked.
 */
package com.file.fileManage.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.file.fileManage.AppStart;
import com.file.fileManage.fragment.NewFileFragment;
import com.file.fileManage.fragment.RecordFragment;
import com.file.fileManage.fragment.SettingFragment;
import com.file.fileManage.fragment.TransferFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import ru.zdevs.add.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void consentThenFourTabs() {
        Activity splash = AppStart.launch();
        assertTrue(splash instanceof SplashActivity);
        // The consent panel must be visible on first launch, before any agreement.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.permission_layout).getVisibility());

        Activity main = AppStart.agree(splash);
        assertTrue(main instanceof MainActivity);
        assertTrue(splash.isFinishing());

        // tabs[i] pairs with pages[i]; rb1 goes last, so its page must come back after the other
        // three have been shown.
        int[] tabs = {R.id.rb2, R.id.rb3, R.id.rb4, R.id.rb1};
        Class<?>[] pages = {RecordFragment.class, TransferFragment.class, SettingFragment.class, NewFileFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            // Lets posted work, such as a fragment transaction, run before the fragment list is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            // Keeps the last fragment in the list that is not hidden; if none is, shown stays null
            // and isInstance(null) is false, so the assertion fails instead of throwing.
            Fragment shown = null;
            for (Fragment f : ((AppCompatActivity) main).getSupportFragmentManager().getFragments()) {
                if (!f.isHidden()) shown = f;
            }
            assertTrue(pages[i].isInstance(shown));
            // isShown() also needs every ancestor view to be visible, so a page inside a hidden
            // container fails here.
            assertTrue(shown.getView().isShown());
        }
    }

    @Test
    public void consentLinksAndCancel() {
        Activity splash = AppStart.launch();
        TextView agreement = splash.findViewById(R.id.tv_agreement);
        Spanned text = (Spanned) agreement.getText();
        // links[0] must cover the privacy-policy words and links[1] the user-agreement words, in
        // the order getSpans returns them.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("隐私政策", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        assertEquals("用户协议", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());
        // onClick is called directly, as a tap would; Robolectric records the started intent
        // instead of opening the activity.
        links[0].onClick(agreement);
        Intent opened = shadowOf(splash).getNextStartedActivity();
        assertEquals(UserAgreementActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("3", opened.getStringExtra("type"));

        splash.findViewById(R.id.btn_cancel).performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void deniedStorageShowsTheUntitledTip() {
        Activity main = AppStart.agree(AppStart.launch());
        // The denial is set before the click, so the search click finds storage not granted and
        // asks for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.findViewById(R.id.iv_search).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // Robolectric shows no system prompt, so the denial is fed back by hand with the
        // activity's own request code.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        // The tip must have no title and a button that reads the go-authorize label.
        assertEquals(View.GONE, tip.findViewById(R.id.tv_title).getVisibility());
        assertEquals("去授权", ((TextView) tip.findViewById(R.id.btn_ok)).getText().toString());
    }
}
