package com.file.fileManage.archiver;

import android.os.Looper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArchiverManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File a, b;

    @Before
    public void setUp() throws Exception {
        a = write(tmp.newFile("a.txt"), "hello a");
        b = write(tmp.newFile("b.txt"), "你好 b");
    }

    @Test
    public void packAndExtract() throws Exception {
        check("plain.zip", "", "zip");
        check("secret.zip", "pw123", "zip");
        check("plain.7z", "", "7z");
        assertFalse(unpack(new File(tmp.getRoot(), "secret.zip"), tmp.newFolder("wrong"), "bad"));
    }

    private void check(String name, String password, String ext) throws Exception {
        File archive = new File(tmp.getRoot(), name);
        Listener l = new Listener();
        ArchiverManager.getInstance().doArchiver(new String[]{a.getPath(), b.getPath()}, null, archive.getPath(), password, ext, 0, "m", l);
        assertTrue(l.await());
        File out = tmp.newFolder(name + "_out");
        assertTrue(unpack(archive, out, password));
        assertEquals("hello a", read(new File(out, "a.txt")));
        assertEquals("你好 b", read(new File(out, "b.txt")));
    }

    private boolean unpack(File archive, File out, String password) throws Exception {
        Listener l = new Listener();
        ArchiverManager.getInstance().doUnArchiver(archive.getPath(), out.getPath(), password, true, l);
        return l.await();
    }

    private static File write(File f, String s) throws Exception {
        Files.write(f.toPath(), s.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    private static class Listener implements IArchiverListener {
        boolean started;
        Boolean result;

        @Override
        public void onStartArchiver() {
            started = true;
        }

        @Override
        public void onEndArchiver(boolean success) {
            result = success;
        }

        @Override
        public void onProgressArchiver(int filesAmount, int currentFileIndex) {
        }

        boolean await() throws InterruptedException {
            long end = System.currentTimeMillis() + 60000;
            while (result == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertNotNull("no onEndArchiver", result);
            assertTrue(started);
            return result;
        }
    }
}
