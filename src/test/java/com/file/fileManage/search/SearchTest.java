/*
 * Drives the search screen reached through home's iv_search, using files created under external
 * storage and a MediaStoreProvider subclass. Typing into etSearch starts an asynchronous scan, and
 * waitFor polls until the listed names settle. The results adapter mixes date header sections with
 * file rows, so names and the raw adapter data differ in size. The tests check that only the
 * latest text's matches remain even when an earlier search finishes later, and that a recycled
 * picture row keeps the icon of the file it was rebound to.
 */
package com.file.fileManage.search;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.file.fileManage.AppStart;
import com.file.fileManage.fileHelper.FileInfoSection;
import com.file.fileManage.ui.FileDisplayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import local.media.MediaStoreProvider;
import ru.zdevs.add.R;

import static com.file.fileManage.classify.ClassifyTest.home;
import static com.file.fileManage.classify.ClassifyTest.make;
import static com.file.fileManage.classify.ClassifyTest.names;
import static com.file.fileManage.classify.ClassifyTest.rv;
import static com.file.fileManage.classify.ClassifyTest.tap;
import static com.file.fileManage.classify.ClassifyTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void typingListsMatchesATapOpensAndClearingEmpties() throws Exception {
        // report2020.txt matches both "report2" and "report", and reportsong.mp3 only "report".
        // other.pdf matches neither, and the folder reportdir matches the text but is never among
        // the two names listed.
        File report = make("docs/report2020.txt", 1);
        // three days older: a day of its own
        make("Music/reportsong.mp3", 1).setLastModified(System.currentTimeMillis() - 3 * 24 * 3600 * 1000L);
        make("docs/other.pdf", 1);
        new File(Environment.getExternalStorageDirectory(), "reportdir").mkdirs();
        Activity main = home();
        main.findViewById(R.id.iv_search).performClick();
        Activity search = AppStart.next(main);
        EditText et = search.findViewById(R.id.etSearch);

        // A quick second edit cancels the first scan; only the last text's matches are shown, once.
        et.setText("rep");
        et.setText("report2");
        // waitFor polls until exactly this one name is listed.
        waitFor(() -> names(search).equals(Arrays.asList("report2020.txt")));
        assertEquals(Arrays.asList("report2020.txt"), names(search));

        et.setText("report");
        waitFor(() -> names(search).size() == 2);
        // one date header a day, the newest day first
        assertEquals(Arrays.asList("report2020.txt", "reportsong.mp3"), names(search));
        // Four adapter entries: two date headers and two files, because the files are three days
        // apart.
        assertEquals(4, ((BaseQuickAdapter) rv(search).getAdapter()).getData().size());

        tap(search, "report2020.txt");
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(FileDisplayActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(report.getPath(), opened.getStringExtra("path"));

        // The clear button empties the text, and an empty text leaves no results.
        search.findViewById(R.id.btn_search_delete).performClick();
        waitFor(() -> names(search).isEmpty());
        assertEquals("", et.getText().toString());
        assertTrue(names(search).isEmpty());
    }

    @Test
    public void aPictureRowReboundToTextKeepsTheTextIcon() throws Exception {
        // Two files with the same stem and different types, both matched by "pic".
        make("docs/pic.jpg", 1);
        make("docs/pic.txt", 1);
        Activity main = home();
        main.findViewById(R.id.iv_search).performClick();
        Activity search = AppStart.next(main);
        ((EditText) search.findViewById(R.id.etSearch)).setText("pic");
        waitFor(() -> names(search).size() == 2);
        List<String> rows = new ArrayList<>();
        // Maps each adapter position to a file name, with an empty string for headers, so
        // positions can be found by name.
        for (Object o : ((BaseQuickAdapter) rv(search).getAdapter()).getData()) {
            rows.add(((FileInfoSection) o).isHeader ? "" : ((FileInfoSection) o).t.getFileName());
        }
        // the picture's row, recycled for the text file while the picture's preview still loads
        RecyclerView.ViewHolder row = rv(search).findViewHolderForAdapterPosition(rows.indexOf("pic.jpg"));
        // Binding pic.jpg starts its preview load; rebinding the same holder to pic.txt at once
        // gives it the text file's icon.
        rv(search).getAdapter().bindViewHolder(row, rows.indexOf("pic.jpg"));
        rv(search).getAdapter().bindViewHolder(row, rows.indexOf("pic.txt"));
        ImageView icon = row.itemView.findViewById(R.id.imgFile);
        Drawable textIcon = icon.getDrawable();
        // Waits and then drains the main looper, so that a late preview result would have arrived
        // by the check.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        // The very same drawable instance must still be shown.
        assertSame(textIcon, icon.getDrawable());
    }

    /** A media store slow to answer the search for "rep": it waits until the test lets it go. */
    public static class SlowStore extends MediaStoreProvider {
        /**
         * Static, because the test reaches them while Robolectric owns the provider instance. go
         * holds back the "rep" query, and answered is volatile because it is set on the query's
         * thread and read by the test.
         */
        static CountDownLatch go;
        static volatile boolean answered;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Only a query whose first argument is exactly the LIKE pattern "%rep%" is held;
            // "%report2%" and every other query pass straight through.
            if (selectionArgs != null && "%rep%".equals(selectionArgs[0])) {
                try {
                    go.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                Cursor c = super.query(uri, projection, selection, selectionArgs, sortOrder);
                // Set only after the real query has returned, so the test knows the slow search
                // has its data.
                answered = true;
                return c;
            }
            return super.query(uri, projection, selection, selectionArgs, sortOrder);
        }
    }

    @Test
    public void anEarlierSlowerSearchLeavesTheLatestResult() throws Exception {
        make("docs/report2020.txt", 1);
        make("docs/repair.txt", 1);
        Activity main = home();
        main.findViewById(R.id.iv_search).performClick();
        Activity search = AppStart.next(main);
        // A fresh latch and flag are set before the provider is registered, so the first "rep"
        // query waits on this test's latch.
        SlowStore.go = new CountDownLatch(1);
        SlowStore.answered = false;
        // Registers SlowStore under the "media" authority, so the search's media queries go
        // through it.
        Robolectric.setupContentProvider(SlowStore.class, "media");
        EditText et = search.findViewById(R.id.etSearch);
        et.setText("rep");
        et.setText("report2");
        // The "report2" search finishes while the "rep" query is still held.
        waitFor(() -> names(search).equals(Arrays.asList("report2020.txt")));
        assertEquals(Arrays.asList("report2020.txt"), names(search));

        // The search for "rep" ends last; its rows are not for the text shown.
        SlowStore.go.countDown();
        // Waits until the held query has returned its cursor.
        waitFor(() -> SlowStore.answered);
        // Gives a late result up to 20 rounds of 50 ms to reach the list, stopping early if the
        // name count changes.
        for (int i = 0; i < 20 && names(search).size() == 1; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertEquals(Arrays.asList("report2020.txt"), names(search));
    }
}
