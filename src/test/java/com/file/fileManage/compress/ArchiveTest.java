package com.file.fileManage.compress;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.file.fileManage.AppStart;
import com.file.fileManage.dao.HistoryFileBean;
import com.file.fileManage.ui.CompressSettingActivity;
import com.file.fileManage.ui.FileViewActivity;
import com.file.fileManage.ui.LoginActivity;
import com.file.fileManage.ui.PastFileViewActivity;
import com.file.fileManage.ui.PreviewFileActivity;
import com.file.fileManage.ui.UnCompressSettingActivity;
import com.file.fileManage.ui.WaitCompressActivity;
import com.file.fileManage.utils.CompressMessageEvent;

import androidx.test.platform.app.InstrumentationRegistry;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;

import ru.zdevs.add.R;

import static com.file.fileManage.files.HomeListTest.click;
import static com.file.fileManage.files.HomeListTest.doc;
import static com.file.fileManage.files.HomeListTest.idle;
import static com.file.fileManage.files.HomeListTest.names;
import static com.file.fileManage.files.HomeListTest.row;
import static com.file.fileManage.files.HomeListTest.sd;
import static com.file.fileManage.files.HomeListTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Compress, extract and preview, each started from the home list as a user does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ArchiveTest {

    @Test
    public void compressFromHomeListThenGate() throws Exception {
        write(doc("note.txt"), "note".getBytes());
        write(doc("b.txt"), "bee".getBytes());
        write(doc("我的压缩包/taken.7z"), new byte[1]);
        Activity m = main();
        click(m, R.id.iv_edit);
        row(m, "note.txt").performClick();
        row(m, "b.txt").performClick();
        click(m, R.id.btnCompress);
        CompressSettingActivity c = (CompressSettingActivity) AppStart.next(m);
        TextView name = c.findViewById(R.id.et_src_name);
        assertEquals("note.zip", name.getText().toString());
        click(c, R.id.rb2);
        assertEquals("note.7z", name.getText().toString());
        click(c, R.id.btn_set_psd);
        ((EditText) dialog(c).findViewById(R.id.et_psd)).setText("pw12");
        ((EditText) dialog(c).findViewById(R.id.et_psd_confirm)).setText("pw12");
        clickIn(dialog(c), R.id.btnConfirm);
        click(c, R.id.btn_edit);
        ((EditText) dialog(c).findViewById(R.id.etFileName)).setText("taken");
        clickIn(dialog(c), R.id.btnConfirm);
        assertEquals("文件名已存在", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog(c).findViewById(R.id.etFileName)).setText("pack");
        clickIn(dialog(c), R.id.btnConfirm);
        assertEquals("pack.7z", name.getText().toString());
        click(c, R.id.btn_confirm);
        waitFor(() -> "压缩成功".equals(ShadowToast.getTextOfLatestToast()));
        File pack = doc("我的压缩包/pack.7z");
        assertNotEquals(0, sevenZip("t", "-pbad", pack.getPath()));
        File out = doc("out");
        assertEquals(0, sevenZip("x", "-ppw12", "-o" + out, pack.getPath()));
        assertEquals("[b.txt, note.txt]", tree(out).toString());
        assertEquals(pack.getPath(), LitePal.where("type=?", "compress").find(HistoryFileBean.class).get(0).getFilePath());
        Intent folder = shadowOf(c).getNextStartedActivity();
        assertEquals(FileViewActivity.class.getName(), folder.getComponent().getClassName());
        destroy(c);
        // the folder screen opens and is closed again (its onDestroy clears the back-to-main mode)
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(AppStart.start(folder));

        // The free archive is used: the next 确定 goes to buying VIP (login first) and writes nothing.
        click(m, R.id.btnCompress);
        CompressSettingActivity c2 = (CompressSettingActivity) AppStart.next(m);
        click(c2, R.id.btn_confirm);
        assertEquals(LoginActivity.class.getName(), shadowOf(c2).getNextStartedActivity().getComponent().getClassName());
        Thread.sleep(500);
        idle();
        assertFalse(doc("我的压缩包/note.zip").exists());
    }

    @Test
    public void videoAfterImageOffersNoQuality() throws Exception {
        write(doc("p.jpg"), new byte[1]);
        write(doc("v.mp4"), new byte[1]);
        Activity m = main();
        click(m, R.id.iv_edit);
        row(m, "p.jpg").performClick();
        click(m, R.id.btnCompress);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, d.findViewById(R.id.tv_compress_quality).getVisibility());
        clickIn(d, R.id.iv_close);
        row(m, "p.jpg").performClick();
        row(m, "v.mp4").performClick();
        click(m, R.id.btnCompress);
        assertTrue(d.isShowing());
        assertEquals(View.GONE, d.findViewById(R.id.tv_compress_quality).getVisibility());
    }

    @Test
    public void emptiedListThenVolumesIntoChosenFolder() throws Exception {
        byte[] data = new byte[2500];
        new Random(7).nextBytes(data);
        write(doc("big.bin"), data);
        File dest = sd("out.d");
        // another archive's volume: neither cleared away nor recorded
        write(new File(dest, "abig.zip.001"), new byte[1]);
        Activity m = main();
        click(m, R.id.iv_edit);
        row(m, "big.bin").performClick();
        click(m, R.id.btnCompress);
        CompressSettingActivity c = (CompressSettingActivity) AppStart.next(m);
        click(c, R.id.btn_scan);
        WaitCompressActivity w = (WaitCompressActivity) AppStart.next(c);
        click(w, R.id.imgTitleMenuLeft);
        row(w, "big.bin").performClick();
        click(w, R.id.btnConfirm);
        assertTrue(c.isFinishing());
        destroy(w);
        destroy(c);

        // The next settings screen stays open when it comes back from choosing the destination.
        click(m, R.id.btnCompress);
        CompressSettingActivity c2 = (CompressSettingActivity) AppStart.next(m);
        click(c2, R.id.btn_choose);
        PastFileViewActivity p = (PastFileViewActivity) AppStart.next(c2);
        row(p, "out.d").performClick();
        click(p, R.id.btn_ok);
        destroy(p);
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(c2);
        assertFalse(c2.isFinishing());
        assertEquals(dest.getPath(), ((TextView) c2.findViewById(R.id.et_des_path)).getText().toString());
        click(c2, R.id.tv_volume_size);
        pickPopup(1);
        click(c2, R.id.tv_volume_unit);
        pickPopup(1);
        click(c2, R.id.btn_confirm);
        waitFor(() -> "压缩成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[abig.zip.001, big.zip.001, big.zip.002, big.zip.003]", tree(dest).toString());
        assertEquals(3, LitePal.where("type=?", "compress").find(HistoryFileBean.class).size());
    }

    @Test
    public void sameNamesFailedThenRetriedWithSpacedPassword() throws Exception {
        String name = String.join("", Collections.nCopies(220, "l")) + ".txt";
        write(doc("a/" + name), "1".getBytes());
        write(sd("b c/" + name), "2".getBytes());
        write(doc("a/x.txt"), "1".getBytes());
        write(sd("b c/x.txt"), "2".getBytes());
        main();
        // The second long name can't take the temporary suffix: a failure, not an archive without it.
        CompressSettingActivity c = compress(doc("a/" + name), sd("b c/" + name));
        click(c, R.id.btn_confirm);
        waitFor(() -> "压缩失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(sd("b c/" + name).exists());
        c.finish();
        destroy(c);

        // A folder stands where the archive goes: the first try fails; the retry, the folder gone, packs both.
        CompressSettingActivity c2 = compress(doc("a/x.txt"), sd("b c/x.txt"));
        click(c2, R.id.btn_set_psd);
        ((EditText) dialog(c2).findViewById(R.id.et_psd)).setText("pw 12");
        ((EditText) dialog(c2).findViewById(R.id.et_psd_confirm)).setText("pw 12");
        clickIn(dialog(c2), R.id.btnConfirm);
        File zip = doc("我的压缩包/x.zip");
        assertTrue(zip.mkdirs());
        ShadowToast.reset();
        click(c2, R.id.btn_confirm);
        waitFor(() -> "压缩失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(zip.delete());
        click(c2, R.id.btn_confirm);
        waitFor(() -> "压缩成功".equals(ShadowToast.getTextOfLatestToast()));

        FileViewActivity f = (FileViewActivity) AppStart.start(shadowOf(c2).getNextStartedActivity());
        row(f, "x.zip").performClick();
        clickIn(dialog(f), R.id.tv_other);
        extract((UnCompressSettingActivity) AppStart.next(f), "pw 12");
        waitFor(() -> "解压成功".equals(ShadowToast.getTextOfLatestToast()));
        List<String> out = tree(doc("我的压缩包/x"));
        assertEquals(2, out.size());
        assertEquals("x.txt", out.get(0));
        assertEquals("2", new String(Files.readAllBytes(doc("我的压缩包/x/" + out.get(1)).toPath())));
    }

    @Test
    public void extractVolumesFromHomeList() throws Exception {
        File dir = doc("v1.0");
        byte[] data = new byte[2500];
        new Random(3).nextBytes(data);
        write(sd("src/r.bin"), data);
        assertEquals(0, sevenZip("a", "-t7z", "-ppw", "-v1k", sd("vol/sec.7z").getPath(), sd("src/r.bin").getPath()));
        dir.mkdirs();
        for (int n = 1; n <= 3; n++) {
            assertTrue(sd("vol/sec.7z.00" + n).renameTo(new File(dir, "sec.00" + n)));
        }
        rarVolumes(dir, data);
        write(new File(dir, "a.z01"), new byte[1]);
        Activity m = main();
        row(m, "v1.0").performClick();
        FileViewActivity f = (FileViewActivity) AppStart.next(m);
        // A tap on a later volume, then 解压: 7z gets the first volume.
        row(f, "sec.003").performClick();
        clickIn(dialog(f), R.id.tv_other);
        UnCompressSettingActivity u = (UnCompressSettingActivity) AppStart.next(f);
        File out = new File(dir, "sec");
        assertEquals(out.getPath(), ((TextView) u.findViewById(R.id.tv_des_path)).getText().toString());
        // 确定 with no password asks for one and keeps the prompt open
        click(u, R.id.btn_set_psd);
        clickIn(dialog(u), R.id.btnConfirm);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        clickIn(dialog(u), R.id.btnCancel);
        extract(u, "bad");
        waitFor(() -> "解压失败".equals(ShadowToast.getTextOfLatestToast()));
        extract(u, "pw");
        waitFor(() -> "解压成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Arrays.equals(data, Files.readAllBytes(new File(out, "r.bin").toPath())));
        assertEquals(out.getPath(), LitePal.where("type=?", "uncompress").find(HistoryFileBean.class).get(0).getFilePath());
        row(f, "a.part02.rar").performClick();
        clickIn(dialog(f), R.id.tv_other);
        UnCompressSettingActivity u2 = (UnCompressSettingActivity) AppStart.next(f);
        click(u2, R.id.btn_confirm);
        waitFor(u2::isFinishing);
        assertTrue(Arrays.equals(data, Files.readAllBytes(new File(dir, "a/r.bin").toPath())));

        // The extract button hands on the first volume itself; a .zNN volume as it is (7z opens any).
        click(f, R.id.imgTitleMenuLeft);
        for (String[] c : new String[][]{{"a.part02.rar", "a.part01.rar"}, {"sec.002", "sec.001"}, {"a.z01", "a.z01"}}) {
            row(f, c[0]).performClick();
            click(f, R.id.btnUncompress);
            Intent i = shadowOf(f).getNextStartedActivity();
            assertEquals(new File(dir, c[1]).getPath(), i.getStringExtra("srcfile"));
            assertEquals(new File(dir, c[1].substring(0, c[1].indexOf('.'))).getPath(), i.getStringExtra("unrarPath"));
            row(f, c[0]).performClick();
        }
    }

    /** Two stored RAR 4 volumes a.part01.rar, a.part02.rar of r.bin (7-Zip writes no RAR). */
    private static void rarVolumes(File dir, byte[] data) throws IOException {
        int half = data.length / 2;
        for (int v = 0; v < 2; v++) {
            byte[] part = Arrays.copyOfRange(data, v * half, v == 0 ? half : data.length);
            CRC32 crc = new CRC32();
            crc.update(v == 0 ? part : data);
            ByteBuffer file = ByteBuffer.allocate(30).order(ByteOrder.LITTLE_ENDIAN).putInt(part.length).putInt(data.length)
                    .put((byte) 3).putInt((int) crc.getValue()).putInt(0x5a000000).put((byte) 29).put((byte) 0x30)
                    .putShort((short) 5).putInt(0x81a4).put("r.bin".getBytes(StandardCharsets.US_ASCII));
            try (FileOutputStream out = new FileOutputStream(new File(dir, "a.part0" + (v + 1) + ".rar"))) {
                out.write("Rar!\u001a\u0007\0".getBytes(StandardCharsets.ISO_8859_1));
                // archive header: volume, new numbering (first volume); file header: split after / before
                rarBlock(out, 0x73, v == 0 ? 0x111 : 0x11, new byte[6]);
                rarBlock(out, 0x74, 0x8000 | (v == 0 ? 2 : 1), file.array());
                out.write(part);
            }
        }
    }

    private static void rarBlock(FileOutputStream out, int type, int flags, byte[] body) throws IOException {
        ByteBuffer b = ByteBuffer.allocate(7 + body.length).order(ByteOrder.LITTLE_ENDIAN);
        b.position(2);
        b.put((byte) type).putShort((short) flags).putShort((short) (7 + body.length)).put(body);
        CRC32 crc = new CRC32();
        crc.update(b.array(), 2, 5 + body.length);
        out.write(b.putShort(0, (short) crc.getValue()).array());
    }

    @Test
    public void previewDeletesAndExtractsPickedEntries() throws Exception {
        write(sd("src/a.txt"), "a".getBytes());
        write(sd("src/b.txt"), "b".getBytes());
        write(sd("src/dir/a.txt"), "da".getBytes());
        File box = doc("box.zip");
        box.getParentFile().mkdirs();
        assertEquals(0, sevenZip("a", box.getPath(), sd("src").getPath() + "/*"));
        Activity m = main();
        row(m, "box.zip").performClick();
        clickIn(dialog((FragmentActivity) m), R.id.tv_preview);
        PreviewFileActivity p = (PreviewFileActivity) AppStart.next(m);
        waitFor(() -> names(p).contains("dir"));
        assertEquals("[dir, a.txt, b.txt]", names(p).toString());

        click(p, R.id.imgTitleMenuLeft);
        row(p, "a.txt").performClick();
        click(p, R.id.btn_part_Uncompress);
        assertEquals("[a.txt]", tree(doc("box")).toString());

        click(p, R.id.imgTitleMenuLeft);
        row(p, "a.txt").performClick();
        click(p, R.id.btnFileDelete);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("[dir, b.txt]", names(p).toString());
        File out = sd("check");
        assertEquals(0, sevenZip("x", "-o" + out, box.getPath()));
        assertEquals("[b.txt, dir/a.txt]", tree(out).toString());
    }

    private static Activity main() {
        return AppStart.agree(AppStart.launch());
    }

    /** The settings screen as a file list opens it for the picked paths. */
    private static CompressSettingActivity compress(File... picked) {
        CompressMessageEvent.TransactionDataMessageEvent e = new CompressMessageEvent.TransactionDataMessageEvent();
        e.data = Stream.of(picked).map(File::getPath).toArray(String[]::new);
        EventBus.getDefault().postSticky(e);
        return (CompressSettingActivity) AppStart.start(new Intent(RuntimeEnvironment.getApplication(), CompressSettingActivity.class));
    }

    private static void destroy(Activity a) {
        assertTrue(a.isFinishing());
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(a);
    }

    private static void extract(UnCompressSettingActivity u, String password) {
        click(u, R.id.btn_set_psd);
        ((EditText) dialog(u).findViewById(R.id.et_psd)).setText(password);
        clickIn(dialog(u), R.id.btnConfirm);
        click(u, R.id.btn_confirm);
    }

    private static void write(File f, byte[] data) throws IOException {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
    }

    private static int sevenZip(String... args) throws Exception {
        List<String> cmd = new ArrayList<>();
        cmd.add("7z");
        cmd.addAll(Arrays.asList(args));
        return new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
    }

    /** Files under dir, relative and sorted. */
    private static List<String> tree(File dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir.toPath())) {
            return s.filter(Files::isRegularFile).map(x -> dir.toPath().relativize(x).toString()).sorted().collect(Collectors.toList());
        }
    }

    private static void clickIn(Dialog d, int id) {
        d.findViewById(id).performClick();
        idle();
    }

    private static Dialog dialog(FragmentActivity a) {
        idle();
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("df")).getDialog();
    }

    private static void pickPopup(int position) {
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        list.performItemClick(list, position, position);
        idle();
    }
}
