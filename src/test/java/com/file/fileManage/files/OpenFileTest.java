/*
 * Drives MainActivity's home list and incoming VIEW intents under Robolectric, and checks which
 * screen or outside action each file extension leads to. Each tap goes through tap, which clicks a
 * row and reads back the intent the activity started. cls reduces that intent to a comparable
 * string, and visited queries the LitePal history table to confirm a visit was recorded. The first
 * test seeds one file per type under doc() and walks them all in one MainActivity. The second
 * builds intents the way another app would and feeds them in at creation and then through
 * newIntent on the same controller.
 */
package com.file.fileManage.files;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.file.fileManage.AppStart;
import com.file.fileManage.dao.HistoryFileBean;
import com.file.fileManage.ui.FileDisplayActivity;
import com.file.fileManage.ui.MainActivity;
import com.file.fileManage.ui.PhotoVIewActivity;
import com.file.fileManage.ui.PreviewFileActivity;
import com.file.fileManage.ui.UserAgreementActivity;
import com.file.fileManage.weight.FileChooseDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import ru.zdevs.add.R;

import static com.file.fileManage.files.HomeListTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Opening a file by type from the home list (hub.openFile -> AppUtils), and files handed over by other apps. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class OpenFileTest {

    /**
     * Suits only rows whose click starts an activity; the zip row shows a dialog instead, so the
     * first test clicks it directly.
     */
    private static Intent tap(MainActivity m, String name) {
        row(m, name).performClick();
        return started(m);
    }

    private static String cls(Intent i) {
        return i.getComponent() == null ? i.getAction() + " " + i.getType() : i.getComponent().getClassName();
    }

    /**
     * True when at least one HistoryFileBean of type "visit" holds exactly f.getPath(), so the
     * stored path must match character for character.
     */
    private static boolean visited(File f) {
        return !LitePal.where("type=? and filePath=?", "visit", f.getPath()).find(HistoryFileBean.class).isEmpty();
    }

    @Test
    public void opensEachTypeFromTheList() throws Exception {
        // The text file gets known content so the reader's first TextView can be compared against
        // it.
        File txt = write(doc("t.txt"), "文本内容");
        // These files only need to exist under their extension; their content is never read.
        for (String n : new String[]{"d.docx", "p.pdf", "h.html", "i.png", "j.jpg", "v.mp4", "s.mp3", "z.zip", "x.apk"}) {
            write(doc(n), "x");
        }
        MainActivity m = main();
        Intent i = tap(m, "t.txt");
        assertEquals(FileDisplayActivity.class.getName(), cls(i));
        Activity display = AppStart.start(i);
        // Descends two ViewGroup levels inside documentReaderView to the first TextView, which
        // must show the file text verbatim.
        assertEquals("文本内容", ((TextView) ((ViewGroup) ((ViewGroup) display.findViewById(R.id.documentReaderView)).getChildAt(0)).getChildAt(0)).getText().toString());
        // By this point opening t.txt has left a visit row for its path.
        assertTrue(visited(txt));
        assertEquals(FileDisplayActivity.class.getName(), cls(tap(m, "d.docx")));
        assertEquals(FileDisplayActivity.class.getName(), cls(tap(m, "p.pdf")));
        i = tap(m, "h.html");
        assertEquals(UserAgreementActivity.class.getName(), cls(i));
        // HTML goes to UserAgreementActivity with type "4" and the local file path, not a web
        // address, in its url extra.
        assertEquals("4", i.getStringExtra("type"));
        assertEquals(doc("h.html").getPath(), i.getStringExtra("url"));
        i = tap(m, "i.png");
        assertEquals(PhotoVIewActivity.class.getName(), cls(i));
        // Only checks that the photo screen can be created from the intent it was given.
        assertNotNull(AppStart.start(i));
        assertEquals(PhotoVIewActivity.class.getName(), cls(tap(m, "j.jpg")));
        // Video and audio leave the app as implicit VIEW intents with a wildcard type, which is
        // why cls shows action and type.
        assertEquals(Intent.ACTION_VIEW + " video/*", cls(tap(m, "v.mp4")));
        assertEquals(Intent.ACTION_VIEW + " audio/*", cls(tap(m, "s.mp3")));
        // The apk intent's type is not checked, only that its data Uri path ends with the file
        // name.
        i = tap(m, "x.apk");
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertTrue(i.getData().getPath().endsWith("x.apk"));
        // After the looper idles, a FileChooseDialog is attached under the fragment tag "df".
        row(m, "z.zip").performClick();
        idle();
        assertTrue(m.getSupportFragmentManager().findFragmentByTag("df") instanceof FileChooseDialog);
    }

    /** A VIEW of the file as another app sends it: resolved through the package manager, no class named. */
    private static Intent view(File f, String type) {
        // resolveActivity returns null when no manifest filter matches, and reading activityInfo
        // would then throw.
        Intent i = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(f), type);
        ActivityInfo a = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(i, 0).activityInfo;
        // Naming the resolved class makes the intent explicit, so Robolectric can build that
        // activity from it.
        return i.setClassName(a.packageName, a.name);
    }

    @Test
    public void fileFromAnotherAppAtStartAndOnNewIntent() throws Exception {
        AppStart.host();
        File txt = write(sd("Download/t.txt"), "x");
        Intent start = view(txt, "text/plain");
        // The manifest routes a text/plain VIEW to MainActivity itself, which forwards it to the
        // right screen.
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
        // setup runs create through resume, so the start intent has been handled before started(m)
        // is read.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, start).setup();
        MainActivity m = c.get();
        assertEquals(FileDisplayActivity.class.getName(), cls(started(m)));
        assertTrue(visited(txt));

        // Each newIntent reuses the same MainActivity; the started intent after each shows where
        // that file type was routed.
        c.newIntent(view(write(sd("Download/h.html"), "x"), "text/html"));
        assertEquals(UserAgreementActivity.class.getName(), cls(started(m)));
        c.newIntent(view(write(sd("Download/p.pdf"), "x"), "application/pdf"));
        assertEquals(FileDisplayActivity.class.getName(), cls(started(m)));
        c.newIntent(view(write(sd("Download/v.mp4"), "x"), "video/mp4"));
        assertEquals(Intent.ACTION_VIEW + " video/*", cls(started(m)));
        c.newIntent(view(write(sd("Download/i.jpg"), "x"), "image/jpeg"));
        assertEquals(PhotoVIewActivity.class.getName(), cls(started(m)));
        // A zip shows a dialog rather than an activity; its tv_first choice then leads to
        // PreviewFileActivity.
        c.newIntent(view(write(sd("Download/z.zip"), "x"), "application/zip"));
        idle();
        Dialog archive = ShadowDialog.getLatestDialog();
        assertTrue(archive.isShowing());
        archive.findViewById(R.id.tv_first).performClick();
        assertEquals(PreviewFileActivity.class.getName(), cls(started(m)));
    }
}
