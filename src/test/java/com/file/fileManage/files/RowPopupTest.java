/*
 * Exercises each entry of the home list's per-row popup on real files and checks the disk, the
 * list and the LitePal history table afterwards. opera opens a row's popup through its iv_opera
 * button and clicks one entry by view id, and marks counts the "mark" rows for a path. The first
 * test runs look, share, rename, mark and delete in sequence, so every step after the rename works
 * on c.txt, not a.txt. The second sends move and copy through PastFileViewActivity by way of
 * pickTarget.
 */
package com.file.fileManage.files;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.file.fileManage.dao.HistoryFileBean;
import com.file.fileManage.ui.FileDisplayActivity;
import com.file.fileManage.ui.MainActivity;
import com.file.fileManage.ui.PastFileViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import ru.zdevs.add.R;

import static com.file.fileManage.files.HomeListTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The row popup (FileOperaPopWindow) of the home list, each action through FileViewInteractionHub. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class RowPopupTest {

    /**
     * action is the view id of the popup entry to click, such as R.id.tv_move.
     */
    private static void opera(Activity a, String name, int action) {
        row(a, name).findViewById(R.id.iv_opera).performClick();
        popupClick(action);
    }

    /**
     * Counts only rows of type "mark" whose filePath equals path exactly.
     */
    private static int marks(String path) {
        return LitePal.where("type=? and filePath=?", "mark", path).find(HistoryFileBean.class).size();
    }

    @Test
    public void lookShareRenameMarkDelete() throws Exception {
        File a = write(doc("a.txt"), "hello");
        write(doc("b.txt"), "b");
        MainActivity m = main();

        opera(m, "a.txt", R.id.tv_look);
        Intent look = started(m);
        assertEquals(FileDisplayActivity.class.getName(), look.getComponent().getClassName());
        // Look opens FileDisplayActivity with the file's absolute path in the "path" extra.
        assertEquals(a.getPath(), look.getStringExtra("path"));

        opera(m, "a.txt", R.id.tv_share);
        Intent send = started(m);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Another app gets a content:// Uri with read permission and reads the file through it.
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading through the app's own ContentResolver proves the shared Uri resolves to the
        // file; its first line is the "hello" written above.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(m.getContentResolver().openInputStream(stream)))) {
            assertEquals("hello", in.readLine());
        }

        opera(m, "a.txt", R.id.tv_rename);
        // Renaming to the name of an existing sibling is refused with a toast, and the dialog
        // stays open for another try.
        dialog(m, "b.txt");
        assertEquals("文件名已存在", toast());
        assertTrue(dialogShowing(m));
        dialog(m, "c.txt");
        // A free name renames the file on disk, and the list refreshes to show the new name.
        assertTrue(doc("c.txt").exists() && !a.exists());
        assertTrue(names(m).contains("c.txt"));

        // Marking adds exactly one mark row; the row's iv_mark icon appears, and clicking it
        // deletes that row and hides the icon again.
        opera(m, "c.txt", R.id.tv_remark);
        assertEquals(1, marks(doc("c.txt").getPath()));
        View mark = row(m, "c.txt").findViewById(R.id.iv_mark);
        assertEquals(View.VISIBLE, mark.getVisibility());
        mark.performClick();
        assertEquals(0, marks(doc("c.txt").getPath()));
        assertEquals(View.GONE, row(m, "c.txt").findViewById(R.id.iv_mark).getVisibility());

        opera(m, "c.txt", R.id.tv_delete);
        // Delete goes through the same dialog helper, with no text entered.
        dialog(m, null);
        assertFalse(doc("c.txt").exists());
        assertFalse(names(m).contains("c.txt"));

        // the default folders keep their reduced popup
        row(m, "我的压缩包").findViewById(R.id.iv_opera).performClick();
        // For this default folder, share, move, copy, rename and delete are hidden and only remark
        // stays visible.
        View pop = popup().getContentView();
        for (int id : new int[]{R.id.tv_share, R.id.tv_move, R.id.tv_copy, R.id.tv_rename, R.id.tv_delete}) {
            assertEquals(View.GONE, pop.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, pop.findViewById(R.id.tv_remark).getVisibility());
    }

    @Test
    public void moveAndCopyThroughPastFileView() throws Exception {
        File a = write(doc("a.txt"), "A");
        File b = write(doc("b.txt"), "B");
        // target is created before the home screen loads so that the picker can list it.
        sd("target").mkdirs();
        MainActivity m = main();

        // Move leaves only the copy in target, while copy keeps the source file as well.
        opera(m, "a.txt", R.id.tv_move);
        pickTarget(m);
        assertTrue(sd("target/a.txt").exists());
        assertFalse(a.exists());

        opera(m, "b.txt", R.id.tv_copy);
        pickTarget(m);
        assertTrue(sd("target/b.txt").exists());
        assertTrue(b.exists());
    }

    /** In PastFileViewActivity: go into "target", confirm; the result goes back to the caller. */
    private static void pickTarget(MainActivity m) {
        // The picker is built from the intent MainActivity just started, so it carries that move
        // or copy request.
        ActivityController<PastFileViewActivity> c = Robolectric.buildActivity(PastFileViewActivity.class, started(m)).setup();
        PastFileViewActivity p = c.get();
        row(p, "target").performClick();
        idle();
        p.findViewById(R.id.btn_ok).performClick();
        idle();
        // Confirming finishes the picker with RESULT_OK; the caller's disk checks follow at once,
        // so the operation must be done by then.
        assertTrue(p.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        // Tearing the picker down lets the next pickTarget call build a fresh one.
        c.pause().stop().destroy();
    }
}
