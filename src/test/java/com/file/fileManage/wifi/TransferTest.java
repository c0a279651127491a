/*
 * Robolectric tests of Wi-Fi transfer: starting the FTP server from the transfer screen and
 * talking to it over real sockets with the small client Ftp, refusing to start while Wi-Fi is off,
 * and listing and deleting received files on the transfer record screen. Each test reaches its
 * screen through main() and fromTab, which clicks an entry on the third tab and takes
 * AppStart.next(main) as the opened screen. Uploads are expected in external storage and as
 * TransferFileBean rows of type wifi. stopServer() runs after every test.
 */
package com.file.fileManage.wifi;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.file.fileManage.AppStart;
import com.file.fileManage.adapter.CateSectionAdapter;
import com.file.fileManage.dao.TransferFileBean;
import com.file.fileManage.ui.TransferActivity;
import com.file.fileManage.ui.TransferRecordActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import ru.zdevs.add.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TransferTest {

    /**
     * Stops the shared server even after a failed test, so a server left running does not hold
     * ServerFtplet.PORT for the next test.
     */
    @After
    public void stopServer() {
        ServerFtplet.getInstance().stop();
    }

    private static Activity main() {
        return AppStart.agree(AppStart.launch());
    }

    /** Main screen → third tab → the entry with the given id. */
    private static Activity fromTab(Activity main, int entry) {
        // rb3 is the tab LaunchTest pairs with TransferFragment; idling lets its page be shown
        // before the entry is looked up.
        main.findViewById(R.id.rb3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(entry).performClick();
        return AppStart.next(main);
    }

    @Test
    public void serverStartsServesAndStops() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        // The server root is expected to be external storage: hello.txt written here must show in
        // LIST and come back via RETR.
        Files.write(new File(root, "hello.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        Activity a = fromTab(main(), R.id.ll_wifi_transfer);
        assertTrue(a instanceof TransferActivity);
        TextView btn = a.findViewById(R.id.btn_status);
        // The label tracks the server: the start-service text while stopped, the stop-service text
        // once the click has started it.
        assertEquals("启动服务", btn.getText().toString());
        btn.performClick();
        assertEquals("停止服务", btn.getText().toString());
        assertTrue(((TextView) a.findViewById(R.id.tv_notice)).getText().toString().contains("ftp://127.0.0.1:3332/"));

        Ftp ftp = new Ftp();
        assertTrue(ftp.data("LIST", null).contains("hello.txt"));
        assertEquals("hello", ftp.data("RETR hello.txt", null));
        ftp.data("STOR up.txt", "uploaded");
        assertEquals("uploaded", new String(Files.readAllBytes(new File(root, "up.txt").toPath()), StandardCharsets.UTF_8));
        // Only STOR makes a record: after LIST, RETR and one upload there must be exactly one wifi
        // row, holding the stored file's absolute path.
        List<TransferFileBean> rows = LitePal.where("type=?", "wifi").find(TransferFileBean.class);
        assertEquals(1, rows.size());
        assertEquals(new File(root, "up.txt").getAbsolutePath(), rows.get(0).getFilePath());
        ftp.close();

        // Leaving the screen and coming back (a resume) keeps the label in step with the server.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        assertEquals("停止服务", btn.getText().toString());
        btn.performClick();
        assertEquals("启动服务", btn.getText().toString());
        // A connect that succeeds reaches fail(); a refusal raises ConnectException and passes;
        // any other exception fails the test.
        try {
            new Socket("127.0.0.1", ServerFtplet.PORT).close();
            fail("port still open");
        } catch (ConnectException expected) {
        }
    }

    @Test
    public void wifiOffOpensWifiSettings() throws Exception {
        Activity main = main();
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is off before the screen opens, so the button must offer the connect-Wi-Fi label
        // and open system settings instead of a server.
        wifi.setWifiEnabled(false);
        Activity a = fromTab(main, R.id.ll_wifi_transfer);
        TextView btn = a.findViewById(R.id.btn_status);
        assertEquals("链接wifi", btn.getText().toString());
        btn.performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        try {
            new Socket("127.0.0.1", ServerFtplet.PORT).close();
            fail("server started without Wi-Fi");
        } catch (ConnectException expected) {
        }
    }

    @Test
    public void recordListsReceivedFiles() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        Activity main = main();
        Activity t = fromTab(main, R.id.ll_wifi_transfer);
        t.findViewById(R.id.btn_status).performClick();
        Ftp ftp = new Ftp();
        // Both uploads make records; deleting gone.txt afterwards checks that the record screen
        // lists only files that still exist.
        ftp.data("STOR kept.txt", "k");
        ftp.data("STOR gone.txt", "g");
        ftp.close();
        t.findViewById(R.id.btn_status).performClick();
        assertTrue(new File(root, "gone.txt").delete());
        t.finish();

        Activity r = fromTab(main, R.id.ll_transfer_record);
        assertTrue(r instanceof TransferRecordActivity);
        RecyclerView rv = r.findViewById(R.id.rv);
        // A measure and layout pass makes the RecyclerView create its rows; without it
        // getChildAt(0) would be null.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        // getData() returns the adapter's own list, so the final isEmpty check sees a removal only
        // if the screen changes this list or refills it with replaceData; setNewData would swap in
        // a list rows does not see.
        List<?> rows = ((CateSectionAdapter) rv.getAdapter()).getData();
        assertEquals(1, rows.size());
        assertEquals("kept.txt", ((TextView) rv.getChildAt(0).findViewById(R.id.tvFileName)).getText().toString());

        // The row's operation popup (the hub's operations): delete, confirm.
        rv.getChildAt(0).findViewById(R.id.iv_opera).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Delete opens a dialog fragment tagged df; idling commits its transaction so
        // findFragmentByTag finds it.
        pop.getContentView().findViewById(R.id.tv_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment d = (DialogFragment) ((AppCompatActivity) r).getSupportFragmentManager().findFragmentByTag("df");
        d.getDialog().findViewById(R.id.btnConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(root, "kept.txt").exists());
        assertTrue(rows.isEmpty());
    }

    /** A minimal FTP client on 127.0.0.1:3332 (anonymous, passive mode). */
    private static class Ftp {
        final Socket s;
        final BufferedReader in;
        final PrintWriter out;

        Ftp() throws Exception {
            s = new Socket("127.0.0.1", ServerFtplet.PORT);
            in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            out = new PrintWriter(s.getOutputStream(), true);
            expect(null, "220");
            expect("USER anonymous", "331");
            expect("PASS me@here", "230");
            expect("TYPE I", "200");
        }

        /**
         * CRLF is written by hand because FTP needs it and println uses the platform separator;
         * the flush is needed since autoflush acts only on println, printf and format. Lines whose
         * fourth character is '-' continue a multi-line reply and are skipped, so the last line,
         * such as "230 ...", is checked and returned.
         */
        String expect(String cmd, String code) throws Exception {
            if (cmd != null) out.print(cmd + "\r\n");
            out.flush();
            String line = in.readLine();
            while (line.length() > 3 && line.charAt(3) == '-') line = in.readLine();
            assertTrue(cmd + " -> " + line, line.startsWith(code));
            return line;
        }

        /** Runs a transfer command over a passive data connection; sends upload, returns what came back. */
        String data(String cmd, String upload) throws Exception {
            String pasv = expect("PASV", "227");
            // The PASV reply ends in (h1,h2,h3,h4,p1,p2) and the data port is p1*256+p2:
            // (127,0,0,1,12,245) gives 3072+245 = 3317. The host fields are ignored.
            String[] n = pasv.substring(pasv.indexOf('(') + 1, pasv.indexOf(')')).split(",");
            try (Socket d = new Socket("127.0.0.1", Integer.parseInt(n[4].trim()) * 256 + Integer.parseInt(n[5].trim()))) {
                expect(cmd, "150");
                ByteArrayOutputStream got = new ByteArrayOutputStream();
                if (upload != null) {
                    d.getOutputStream().write(upload.getBytes(StandardCharsets.UTF_8));
                    // Closing the data socket marks the end of the upload, after which the server
                    // sends 226; the later close by try-with-resources has no effect.
                    d.close();
                } else {
                    InputStream i = d.getInputStream();
                    byte[] b = new byte[4096];
                    // Reads until the server closes the data connection; an upload returns an
                    // empty string.
                    for (int k; (k = i.read(b)) > 0; ) got.write(b, 0, k);
                }
                expect(null, "226");
                return got.toString("UTF-8");
            }
        }

        void close() throws Exception {
            expect("QUIT", "221");
            s.close();
        }
    }
}
