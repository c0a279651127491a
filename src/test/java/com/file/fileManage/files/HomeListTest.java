/*
 * Robolectric tests of the home tab in MainActivity, plus static helpers that other tests in this
 * package use. After a UI action the helpers run the main looper until idle, so posted work is
 * done before the checks. They read the visible row names from the RecyclerView and drive the
 * latest popup and the input dialog held under the fragment tag "df". Files are written to the
 * document folder from FileUtil.getMyDocument and to external storage. The tests check both the
 * disk and the list, and the tall screen qualifier gives the list room to lay out each row they
 * test.
 */
package com.file.fileManage.files;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.file.fileManage.AppStart;
import com.file.fileManage.fileHelper.FileUtil;
import com.file.fileManage.ui.ClassifyActivity;
import com.file.fileManage.ui.FileViewActivity;
import com.file.fileManage.ui.ImageSetActivity;
import com.file.fileManage.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ru.zdevs.add.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home tab: pinned folders, new folder, the add popup, edit mode. Also holds the helpers of this package's tests. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class HomeListTest {

    static MainActivity main() {
        return (MainActivity) AppStart.agree(AppStart.launch());
    }

    public static File doc(String name) {
        return new File(FileUtil.getMyDocument(), name);
    }

    public static File sd(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    static File write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes("UTF-8"));
        }
        return f;
    }

    /**
     * Runs the work due on the main looper without moving its clock, unlike
     * ImageCompressTest.waitFor, which advances it.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls for up to 1500 rounds of 20 ms, about 30 s, idling the looper each round, then asserts
     * the condition once more.
     */
    public static void waitFor(BooleanSupplier c) throws Exception {
        for (int i = 0; i < 1500 && !c.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(c.getAsBoolean());
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** The names the list (R.id.rv) shows, top to bottom. */
    public static List<String> names(Activity a) {
        // Idles first so pending adapter updates are laid out. Only attached children are read, so
        // rows off screen are absent. Children without tvFileName are skipped.
        idle();
        RecyclerView rv = a.findViewById(R.id.rv);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(R.id.tvFileName);
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    /** The row of the list showing name. */
    public static View row(Activity a, String name) {
        RecyclerView rv = a.findViewById(R.id.rv);
        // The index found in names is used as the child index in rv. When name is missing, the
        // assertion message lists the names shown.
        int i = names(a).indexOf(name);
        assertTrue(name + " in " + names(a), i >= 0);
        return rv.getChildAt(i);
    }

    static PopupWindow popup() {
        // Idles so that a popup posted by the last click is shown, then takes the latest popup the
        // application recorded.
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static void popupClick(int id) {
        popup().getContentView().findViewById(id).performClick();
        idle();
    }

    /** Types into the shown input dialog (CustomDialog) and taps 确定; null only taps 确定. */
    static void dialog(FragmentActivity a, String text) {
        // Idles first so that the fragment added by an earlier click is found; a null text leaves
        // the field as it is.
        idle();
        DialogFragment df = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("df");
        if (text != null) ((EditText) df.getDialog().findViewById(R.id.etFileName)).setText(text);
        df.getDialog().findViewById(R.id.btnConfirm).performClick();
        idle();
    }

    static boolean dialogShowing(FragmentActivity a) {
        DialogFragment df = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("df");
        // False while the fragment or its dialog is not yet created, so it can be polled safely
        // before the dialog appears.
        return df != null && df.getDialog() != null && df.getDialog().isShowing();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static Intent started(Activity a) {
        // Idling first lets a posted start go through. getNextStartedActivity also removes that
        // intent, so the next call sees the one after it.
        idle();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void pinnedFoldersAndNewFolder() throws Exception {
        // An early modified time makes old.txt the older file. The expected order puts the two
        // pinned folders first, then new.txt before old.txt.
        write(doc("old.txt"), "o").setLastModified(1000000L);
        write(doc("new.txt"), "n");
        MainActivity m = main();
        List<String> shown = names(m);
        assertEquals("[我的解压包, 我的压缩包, new.txt, old.txt]", shown.subList(0, 4).toString());

        click(m, R.id.iv_add);
        popupClick(R.id.tv1);
        // An empty name, a leading dot and a forbidden character are each refused with a toast,
        // and nothing is created. The same fragment stays up for the next try.
        dialog(m, "");
        assertEquals("请输入输入文件夹名称", toast());
        dialog(m, ".hide");
        assertEquals("不能以.开头", toast());
        dialog(m, "a*b");
        assertTrue(toast().startsWith("文件名不能包含"));
        assertFalse(doc(".hide").exists() || doc("a*b").exists());
        dialog(m, "新的");
        assertTrue(doc("新的").isDirectory());
        assertTrue(names(m).contains("新的"));

        click(m, R.id.iv_add);
        popupClick(R.id.tv1);
        // An existing name, here a pinned folder, gives 文件夹已存在.
        dialog(m, "我的压缩包");
        assertEquals("文件夹已存在", toast());
    }

    @Test
    public void addPopupOpensScreensInAddMode() throws Exception {
        write(sd("pick.txt"), "picked");
        MainActivity m = main();
        click(m, R.id.iv_add);
        popupClick(R.id.tv2);
        Intent i = started(m);
        assertEquals(ClassifyActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("add", i.getStringExtra("type"));
        click(m, R.id.iv_add);
        popupClick(R.id.tv3);
        i = started(m);
        assertEquals(ImageSetActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("add", i.getStringExtra("type"));

        click(m, R.id.iv_add);
        popupClick(R.id.tv4);
        // tv4 opens the file browser in add mode. There, 选择, then a row, then the same button
        // again copies pick.txt into the document folder.
        FileViewActivity f = (FileViewActivity) AppStart.next(m);
        TextView add = f.findViewById(R.id.tv_add);
        assertEquals("选择", add.getText().toString());
        add.performClick();
        row(f, "pick.txt").performClick();
        add.performClick();
        // The copy is checked on disk first, then the success toast.
        waitFor(() -> doc("pick.txt").exists());
        waitFor(() -> "添加成功".equals(toast()));
    }

    @Test
    public void editModeCountSelectDeleteAndMore() throws Exception {
        write(doc("a.txt"), "a");
        write(doc("b.txt"), "b");
        MainActivity m = main();
        TextView count = m.findViewById(R.id.tvPickCount);
        TextView all = m.findViewById(R.id.btnCheckAll);
        click(m, R.id.iv_edit);
        row(m, "a.txt").performClick();
        idle();
        assertEquals("(已选择1项)", count.getText().toString());
        row(m, "b.txt").performClick();
        idle();
        assertEquals("(已选择2项)", count.getText().toString());

        // 更多 with two picked: the row popup for the selection, without the single-file items
        click(m, R.id.btnMore);
        assertEquals(View.GONE, popup().getContentView().findViewById(R.id.tv_rename).getVisibility());
        popupClick(R.id.tv_share);
        // Sharing two files must send one ACTION_SEND_MULTIPLE intent with both streams.
        Intent send = started(m);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // Select-all counts all four rows, the pinned folders included, and the button text
        // toggles between 全选 and 全不选.
        all.performClick();
        assertEquals("全不选", all.getText().toString());
        assertEquals("(已选择4项)", count.getText().toString());
        all.performClick();
        assertEquals("全选", all.getText().toString());
        assertEquals("(已选择0项)", count.getText().toString());

        // With everything ticked, delete plus confirm removes the files, but the two pinned
        // folders remain on disk and in the list.
        all.performClick();
        click(m, R.id.btnDelete);
        dialog(m, null);
        assertFalse(doc("a.txt").exists() || doc("b.txt").exists());
        assertTrue(doc("我的压缩包").isDirectory() && doc("我的解压包").isDirectory());
        assertEquals("[我的解压包, 我的压缩包]", names(m).toString());
    }

    /** 清理 (more menu): the cleaner apps of the phone, found off the main thread, in a grid dialog. */
    @Test
    public void clearDialogOnRecreateAndDetach() throws Exception {
        // A launcher app is registered for the MAIN/LAUNCHER intent, so the lookup has one entry
        // to show.
        ResolveInfo guard = new ResolveInfo();
        guard.nonLocalizedLabel = "手机管家";
        guard.activityInfo = new ActivityInfo();
        guard.activityInfo.packageName = "com.example.guard";
        guard.activityInfo.name = "com.example.guard.Main";
        guard.activityInfo.applicationInfo = new ApplicationInfo();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), guard);
        MainActivity m = main();
        click(m, R.id.img_more);
        popupClick(R.id.btnClear);
        waitFor(() -> dialogShowing(m));
        // a turned screen builds the dialog again without its listener
        m.recreate();
        // The test passes here as long as nothing throws while the recreated activity rebuilds the
        // dialog.
        idle();

        // the page leaves its activity before the lookup comes back
        MainActivity m2 = main();
        click(m2, R.id.img_more);
        // no idle after the tap: the lookup's answer waits in the queue until the page is gone
        popup().getContentView().findViewById(R.id.btnClear).performClick();
        // Waits up to 5 s for the lookup's answer to be posted. The loop ends once the main looper
        // is no longer idle, that is, once a task waits in its queue.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(10);
        // commitNow removes the page fragment in R.id.fl at once, before that queued task runs.
        m2.getSupportFragmentManager().beginTransaction()
                .remove(m2.getSupportFragmentManager().findFragmentById(R.id.fl)).commitNow();
        // After half a second, idling delivers the answer to the detached page, which must not
        // show the dialog.
        Thread.sleep(500);
        idle();
        assertFalse(dialogShowing(m2));
    }
}
