/*
 * Drives the category screens under Robolectric, starting from the app's real launch. Each test
 * writes files under external storage, reaches the home screen through AppStart, and steps from
 * screen to screen by taking the next started intent. Loading results arrive asynchronously, so
 * listed and waitFor poll the main looper rather than reading once. Some tests swap the media
 * provider or RxJava's io scheduler partway through to steer loading. resetStatics clears
 * ClassifyActivity.addType after each test, because that static field outlives any one screen.
 */
package com.file.fileManage.classify;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.file.fileManage.AppStart;
import com.file.fileManage.compress.VideoCompressTest;
import com.file.fileManage.event.ImageEvent;
import com.file.fileManage.fileHelper.FileInfoSection;
import com.file.fileManage.fileHelper.FileUtil;
import com.file.fileManage.fileHelper.ImageSet;
import com.file.fileManage.ui.ClassifyActivity;
import com.file.fileManage.ui.WaitCompressActivity;
import com.file.fileManage.weight.FileChooseDialog;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import local.media.MediaStoreProvider;
import ru.zdevs.add.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Categories: storage bar, the ten buttons with their lists, add mode. */
@RunWith(RobolectricTestRunner.class)
public class ClassifyTest {

    /**
     * Writes a file of size zero bytes at the path under external storage, creating parent folders
     * and overwriting an existing file. Sizes matter only where a test sorts by size, such as 10
     * versus 5000 bytes.
     */
    public static File make(String rel, int size) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), rel);
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write(new byte[size]);
        }
        return f;
    }

    /**
     * Polls up to 250 times. Each round advances the main looper's clock by 50 ms and sleeps 20 ms
     * for background threads, so it gives up after about 5 s of real time without failing. Callers
     * assert afterwards, and the final idle runs whatever the last round posted.
     */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list a screen shows: its visible fragment's, else its own. */
    public static RecyclerView rv(Activity a) {
        // Only fragments that are visible and hold an rv view count, so a hidden tab's list is
        // skipped. The first match in the fragment manager's order wins.
        if (a instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
                if (f.isVisible() && f.getView() != null && f.getView().findViewById(R.id.rv) != null) {
                    return f.getView().findViewById(R.id.rv);
                }
            }
        }
        // Falls back to the activity's own rv view, which is null when neither has one.
        return a.findViewById(R.id.rv);
    }

    /** Names of the files (or albums) a list holds, in order, headers left out. */
    public static List<String> names(Activity a) {
        List<String> names = new ArrayList<>();
        RecyclerView rv = rv(a);
        // A missing list or adapter yields an empty list instead of failing, so pollers can call
        // this before the screen is built.
        if (rv == null || rv.getAdapter() == null) return names;
        // Items are either ImageSet albums or FileInfoSection rows. Header sections hold no file
        // and are skipped. Any other item type would fail the cast.
        for (Object o : ((BaseQuickAdapter) rv.getAdapter()).getData()) {
            if (o instanceof ImageSet) names.add(((ImageSet) o).name);
            else if (!((FileInfoSection) o).isHeader) names.add(((FileInfoSection) o).t.getFileName());
        }
        return names;
    }

    /** Waits until the screen lists some files, then returns their names. */
    public static List<String> listed(Activity a) throws Exception {
        // Returns as soon as any name shows, so a list that is still filling may come back
        // partial. An empty result means nothing was listed within the wait.
        waitFor(() -> !names(a).isEmpty());
        return names(a);
    }

    /** Taps the row that shows the named file (or album). */
    public static void tap(Activity a, String name) {
        RecyclerView rv = rv(a);
        // Measuring and laying out at 1000×5000 px binds view holders for the rows.
        // findViewHolderForAdapterPosition then has a view to click, though a row below that
        // height would have none.
        rv.measure(1000, 5000);
        rv.layout(0, 0, 1000, 5000);
        List<?> data = ((BaseQuickAdapter) rv.getAdapter()).getData();
        for (int i = 0; i < data.size(); i++) {
            Object o = data.get(i);
            String n = o instanceof ImageSet ? ((ImageSet) o).name
                    : ((FileInfoSection) o).isHeader ? null : ((FileInfoSection) o).t.getFileName();
            // Matches on name only, so with duplicate names the first row is tapped. Headers never
            // match, because their name is null.
            if (name.equals(n)) {
                rv.findViewHolderForAdapterPosition(i).itemView.performClick();
                return;
            }
        }
        // Fails the test when no row shows the name.
        throw new AssertionError(name + " not listed");
    }

    /** Like AppStart.next, but hands back the controller, to take the screen through its life. */
    static ActivityController<? extends Activity> nextController(Activity from) throws Exception {
        // Takes the first started intent, which must name a component, and returns the controller
        // from setup(). The test can then pause, stop, destroy or restart the screen. Gives up
        // with null after 200 rounds of about 20 ms each.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (intent != null) {
                Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                return Robolectric.buildActivity(cls, intent).setup();
            }
            Thread.sleep(20);
        }
        return null;
    }

    /**
     * The main screen, for a user who granted storage access before: the permission request's own
     * intent would otherwise come first from the second test of a run on.
     */
    public static Activity home() {
        // Each launch sets up the host again, dropping the event bus and file provider roots left
        // by earlier tests.
        return AppStart.agree(AppStart.launch());
    }

    /**
     * Runs after every test, pass or fail, so an add mode set by one test cannot leak into the
     * next through the static field.
     */
    @After
    public void resetStatics() {
        // On a device the screens above the waiting list are closed by CLEAR_TOP, which resets it.
        ClassifyActivity.addType = "";
    }

    @Test
    public void storageBarShowsUsedOfTotal() {
        Activity main = home();
        main.findViewById(R.id.ll_category).performClick();
        Activity categories = AppStart.next(main);
        // The start gives the figures of the real disk under external storage.
        StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long used = fs.getTotalBytes() - fs.getAvailableBytes();
        // Checks the text against a pattern, since the figures come from the real disk. For
        // example, 已使用12.3 GB/64.0 GB matches.
        assertTrue(((TextView) categories.findViewById(R.id.tvTotal)).getText().toString()
                .matches("已使用\\d+(\\.\\d)? [KMG]?B/\\d+\\.\\d [KMG]B"));
        // Advances the main looper by a second before reading the bar, letting delayed UI work set
        // its progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The expected progress is the used share as a whole percent, truncated by integer
        // division: 30 GB used of 64 GB gives 3000 / 64 = 46.
        assertEquals(used * 100 / fs.getTotalBytes(), ((ProgressBar) categories.findViewById(R.id.progressBar)).getProgress());
    }

    @Test
    public void eachButtonListsItsFilesAndATapOpensOne() throws Exception {
        make("root.txt", 1);
        make("docs/a.txt", 1);
        make("docs/b.doc", 1);
        make("docs/c.pdf", 1);
        make("DCIM/p1.jpg", 1);
        // The video comes from VideoCompressTest.clip rather than make. The time check below
        // expects 00:00:01 for it.
        VideoCompressTest.clip(new File(Environment.getExternalStorageDirectory(), "Movies/v.mp4"));
        make("Music/m.mp3", 1);
        make("Download/app.apk", 1);
        make("Download/z.zip", 1);
        make("Tencent/MicroMsg/Download/w.jpg", 1);
        make("Tencent/QQfile_recv/q.pdf", 1);
        make("BaiduNetdisk/bd.mp3", 1);
        Activity main = home();
        main.findViewById(R.id.ll_category).performClick();
        Activity categories = AppStart.next(main);

        // Each row holds a button id, the expected screen class, the expected names, and the file
        // to tap. Null names mean the phone-memory browser, which is checked for a few root
        // entries instead. A null file means no tap. Documents come from the whole storage, q.pdf
        // included. Albums are named by folder, so the Download album is the nested folder holding
        // w.jpg; the root Download holds no image.
        Object[][] cases = {
                {R.id.btnPhoneMemory, "FileViewActivity", null, "root.txt"},
                {R.id.btnDoc, "DocumentActivity", Arrays.asList("root.txt", "a.txt", "b.doc", "c.pdf", "q.pdf"), "b.doc"},
                {R.id.btnPic, "ImageSetActivity", Arrays.asList("DCIM", "Download"), null},
                {R.id.btnVideo, "VideoActivity", Arrays.asList("v.mp4"), "v.mp4"},
                {R.id.btnMusic, "VideoActivity", Arrays.asList("m.mp3", "bd.mp3"), "m.mp3"},
                {R.id.btnApk, "MusicActivity", Arrays.asList("app.apk"), "app.apk"},
                {R.id.btnZip, "MusicActivity", Arrays.asList("z.zip"), "z.zip"},
                {R.id.btnWx, "WXFileActivity", Arrays.asList("w.jpg"), "w.jpg"},
                {R.id.btnQQ, "WXFileActivity", Arrays.asList("q.pdf"), "q.pdf"},
                {R.id.btnBDyun, "WXFileActivity", Arrays.asList("bd.mp3"), "bd.mp3"},
        };
        // Every case taps a button on the same category screen and takes the activity it starts.
        for (Object[] c : cases) {
            categories.findViewById((Integer) c[0]).performClick();
            Activity a = AppStart.next(categories);
            assertEquals(c[1], a.getClass().getSimpleName());
            List<String> listed = listed(a);
            if (c[2] != null) {
                // Compared as sets, so the list's order does not matter. The class name labels a
                // failure.
                assertEquals(c[1].toString(), new HashSet<>((List<?>) c[2]), new HashSet<>(listed));
            } else {
                // Phone memory browses the storage root, so it must show at least the root file
                // and two folders. Other entries may also appear.
                assertTrue(listed.containsAll(Arrays.asList("root.txt", "docs", "Tencent")));
            }
            if (c[3] != null) {
                tap(a, (String) c[3]);
                shadowOf(Looper.getMainLooper()).idle();
                Intent opened = shadowOf(a).getNextStartedActivity();
                boolean chooser = ((FragmentActivity) a).getSupportFragmentManager().getFragments().stream()
                        .anyMatch(f -> f instanceof FileChooseDialog);
                // A tap passes if it either started an intent whose URI contains the file name, or
                // left a FileChooseDialog fragment on the screen.
                assertTrue(c[3] + " opens", chooser || opened.toUri(0).contains((String) c[3]));
            }
            // Only screens started with media_type video show a time label. A one-second clip must
            // read 00:00:01, the form ms2Hms gives for 1000 ms.
            if (a.getIntent().getStringExtra("media_type") != null && a.getIntent().getStringExtra("media_type").equals("video")) {
                RecyclerView rv = rv(a);
                assertEquals("00:00:01", ((TextView) rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvTime)).getText().toString());
            }
            if (a.getClass().getSimpleName().equals("DocumentActivity")) {
                // The type popup: TXT shows only the text files.
                a.findViewById(R.id.ll_all).performClick();
                // btn2 is the popup's second choice. tv_type must then show the chosen type's
                // label.
                shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn2).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(new HashSet<>(Arrays.asList("root.txt", "a.txt")), new HashSet<>(names(a)));
                assertEquals("TXT", ((TextView) a.findViewById(R.id.tv_type)).getText().toString());
            }
            // On the btnQQ screen the second choice is 图片. That folder holds only a pdf, so the
            // list must empty.
            if ((Integer) c[0] == R.id.btnQQ) {
                a.findViewById(R.id.ll_all).performClick();
                shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn2).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                assertTrue(names(a).isEmpty());
                assertEquals("图片", ((TextView) a.findViewById(R.id.tv_type)).getText().toString());
            }
        }
    }

    /** Whether the screen's list shows no_file (暂无文件). */
    static boolean showsNoFile(Activity a) {
        RecyclerView rv = rv(a);
        // A screen with no list yet counts as not showing the empty view, so waitFor keeps
        // polling.
        if (rv == null) return false;
        // The empty view exists only among the list's laid-out children, so the list is measured
        // and laid out before tv_empty is looked up.
        rv.measure(1000, 5000);
        rv.layout(0, 0, 1000, 5000);
        return rv.findViewById(R.id.tv_empty) != null;
    }

    /** A media store that answers no query (a null cursor). */
    public static class NoMediaStore extends MediaStoreProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Returning null, rather than an empty cursor, sends every media query down the
            // screens' null-cursor path.
            return null;
        }
    }

    /** A media store whose rows carry no duration. */
    public static class NoDurationStore extends MediaStoreProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Rows come from the parent provider's answer and are copied into a MatrixCursor with
            // the same columns.
            Cursor c = super.query(uri, projection, selection, selectionArgs, sortOrder);
            MatrixCursor m = new MatrixCursor(c.getColumnNames());
            while (c.moveToNext()) {
                Object[] row = new Object[c.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    // Each value is copied as text, except duration, which becomes null for every
                    // row.
                    row[i] = c.getColumnName(i).equals("duration") ? null : c.getString(i);
                }
                m.addRow(row);
            }
            return m;
        }
    }

    @Test
    public void aFailedMediaQueryEndsTheLoadingWithNoFiles() throws Exception {
        make("docs/b.doc", 1);
        Activity main = home();
        main.findViewById(R.id.ll_category).performClick();
        Activity categories = AppStart.next(main);
        // Installed only after the category screen is up, so home and categories load normally and
        // only the two list screens meet the failed query.
        Robolectric.setupContentProvider(NoMediaStore.class, "media");
        for (int button : new int[]{R.id.btnDoc, R.id.btnVideo}) {
            categories.findViewById(button).performClick();
            Activity a = AppStart.next(categories);
            waitFor(() -> showsNoFile(a));
            assertTrue(a.getClass().getSimpleName(), showsNoFile(a));
            View loading = a.findViewById(R.id.loadingView);
            // A layout may have no loading view. If it has one, the failure must have hidden it.
            assertTrue(loading == null || loading.getVisibility() == View.GONE);
        }
    }

    @Test
    public void musicWithoutADurationIsListed() throws Exception {
        make("Music/m.mp3", 1);
        Activity main = home();
        main.findViewById(R.id.ll_category).performClick();
        Activity categories = AppStart.next(main);
        // Installed after the category screen opens, so only the music screen reads rows without a
        // duration, and the file must still be listed.
        Robolectric.setupContentProvider(NoDurationStore.class, "media");
        categories.findViewById(R.id.btnMusic).performClick();
        Activity music = AppStart.next(categories);
        assertEquals(Arrays.asList("m.mp3"), listed(music));
    }

    @Test
    public void leavingBeforeTheScanEnds() throws Exception {
        make("docs/b.doc", 1);
        make("Tencent/MicroMsg/Download/w.jpg", 1);
        Activity main = home();
        main.findViewById(R.id.ll_category).performClick();
        Activity categories = AppStart.next(main);
        // Every io-scheduled task is held on a TestScheduler until triggerActions, so the test
        // decides when scans finish. RxJava errors that cannot be delivered are collected instead
        // of thrown.
        TestScheduler io = new TestScheduler();
        List<Throwable> errors = new ArrayList<>();
        RxJavaPlugins.setIoSchedulerHandler(s -> io);
        RxJavaPlugins.setErrorHandler(errors::add);
        try {
            for (int button : new int[]{R.id.btnDoc, R.id.btnWx}) {
                // For each button, the first round only stops the screen; the second also destroys
                // it before the held scans run.
                for (boolean closed : new boolean[]{false, true}) {
                    categories.findViewById(button).performClick();
                    ActivityController<? extends Activity> screen = nextController(categories).pause().stop();
                    if (closed) screen.destroy();
                    // The scan ends while the user is in another app, or after the screen was closed.
                    io.triggerActions();
                    shadowOf(Looper.getMainLooper()).idle();
                    // A stopped screen that is brought back must list the one file of its
                    // category: b.doc for documents, w.jpg for the other button.
                    if (!closed) assertEquals(1, listed(screen.restart().resume().get()).size());
                }
            }
        } finally {
            // Restores the default schedulers and error handler even when an assertion fails, so
            // later tests run with the usual scheduling.
            RxJavaPlugins.reset();
        }
        // Comparing with an empty list prints any collected errors when it fails.
        assertEquals(new ArrayList<Throwable>(), errors);
    }

    /** The albums (ImageSetActivity), from the home tab's 分类 and its 图片 button. */
    private static Activity albums() throws Exception {
        Activity main = home();
        main.findViewById(R.id.ll_category).performClick();
        Activity categories = AppStart.next(main);
        categories.findViewById(R.id.btnPic).performClick();
        Activity sets = AppStart.next(categories);
        // Waits until the albums show, so the caller can tap one right away.
        listed(sets);
        return sets;
    }

    @Test
    public void albumOpensGridSortedBySizeAndDeletes() throws Exception {
        make("DCIM/small.jpg", 10);
        // 10 and 5000 bytes give the size sort a fixed order.
        File big = make("DCIM/big.jpg", 5000);
        Activity sets = albums();
        tap(sets, "DCIM");
        Activity img = AppStart.next(sets);
        listed(img);
        assertTrue(rv(img).getLayoutManager() instanceof GridLayoutManager);

        img.findViewById(R.id.iv_sort).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rb_size).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Size sort puts the larger file first: 5000 bytes before 10.
        assertEquals(Arrays.asList("big.jpg", "small.jpg"), names(img));

        // imgTitleMenuLeft is tapped before big.jpg, and btnDelete then acts on the picked file.
        img.findViewById(R.id.imgTitleMenuLeft).performClick();
        tap(img, "big.jpg");
        img.findViewById(R.id.btnDelete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment dialog = null;
        // The last fragment in the manager's list is taken as the confirm dialog.
        for (Fragment f : ((FragmentActivity) img).getSupportFragmentManager().getFragments()) dialog = f;
        dialog.getView().findViewById(R.id.btnConfirm).performClick();
        // The deletion completes asynchronously. Once the grid drops big.jpg, the file must also
        // be gone from disk.
        waitFor(() -> !names(img).contains("big.jpg"));
        assertFalse(big.exists());
        assertEquals(Arrays.asList("small.jpg"), names(img));
    }

    /** Live threads named "" (ImageActivity's handler thread is one). */
    private static long unnamedThreads() {
        // Counts threads across the whole JVM, so the test compares counts before and after rather
        // than expecting zero.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().isEmpty()).count();
    }

    @Test
    public void imageGridFollowsItsFilesAndEndsItsThread() throws Exception {
        make("DCIM/small.jpg", 10);
        File big = make("DCIM/big.jpg", 5000);
        Activity sets = albums();
        // Counted before the grid opens, so threads left by earlier screens are included in the
        // baseline.
        long threads = unnamedThreads();
        tap(sets, "DCIM");
        ActivityController<? extends Activity> c = nextController(sets);
        Activity img = c.get();
        listed(img);

        // Image data that arrives while the grid shows changes the adapter's list only on the main thread.
        List<?> shown = ((BaseQuickAdapter) rv(img).getAdapter()).getData();
        int before = shown.size();
        // Posted from the test thread, not the main thread.
        EventBus.getDefault().post(new ImageEvent(Arrays.asList(FileUtil.GetFileInfo(make("DCIM/new.jpg", 1), false))));
        // Sleeps without idling the main looper, so a change made off the main thread would show
        // here, while one posted to the main thread would not yet.
        Thread.sleep(500);
        assertEquals(before, shown.size());
        // Idling the looper lets the posted change land.
        waitFor(() -> names(img).contains("new.jpg"));

        // Under size sort, an image opened and then deleted elsewhere is gone when the grid comes back.
        img.findViewById(R.id.iv_sort).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rb_size).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tap(img, "big.jpg");
        assertTrue(big.delete());
        // Pausing and resuming the grid must drop the deleted file while keeping the size order:
        // the 10-byte small.jpg before the 1-byte new.jpg.
        c.pause().resume();
        assertEquals(Arrays.asList("small.jpg", "new.jpg"), names(img));

        // Closing the screen ends its handler thread.
        c.pause().stop().destroy();
        // Thread shutdown is asynchronous, so the test waits for the count to fall back before
        // asserting.
        waitFor(() -> unnamedThreads() == threads);
        assertEquals(threads, unnamedThreads());
    }

    @Test
    public void addModeCopiesPickedFilesIntoMyDocuments() throws Exception {
        make("docs/a.txt", 3);
        Activity main = home();
        main.findViewById(R.id.iv_add).performClick();
        // tv2 in home's add popup opens the categories for adding picked files.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv2).performClick();
        Activity categories = AppStart.next(main);
        categories.findViewById(R.id.btnDoc).performClick();
        Activity doc = AppStart.next(categories);
        listed(doc);
        TextView add = doc.findViewById(R.id.tv_add);
        // The first tap on tv_add starts picking. The label then reads 确定, and a second tap adds
        // the picks.
        add.performClick();
        tap(doc, "a.txt");
        assertEquals("确定", add.getText().toString());
        add.performClick();
        File copy = new File(Environment.getExternalStorageDirectory(), "MyDocument/a.txt");
        waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        // The copy under MyDocument must hold all 3 bytes of a.txt.
        assertEquals(3, copy.length());
    }

    @Test
    public void addForCompressHandsPicksBackToTheWaitingList() throws Exception {
        make("docs/a.txt", 1);
        make("docs/b.doc", 1);
        Activity main = home();
        main.findViewById(R.id.ll_category).performClick();
        Activity categories = AppStart.next(main);
        categories.findViewById(R.id.btnDoc).performClick();
        Activity doc = AppStart.next(categories);
        listed(doc);
        // b.doc is picked through imgTitleMenuLeft and sent to the compress settings by
        // btnCompress. btn_scan there opens the waiting list.
        doc.findViewById(R.id.imgTitleMenuLeft).performClick();
        tap(doc, "b.doc");
        doc.findViewById(R.id.btnCompress).performClick();
        Activity setting = AppStart.next(doc);
        setting.findViewById(R.id.btn_scan).performClick();
        // The waiting list is kept as a controller so it can be stopped now and brought back
        // later.
        ActivityController<? extends Activity> waiting = nextController(setting);
        assertEquals(Arrays.asList("b.doc"), names(waiting.get()));

        waiting.get().findViewById(R.id.iv_add).performClick();
        Activity categories2 = AppStart.next(waiting.get());
        // Stopped, not destroyed, as when another screen covers it.
        waiting.pause().stop();
        // The waiting list's add button has set the static addType to compress before the
        // categories open.
        assertEquals("compress", ClassifyActivity.addType);
        categories2.findViewById(R.id.btnDoc).performClick();
        Activity doc2 = AppStart.next(categories2);
        listed(doc2);
        doc2.findViewById(R.id.tv_add).performClick();
        tap(doc2, "a.txt");
        doc2.findViewById(R.id.tv_add).performClick();
        // The picks go back through an intent to WaitCompressActivity with CLEAR_TOP. The test
        // does not start that intent; it resumes the stopped waiting list instead.
        Intent back = shadowOf(doc2).getNextStartedActivity();
        assertEquals(WaitCompressActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        waiting.restart().resume();
        // Compared as sets, since the order of old and new picks is not checked.
        assertEquals(new HashSet<>(Arrays.asList("a.txt", "b.doc")), new HashSet<>(names(waiting.get())));
    }
}
