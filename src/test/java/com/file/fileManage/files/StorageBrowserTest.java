/*
 * Checks the storage browser reached from the home tab: folder navigation, its breadcrumb bar, the
 * back key, the root button, the sort panel and new-folder creation. open taps ll_system_file on a
 * fresh MainActivity and returns the activity that tap started. crumbs counts the breadcrumb
 * adapter's items, which the first test shows as one per folder below the storage root. The tests
 * read currentPath directly to check where the browser stands after each step.
 */
package com.file.fileManage.files;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.file.fileManage.AppStart;
import com.file.fileManage.ui.FileViewActivity;
import com.file.fileManage.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import ru.zdevs.add.R;

import static com.file.fileManage.files.HomeListTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The storage browser (FileViewActivity) opened from the home tab's 手机存储. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class StorageBrowserTest {

    private static FileViewActivity open() {
        MainActivity m = main();
        click(m, R.id.ll_system_file);
        // The started activity is cast, so the test fails here if the tap opened a different
        // screen.
        return (FileViewActivity) AppStart.next(m);
    }

    /**
     * Zero at the storage root and two at d1/d2, as the first test shows.
     */
    private static int crumbs(FileViewActivity f) {
        return ((RecyclerView) f.findViewById(R.id.pathRv)).getAdapter().getItemCount();
    }

    /**
     * Checks that three names appear in the given relative order, with other rows allowed between
     * them; the list shown is the failure message.
     */
    private static void assertOrder(FileViewActivity f, String... n) {
        List<String> shown = names(f);
        assertTrue(shown.toString(), shown.indexOf(n[0]) < shown.indexOf(n[1]) && shown.indexOf(n[1]) < shown.indexOf(n[2]));
    }

    @Test
    public void foldersCrumbsBackAndRoot() throws Exception {
        // Two nested folders give a two-level path, and so two crumbs.
        sd("d1/d2").mkdirs();
        FileViewActivity f = open();
        assertEquals(sd("").getPath(), f.currentPath);
        assertTrue(names(f).contains("d1"));
        row(f, "d1").performClick();
        row(f, "d2").performClick();
        assertEquals(sd("d1/d2").getPath(), f.currentPath);
        assertEquals(2, crumbs(f));

        ((RecyclerView) f.findViewById(R.id.pathRv)).getChildAt(0).performClick();
        idle();
        // Clicking the first crumb returned to d1 and dropped the d2 crumb.
        assertEquals(sd("d1").getPath(), f.currentPath);
        assertEquals(1, crumbs(f));
        assertEquals("[d2]", names(f).toString());

        // Back from d1 climbs one level to the root and leaves no crumbs.
        f.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(sd("").getPath(), f.currentPath);
        assertEquals(0, crumbs(f));

        row(f, "d1").performClick();
        // The root button returns to the storage root from any depth.
        click(f, R.id.btnRootPath);
        assertEquals(sd("").getPath(), f.currentPath);
        assertEquals(0, crumbs(f));
    }

    @Test
    public void folderFromHomeLeavesToMainOnBackOnly() throws Exception {
        MainActivity m = main();
        // A default folder opened from home starts the browser in the mode where back goes to
        // MainActivity.
        row(m, "我的压缩包").performClick();
        FileViewActivity f = (FileViewActivity) AppStart.next(m);
        try {
            shadowOf(f).clearNextStartedActivities();
            // Any key other than back starts nothing in this mode.
            f.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
            assertNull(shadowOf(f).getNextStartedActivity());
            f.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals(MainActivity.class.getName(), shadowOf(f).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // its onDestroy clears the back-to-main mode
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(f);
        }
    }

    @Test
    public void sortPanelAndNewFolder() throws Exception {
        // Sizes are 10, 1 and 5 bytes; b is oldest, a newer and c has the current time. Size
        // ascending gives a, c, b, date newest first gives c, a, b, and name gives a, b, c.
        write(sd("b_big.txt"), "0123456789").setLastModified(1000000L);
        write(sd("a_small.txt"), "0").setLastModified(2000000L);
        write(sd("c_mid.txt"), "01234");
        FileViewActivity f = open();
        View sort = f.findViewById(R.id.sortView);

        // The middle title icon opens the sort panel; picking any option hides it again and
        // reorders the list.
        click(f, R.id.imgTitleMenuMiddle);
        assertEquals(View.VISIBLE, sort.getVisibility());
        sort.findViewById(R.id.tvFileSize).performClick();
        assertEquals(View.GONE, sort.getVisibility());
        assertOrder(f, "a_small.txt", "c_mid.txt", "b_big.txt");
        click(f, R.id.imgTitleMenuMiddle);
        sort.findViewById(R.id.tvModifyDate).performClick();
        assertOrder(f, "c_mid.txt", "a_small.txt", "b_big.txt");
        assertEquals(View.GONE, sort.getVisibility());
        click(f, R.id.imgTitleMenuMiddle);
        sort.findViewById(R.id.tvFileName).performClick();
        assertOrder(f, "a_small.txt", "b_big.txt", "c_mid.txt");

        click(f, R.id.imgTitleMenuMiddle);
        // A click on emptyView also closes an open panel.
        click(f, R.id.emptyView);
        assertEquals(View.GONE, sort.getVisibility());

        // The right title icon opens a name dialog; "d1" is then created on disk and listed.
        click(f, R.id.imgTitleMenuRight);
        dialog(f, "d1");
        assertTrue(sd("d1").isDirectory());
        assertTrue(names(f).contains("d1"));
    }
}
