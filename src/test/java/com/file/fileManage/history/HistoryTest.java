/*
 * Seeds HistoryFileBean rows in LitePal directly and checks the screens that list them: the
 * records tab's four history lists and the home screen's recent-files list. row saves one history
 * row and rows counts the rows of a type; real files come from ClassifyTest.make. The tests check
 * that only rows whose paths exist are shown, that opening a list deletes the rows for missing
 * files, that delete-all clears one type only, and that recent files show visits from the last
 * week.
 */
package com.file.fileManage.history;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.file.fileManage.AppStart;
import com.file.fileManage.dao.HistoryFileBean;
import com.file.fileManage.fragment.RecordFragment;
import com.file.fileManage.ui.FileViewActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import ru.zdevs.add.R;

import static com.file.fileManage.classify.ClassifyTest.home;
import static com.file.fileManage.classify.ClassifyTest.make;
import static com.file.fileManage.classify.ClassifyTest.names;
import static com.file.fileManage.classify.ClassifyTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /** The records tab's own view (the home tab has an ll_compress of its own). */
    private static View recordTab(Activity main) {
        // rb2 selects the records tab, and idling the main looper commits the fragment before the
        // search below.
        main.findViewById(R.id.rb2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof RecordFragment) return f.getView();
        }
        // Null if no RecordFragment is attached after the switch.
        return null;
    }

    /**
     * Each call saves a new row; rows with the same type and path are not merged here.
     */
    private static void row(String type, String path, long time) {
        HistoryFileBean bean = new HistoryFileBean();
        bean.setType(type);
        bean.setFilePath(path);
        bean.setVisitTime(time);
        bean.save();
    }

    private static int rows(String type) {
        return LitePal.where("type=?", type).find(HistoryFileBean.class).size();
    }

    @Test
    public void recordTabOpensEachTypeAndDropsGoneFiles() throws Exception {
        long now = System.currentTimeMillis();
        // out is a folder, so the uncompress history is shown holding a directory.
        File out = new File(Environment.getExternalStorageDirectory(), "out");
        out.mkdirs();
        String sd = Environment.getExternalStorageDirectory().getPath();
        row("uncompress", out.getPath(), now);
        row("compress", make("a.zip", 1).getPath(), now);
        row("visit", make("seen.txt", 1).getPath(), now);
        row("mark", make("kept.pdf", 1).getPath(), now);
        // Each type also gets a row for a path that was never created.
        for (String type : new String[]{"uncompress", "compress", "visit", "mark"}) {
            row(type, sd + "/gone.txt", now);
        }
        Activity main = home();
        View tab = recordTab(main);
        // Each case gives the entry's view id, the expected title, the history type and the single
        // name to be listed.
        Object[][] cases = {
                {R.id.ll_uncompress, "解压历史", "uncompress", "out"},
                {R.id.ll_compress, "压缩历史", "compress", "a.zip"},
                {R.id.ll_visit, "访问历史", "visit", "seen.txt"},
                {R.id.ll_mark, "收藏标记", "mark", "kept.pdf"},
        };
        for (Object[] c : cases) {
            tab.findViewById((Integer) c[0]).performClick();
            Activity history = AppStart.next(main);
            assertEquals(c[1], ((TextView) history.findViewById(R.id.tvTitle)).getText().toString());
            // Only the existing entry is listed; gone.txt is left out.
            assertEquals(Collections.singletonList(c[3]), names(history));
            // After its list has opened, the gone.txt row of that type has been deleted, leaving
            // one of the two seeded rows.
            assertEquals(1, rows((String) c[2]));
        }
    }

    @Test
    public void deleteAllEmptiesOnlyThatType() throws Exception {
        long now = System.currentTimeMillis();
        row("mark", make("kept.pdf", 1).getPath(), now);
        row("visit", make("seen.txt", 1).getPath(), now);
        Activity main = home();
        recordTab(main).findViewById(R.id.ll_mark).performClick();
        Activity history = AppStart.next(main);
        TextView deleteAll = history.findViewById(R.id.tv_delete);
        assertEquals("全部删除", deleteAll.getText().toString());
        // Delete all empties the list and removes the mark rows, while the visit row stays.
        deleteAll.performClick();
        assertTrue(names(history).isEmpty());
        assertEquals(0, rows("mark"));
        assertEquals(1, rows("visit"));
    }

    @Test
    public void recentFilesShowTheLastWeeksVisits() throws Exception {
        long now = System.currentTimeMillis();
        File dir = new File(Environment.getExternalStorageDirectory(), "docs");
        // A file visited a second ago and a folder visited now fall within the week; old.txt, at
        // eight days, falls outside it.
        row("visit", make("docs/new.txt", 1).getPath(), now - 1000);
        row("visit", dir.getPath(), now);
        row("visit", make("old.txt", 1).getPath(), now - 8L * 24 * 60 * 60 * 1000);
        Activity main = home();
        main.findViewById(R.id.ll_history).performClick();
        Activity history = AppStart.next(main);
        // The recent-files screen is the history screen opened with type "3".
        assertEquals("3", history.getIntent().getStringExtra("type"));
        // The newer visit, docs, comes first and then new.txt; old.txt is absent.
        assertEquals(Arrays.asList("docs", "new.txt"), names(history));
        // Tapping a folder opens FileViewActivity with the folder path in the "path" extra.
        tap(history, "docs");
        Intent folder = shadowOf(history).getNextStartedActivity();
        assertEquals(FileViewActivity.class.getName(), folder.getComponent().getClassName());
        assertEquals(dir.getPath(), folder.getStringExtra("path"));
        // the folder screen opens and is closed again (its onDestroy clears the back-to-main mode)
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(AppStart.start(folder));
    }
}
