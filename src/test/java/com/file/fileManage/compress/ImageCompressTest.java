/*
 * Robolectric tests drive image compression through the app's own screens, on pictures the test
 * writes to external storage, and then check the written files by decoding only their headers. The
 * helpers chain together. addFromHome and pick walk from the home screen to a file list,
 * compressRows ticks rows and picks a dialog choice, and AppStart.next hands back each newly
 * started screen. Background work is awaited by waitFor, which advances the main looper in 20 ms
 * steps until a condition holds or a deadline passes. clean removes the compress folder tree
 * before every test, so files from earlier tests do not stay in it.
 */
package com.file.fileManage.compress;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.file.fileManage.AppStart;
import com.file.fileManage.dao.HistoryFileBean;
import com.file.fileManage.db.DBHelper;
import com.file.fileManage.fileHelper.FileInfoSection;
import com.file.fileManage.ui.ImageHistoryActivity;
import com.file.fileManage.ui.SelectImageCompressTypeActivity;
import com.file.fileManage.ui.SelectImageReplaceActivity;
import com.file.fileManage.utils.CompressConstant;
import com.file.fileManage.weight.CompressTipDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import ru.zdevs.add.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Image compression reached from the home screen's 图片压缩, on pictures the test makes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCompressTest {

    /**
     * Runs before every test. The folder need not exist, because wipe accepts a missing path.
     */
    @Before
    public void clean() throws Exception {
        wipe(new File(CompressConstant.COMPRESS_FOLDER));
    }

    /**
     * Deletes depth first: children go before their directory, because File.delete fails on a
     * non-empty directory. listFiles returns null for a plain file or a missing path, and the loop
     * condition checks for that. So the same call removes a single file and does nothing for an
     * absent path. Failed deletes are ignored.
     */
    static void wipe(File f) {
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            wipe(children[i]);
        }
        f.delete();
    }

    /**
     * Writes a w×h picture of random colours under DCIM and returns the file. The random noise
     * keeps the encoded file large, so a lossy recompression comes out smaller, which several
     * tests assert. The generator is seeded with the width, so two pictures of equal width get the
     * same pixels.
     */
    static File picture(String name, int w, int h, Bitmap.CompressFormat format) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        f.getParentFile().mkdirs();
        int[] px = new int[w * h];
        Random r = new Random(w);
        for (int i = 0; i < px.length; i++) {
            // The alpha byte is forced to 0xFF and the low 24 bits are random, so every pixel is
            // opaque.
            px[i] = 0xFF000000 | r.nextInt(0x1000000);
        }
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Quality 95 matters for JPEG only; PNG is lossless and ignores it.
            Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888).compress(format, 95, out);
        }
        return f;
    }

    /**
     * Reads only the header. With inJustDecodeBounds set, decodeFile returns no bitmap and fills
     * outWidth, outHeight and outMimeType, so the tests check size and format without loading
     * pixels.
     */
    static BitmapFactory.Options bounds(File f) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getPath(), o);
        return o;
    }

    /**
     * Gives an empty array instead of null when the image output folder is missing or is not a
     * directory.
     */
    static File[] outputs() {
        File[] files = new File(CompressConstant.IMAGE_COMPRESS_FOLDER).listFiles();
        return files == null ? new File[0] : files;
    }

    /**
     * Each round advances the main looper's clock by 20 ms so that posted and delayed UI work
     * runs, then sleeps 20 ms of real time so that background threads can progress. The condition
     * is checked once more after the loop, so a condition that turns true at the deadline still
     * passes.
     */
    static void waitFor(long ms, BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Rows may arrive asynchronously, and a position that is not laid out has no holder. So it
     * first waits up to 5 s for the holder of pos to exist, then clicks that row's view.
     */
    static void tap(RecyclerView rv, int pos) throws InterruptedException {
        waitFor(5000, () -> rv.findViewHolderForAdapterPosition(pos) != null);
        rv.findViewHolderForAdapterPosition(pos).itemView.performClick();
    }

    /**
     * Casts the adapter to a BaseQuickAdapter of FileInfoSection, waits until its data holds at
     * least atLeast entries, header rows included, and returns that list.
     */
    @SuppressWarnings("unchecked")
    static List<FileInfoSection> rows(RecyclerView rv, int atLeast) throws InterruptedException {
        BaseQuickAdapter<FileInfoSection, ?> adapter = (BaseQuickAdapter<FileInfoSection, ?>) rv.getAdapter();
        waitFor(5000, () -> adapter.getData().size() >= atLeast);
        return adapter.getData();
    }

    /**
     * The main screen, for a user who granted storage before: then the splash asks nothing, and
     * AppStart.next cannot take the permission request for the next screen.
     */
    static Activity home() {
        return AppStart.agree(AppStart.launch());
    }

    /** Home → the given home entry → 添加 → the list screen it opens. */
    static Activity addFromHome(int entry) {
        Activity main = home();
        main.findViewById(entry).performClick();
        // The entry's click starts a screen holding btn_add, and next returns that started screen;
        // the next call does the same for the list that 添加 opens.
        Activity setting = AppStart.next(main);
        setting.findViewById(R.id.btn_add).performClick();
        return AppStart.next(setting);
    }

    /** In a list screen: edit mode, tick the rows whose file names are given, 压缩, then the dialog's choice. */
    static Activity compressRows(Activity list, int choice, int atLeast, String... names) throws InterruptedException {
        RecyclerView rv = list.findViewById(R.id.rv);
        // Waits for the rows before entering edit mode, so the loop below sees every row; header
        // rows count toward atLeast.
        List<FileInfoSection> rows = rows(rv, atLeast);
        // The left title menu turns on edit mode, in which a tap ticks a row.
        list.findViewById(R.id.imgTitleMenuLeft).performClick();
        for (int i = 0; i < rows.size(); i++) {
            // Header rows are skipped, and a row is ticked only when its file name is among names.
            // Index i serves both as the list index and as the adapter position that tap uses.
            if (!rows.get(i).isHeader && Arrays.asList(names).contains(rows.get(i).t.getFileName())) {
                tap(rv, i);
            }
        }
        list.findViewById(R.id.btnCompress).performClick();
        // The latest dialog is the one that 压缩 opened. choice is a view id inside it, such as
        // R.id.tv_compress_size, and its click starts the screen returned below.
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        return AppStart.next(list);
    }

    /** Home 图片压缩 → 添加图片 → the album → the pictures ticked → 压缩 → the dialog's choice. */
    static Activity pick(int choice, String... names) throws InterruptedException {
        Activity sets = addFromHome(R.id.image_compress_layout);
        // rows(..., 1) waits for at least one row, and size() - 1 is the position of the last row,
        // which is tapped.
        tap(sets.findViewById(R.id.rv), rows(sets.findViewById(R.id.rv), 1).size() - 1);
        // Waits for one row more than the named files, room for a header. For example, two
        // pictures need three rows.
        return compressRows(AppStart.next(sets), choice, names.length + 1, names);
    }

    static Activity open(File src) {
        // Starts the compress-type screen directly, with the source path as the "path" extra,
        // skipping the walk from home.
        return AppStart.start(new Intent(RuntimeEnvironment.getApplication(), SelectImageCompressTypeActivity.class)
                .putExtra("path", src.getPath()));
    }

    /** Waits for the tip dialog that tells the compression is done. */
    static Dialog tip() throws InterruptedException {
        // Checks both the type and isShowing, because while work runs the latest dialog can still
        // be the loading dialog.
        waitFor(5000, () -> ShadowDialog.getLatestDialog() instanceof CompressTipDialog && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void resizeFromHome() throws Exception {
        // The source is 200×100. A width of 100 should keep the 2:1 ratio, so the output is
        // expected at 100×50 while the source stays 200 wide.
        File src = picture("a.jpg", 200, 100, Bitmap.CompressFormat.JPEG);
        Activity act = pick(R.id.tv_compress_size, "a.jpg");
        assertTrue(act instanceof SelectImageCompressTypeActivity);
        act.findViewById(R.id.tv_measure).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        EditText width = d.findViewById(R.id.et_width);
        width.requestFocus();
        width.setText("100");
        d.findViewById(R.id.btn_compress).performClick();
        // tv_look opens the result; the started intent must carry the output file as "path", as
        // checked last.
        tip().findViewById(R.id.tv_look).performClick();
        File[] out = outputs();
        assertEquals(1, out.length);
        assertEquals(100, bounds(out[0]).outWidth);
        assertEquals(50, bounds(out[0]).outHeight);
        assertEquals(200, bounds(src).outWidth);
        assertEquals(out[0].getPath(), shadowOf(act).getNextStartedActivity().getStringExtra("path"));
    }

    @Test
    public void qualitySameSizeCopyAndOverride() throws Exception {
        // A PNG source, so recompression at quality 50 is expected to give a JPEG smaller than the
        // lossless original.
        File src = picture("b.png", 120, 80, Bitmap.CompressFormat.PNG);
        // The original bytes are kept, so the same-size copy can later be compared byte for byte.
        byte[] original = Files.readAllBytes(src.toPath());
        Activity act = open(src);
        act.findViewById(R.id.tv_size).performClick();
        Dialog q = ShadowDialog.getLatestDialog();
        ((SeekBar) q.findViewById(R.id.seekbar)).setProgress(50);
        q.findViewById(R.id.btn_compress).performClick();
        tip().findViewById(R.id.btn_got).performClick();
        // Index 0 is the only output so far, since clean emptied the folders before the test.
        File jpeg = outputs()[0];
        assertEquals("image/jpeg", bounds(jpeg).outMimeType);
        assertTrue(jpeg.length() < src.length());
        // The same size gives a copy in the image folder, kept in the compress history.
        act.findViewById(R.id.tv_measure).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // Pressing compress without editing any field keeps the source size.
        d.findViewById(R.id.btn_compress).performClick();
        tip().findViewById(R.id.btn_got).performClick();
        assertEquals(2, outputs().length);
        // The first history record of type compress is read as the copy's path. That file must
        // equal the source byte for byte and lie in the output folder.
        String copy = LitePal.where("type=?", "compress").find(HistoryFileBean.class).get(0).getFilePath();
        assertArrayEquals(original, Files.readAllBytes(new File(copy).toPath()));
        assertTrue(Arrays.asList(outputs()).contains(new File(copy)));
        // 覆盖原图 replaces the source and writes nothing else.
        act.findViewById(R.id.tv_measure).performClick();
        ((CheckBox) d.findViewById(R.id.cb_override)).setChecked(true);
        // The reference d from the step before is used again, so the screen is expected to show
        // the same dialog instance each time tv_measure is clicked.
        EditText height = d.findViewById(R.id.et_height);
        height.requestFocus();
        // A height of 40 from 120×80 keeps the 3:2 ratio and gives width 60. This is checked on
        // the source itself, because override writes in place.
        height.setText("40");
        d.findViewById(R.id.btn_compress).performClick();
        tip();
        assertEquals(60, bounds(src).outWidth);
        // Still two outputs: override adds nothing to the folder.
        assertEquals(2, outputs().length);
    }

    @Test
    public void failedResizeClosesLoading() throws Exception {
        File src = picture("c.jpg", 100, 100, Bitmap.CompressFormat.JPEG);
        new File(CompressConstant.COMPRESS_FOLDER).mkdirs();
        // A plain file takes the image output folder's path, so that directory cannot be made and
        // the resize fails. The parent is made first because createNewFile needs it.
        assertTrue(new File(CompressConstant.IMAGE_COMPRESS_FOLDER).createNewFile());
        Activity act = open(src);
        act.findViewById(R.id.tv_measure).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_width)).setText("50");
        ((EditText) d.findViewById(R.id.et_height)).setText("50");
        d.findViewById(R.id.btn_compress).performClick();
        // Right after the click, the latest dialog is the loading dialog. It must close once the
        // failure is reported, and the last toast must be 压缩失败.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        waitFor(5000, () -> !loading.isShowing());
        assertEquals("压缩失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void overrideOnOtherVolume() throws Exception {
        // A picture on another volume (tmpfs) than the compress folder, where a rename cannot reach.
        File dir = Files.createTempDirectory(Paths.get("/dev/shm"), "pic").toFile();
        File src = new File(dir, "s.jpg");
        // Files.move across volumes copies and then deletes, which works where a rename would not.
        Files.move(picture("s.jpg", 100, 100, Bitmap.CompressFormat.JPEG).toPath(), src.toPath());
        try {
            Activity act = open(src);
            act.findViewById(R.id.tv_measure).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            ((CheckBox) d.findViewById(R.id.cb_override)).setChecked(true);
            EditText width = d.findViewById(R.id.et_width);
            width.requestFocus();
            width.setText("50");
            d.findViewById(R.id.btn_compress).performClick();
            tip();
            // With override set, the source on tmpfs must now be 50 wide.
            assertEquals(50, bounds(src).outWidth);
        } finally {
            // The temp directory lies outside the compress folder, so clean never removes it. The
            // finally block deletes it even when an assertion fails.
            wipe(dir);
        }
    }

    @Test
    public void undecodableImageFails() throws Exception {
        // Text bytes under a .jpg name cannot be decoded, so quality compression with the dialog's
        // default settings must end in 压缩失败.
        File src = new File(Environment.getExternalStorageDirectory(), "DCIM/broken.jpg");
        src.getParentFile().mkdirs();
        Files.write(src.toPath(), "not a picture".getBytes());
        Activity act = open(src);
        act.findViewById(R.id.tv_size).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_compress).performClick();
        waitFor(5000, () -> "压缩失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void batchNameWithoutDotAndUndecodable() throws Exception {
        // A file with no dot in its name; its output must still begin with "plain_".
        File plain = picture("plain", 50, 50, Bitmap.CompressFormat.JPEG);
        File broken = new File(plain.getParent(), "broken.jpg");
        Files.write(broken.toPath(), "not a picture".getBytes());
        Activity act = AppStart.start(new Intent(RuntimeEnvironment.getApplication(), SelectImageReplaceActivity.class)
                .putExtra("paths", new String[]{plain.getPath(), broken.getPath()}));
        act.findViewById(R.id.tv_next).performClick();
        Dialog q = ShadowDialog.getLatestDialog();
        ((SeekBar) q.findViewById(R.id.seekbar)).setProgress(100);
        q.findViewById(R.id.btn_compress).performClick();
        waitFor(5000, () -> "批量压缩成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Arrays.stream(outputs()).anyMatch(f -> f.getName().startsWith("plain_")));
        // q is used again, so the second tv_next is expected to show the same dialog instance.
        act.findViewById(R.id.tv_next).performClick();
        ((SeekBar) q.findViewById(R.id.seekbar)).setProgress(50);
        q.findViewById(R.id.btn_compress).performClick();
        waitFor(5000, () -> "批量压缩失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void batchQualityFromHome() throws Exception {
        // Two JPEGs of equal size: e.jpg is ticked in the grid for replacement, and d.jpg is kept.
        File keep = picture("d.jpg", 200, 150, Bitmap.CompressFormat.JPEG);
        File replace = picture("e.jpg", 200, 150, Bitmap.CompressFormat.JPEG);
        long keepLength = keep.length(), replaceLength = replace.length();
        // The same choice as in resizeFromHome leads here to SelectImageReplaceActivity, because
        // two files are picked rather than one.
        Activity act = pick(R.id.tv_compress_size, "d.jpg", "e.jpg");
        assertTrue(act instanceof SelectImageReplaceActivity);
        List<String> paths = Arrays.asList(act.getIntent().getStringArrayExtra("paths"));
        GridView gv = act.findViewById(R.id.gridview);
        // The grid position is looked up in the "paths" extra, so the tick lands on e.jpg in
        // whatever order the list passed the files.
        gv.performItemClick(null, paths.indexOf(replace.getPath()), 0);
        act.findViewById(R.id.tv_next).performClick();
        Dialog q = ShadowDialog.getLatestDialog();
        ((SeekBar) q.findViewById(R.id.seekbar)).setProgress(50);
        q.findViewById(R.id.btn_compress).performClick();
        waitFor(5000, () -> "批量压缩成功".equals(ShadowToast.getTextOfLatestToast()));
        // The kept file is unchanged, and the replaced file is recompressed in place at the same
        // width. The only new file in the folder is the kept picture's smaller copy.
        assertEquals(keepLength, keep.length());
        assertTrue(replace.length() < replaceLength);
        assertEquals(200, bounds(replace).outWidth);
        File[] out = outputs();
        assertEquals(1, out.length);
        assertTrue(out[0].length() < keepLength);
        // After success the screen starts ImageHistoryActivity.
        assertEquals(ImageHistoryActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedBatchKeepsOriginals() throws Exception {
        File a = picture("g.jpg", 50, 50, Bitmap.CompressFormat.JPEG);
        File b = picture("h.jpg", 50, 50, Bitmap.CompressFormat.JPEG);
        Activity act = AppStart.start(new Intent(RuntimeEnvironment.getApplication(), SelectImageReplaceActivity.class)
                .putExtra("paths", new String[]{a.getPath(), b.getPath()}));
        ((GridView) act.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        // b is deleted after the screen has opened, so the batch meets a missing file; the failure
        // must leave a in place.
        assertTrue(b.delete());
        act.findViewById(R.id.tv_next).performClick();
        Dialog q = ShadowDialog.getLatestDialog();
        ((SeekBar) q.findViewById(R.id.seekbar)).setProgress(100);
        q.findViewById(R.id.btn_compress).performClick();
        waitFor(5000, () -> "批量压缩失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(a.exists());
    }

    @Test
    public void imageHistoryFromHome() throws Exception {
        File done = picture("f.jpg", 40, 40, Bitmap.CompressFormat.JPEG);
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        // One record points to an existing file and one to a path that was never written. The grid
        // must list only the existing one, and tapping it starts an activity whose "path" is that
        // file.
        db.saveCompressImagePath(done.getPath());
        db.saveCompressImagePath(done.getParent() + "/gone.jpg");
        Activity main = home();
        main.findViewById(R.id.image_compress_layout).performClick();
        Activity setting = AppStart.next(main);
        setting.findViewById(R.id.tv_history).performClick();
        Activity history = AppStart.next(setting);
        GridView gv = history.findViewById(R.id.gv);
        assertEquals(1, gv.getAdapter().getCount());
        gv.performItemClick(null, 0, 0);
        assertEquals(done.getPath(), shadowOf(history).getNextStartedActivity().getStringExtra("path"));
    }
}
