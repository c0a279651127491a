package com.file.fileManage.fileHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.file.fileManage.AppStart;
import com.file.fileManage.adapter.FileAdapter;
import com.file.fileManage.dao.HistoryFileBean;
import com.file.fileManage.fragment.NewFileFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.zdevs.add.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * File jobs that rest on FileOperateHelper, FileSortHelper and HistoryFileBean, reached as a user
 * reaches them: the home list's row menu (FileOperaPopWindow -> FileViewInteractionHub) and the
 * phone storage screen's sort panel.
 */
@RunWith(RobolectricTestRunner.class)
public class FileHelperJobsTest {

    private final File doc = new File(FileUtil.getMyDocument());

    private FragmentActivity main;

    @Test
    public void renameAndDeleteFromRowMenu() throws Exception {
        File a = write(new File(doc, "a.txt"), 3, 0);
        write(new File(doc, "taken.txt"), 1, 0);
        RecyclerView rv = homeList();

        rowMenu(rv, "a.txt", R.id.tv_rename);
        confirm("taken.txt");
        assertEquals("文件名已存在", ShadowToast.getTextOfLatestToast());
        confirm("b.txt");
        assertFalse(a.exists());
        assertTrue(new File(doc, "b.txt").isFile());
        assertNotNull(row(rv, "b.txt"));

        rowMenu(rv, "b.txt", R.id.tv_delete);
        confirm(null);
        assertFalse(new File(doc, "b.txt").exists());
        assertNull(row(rv, "b.txt"));
    }

    @Test
    public void bookmarkShowsInRowAndIsRemoved() throws Exception {
        File a = write(new File(doc, "a.txt"), 3, 0);
        RecyclerView rv = homeList();

        rowMenu(rv, "a.txt", R.id.tv_remark);
        View mark = row(rv, "a.txt").findViewById(R.id.iv_mark);
        assertEquals(View.VISIBLE, mark.getVisibility());
        assertEquals(1, marks(a).size());

        mark.performClick();
        idle();
        assertEquals(0, marks(a).size());
        assertEquals(View.GONE, row(rv, "a.txt").findViewById(R.id.iv_mark).getVisibility());
    }

    @Test
    public void phoneStorageSortsByNameSizeAndDate() throws Exception {
        String sd = FileUtil.getSdDirectory();
        new File(sd, "zdir").mkdirs();
        long now = System.currentTimeMillis();
        write(new File(sd, "a.txt"), 100, now - 3_000_000);
        write(new File(sd, "b.txt"), 300, now - 1_000_000);
        write(new File(sd, "c.txt"), 200, now - 2_000_000);
        Activity main = AppStart.agree(AppStart.launch());
        home(main).getView().findViewById(R.id.ll_system_file).performClick();
        Activity view = AppStart.next(main);
        RecyclerView rv = view.findViewById(R.id.rv);
        View panel = view.findViewById(R.id.sortView);

        panel.findViewById(R.id.tvFileName).performClick();
        assertEquals(Arrays.asList("zdir", "a.txt", "b.txt", "c.txt"), names(rv));
        panel.findViewById(R.id.tvFileSize).performClick();
        assertEquals(Arrays.asList("zdir", "a.txt", "c.txt", "b.txt"), names(rv));
        panel.findViewById(R.id.tvModifyDate).performClick();
        assertEquals(Arrays.asList("zdir", "b.txt", "c.txt", "a.txt"), names(rv));
    }

    private static List<HistoryFileBean> marks(File f) {
        return LitePal.where("type=? and filePath=?", "mark", f.getPath()).find(HistoryFileBean.class);
    }

    /** Test entries (a/b/c.txt, zdir) in the order the list shows them. */
    private static List<String> names(RecyclerView rv) {
        List<String> names = new ArrayList<>();
        for (FileInfoSection s : ((FileAdapter) rv.getAdapter()).getData()) {
            if (!s.isHeader && s.t.getFileName().matches("[abc]\\.txt|zdir")) {
                names.add(s.t.getFileName());
            }
        }
        return names;
    }

    private static NewFileFragment home(Activity main) {
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof NewFileFragment && f.isVisible()) {
                return (NewFileFragment) f;
            }
        }
        throw new AssertionError("no home list");
    }

    private RecyclerView homeList() throws Exception {
        main = (FragmentActivity) AppStart.agree(AppStart.launch());
        return home(main).getView().findViewById(R.id.rv);
    }

    /** Taps the row's "..." and then an item of the FileOperaPopWindow it opens. */
    private static void rowMenu(RecyclerView rv, String name, int item) {
        row(rv, name).findViewById(R.id.iv_opera).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(item).performClick();
        idle();
    }

    /** Types text (if any) into the shown CustomDialog and taps its confirm button. */
    private void confirm(String text) {
        idle();
        DialogFragment df = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("df");
        View v = df.getDialog().getWindow().getDecorView();
        if (text != null) {
            ((EditText) v.findViewById(R.id.etFileName)).setText(text);
        }
        v.findViewById(R.id.btnConfirm).performClick();
        idle();
    }

    private static View row(RecyclerView rv, String name) {
        idle();
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView tv = rv.getChildAt(i).findViewById(R.id.tvFileName);
            if (tv != null && name.equals(tv.getText().toString())) {
                return rv.getChildAt(i);
            }
        }
        return null;
    }

    private static File write(File f, int size, long time) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        if (time > 0) {
            f.setLastModified(time);
        }
        return f;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
