/*
 * Robolectric tests of video compression and its history list, driven through the app's screens
 * with helpers borrowed from ImageCompressTest. A 640×480 MPEG-4 clip is encoded with JavaCV so
 * the compressor has real input. The result is read back with FFmpegFrameGrabber to check its
 * frame size and that a frame decodes. Completion is found by polling the result text, and the
 * output path comes from the DBHelper record of the video type.
 */
package com.file.fileManage.compress;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.file.fileManage.AppStart;
import com.file.fileManage.db.DBHelper;
import com.file.fileManage.ui.VideoCompressActivity;
import com.file.fileManage.utils.CompressConstant;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Random;

import ru.zdevs.add.R;

import static com.file.fileManage.compress.ImageCompressTest.addFromHome;
import static com.file.fileManage.compress.ImageCompressTest.compressRows;
import static com.file.fileManage.compress.ImageCompressTest.home;
import static com.file.fileManage.compress.ImageCompressTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Video compression and its history, reached from the home screen's 视频压缩, on a clip the test makes. */
@RunWith(RobolectricTestRunner.class)
public class VideoCompressTest {

    /**
     * Encodes one second of noise: 25 frames at 25 fps and 4 Mbit/s, in 3-channel 8-bit frames.
     * The audio-channel argument 0 gives no audio stream. Noise keeps the file large, so a lower
     * bitrate yields a smaller output. The fixed seed 1 makes the clip the same on every run.
     */
    public static File clip(File f) throws Exception {
        f.getParentFile().mkdirs();
        try (FFmpegFrameRecorder r = new FFmpegFrameRecorder(f, 640, 480, 0)) {
            r.setFormat("mp4");
            r.setVideoCodec(avcodec.AV_CODEC_ID_MPEG4);
            r.setVideoBitrate(4000000);
            r.setFrameRate(25);
            r.start();
            Frame frame = new Frame(640, 480, Frame.DEPTH_UBYTE, 3);
            // The frame's only image plane is a ByteBuffer. clear resets its position before each
            // put, so every frame overwrites the plane from the start.
            ByteBuffer buf = (ByteBuffer) frame.image[0];
            Random rnd = new Random(1);
            byte[] px = new byte[buf.capacity()];
            for (int i = 0; i < 25; i++) {
                rnd.nextBytes(px);
                buf.clear();
                buf.put(px);
                r.record(frame);
            }
        }
        return f;
    }

    @Test
    public void compressFromHome() throws Exception {
        File src = clip(new File(Environment.getExternalStorageDirectory(), "Movies/v.mp4"));
        // Waits for two rows, the clip plus one more such as a header, then ticks v.mp4 and
        // chooses tv_compress_size.
        Activity act = compressRows(addFromHome(R.id.video_compress_layout), R.id.tv_compress_size, 2, "v.mp4");
        assertTrue(act instanceof VideoCompressActivity);
        // Waits up to 10 s for the button to become enabled; by then tv_info must already show the
        // 640×480 resolution.
        waitFor(10000, () -> act.findViewById(R.id.btn_compress).isEnabled());
        assertTrue(((TextView) act.findViewById(R.id.tv_info)).getText().toString().startsWith("分辨率：640×480"));
        ((Spinner) act.findViewById(R.id.sp_size)).setSelection(1);
        ((Spinner) act.findViewById(R.id.sp_bitrate)).setSelection(2);
        act.findViewById(R.id.btn_compress).performClick();
        TextView result = act.findViewById(R.id.tv_result);
        // Encoding runs in the background, so up to 60 s are allowed.
        waitFor(60000, () -> result.getText().toString().startsWith("压缩完成"));
        // The only video record gives the output path, which must also end the result text and lie
        // in the video output folder.
        List<String> recorded = new DBHelper(act).queryAll(DBHelper.TYPE_VIDEO);
        assertEquals(1, recorded.size());
        File out = new File(recorded.get(0));
        assertTrue(result.getText().toString().endsWith(out.getPath()));
        assertTrue(out.getPath().startsWith(CompressConstant.VIDEO_COMPRESS_FOLDER));
        assertTrue(out.length() < src.length());
        try (FFmpegFrameGrabber g = new FFmpegFrameGrabber(out)) {
            g.start();
            assertEquals(320, g.getImageWidth());
            assertEquals(240, g.getImageHeight());
            assertNotNull(g.grabImage());
        }
    }

    @Test
    public void historyFromHome() throws Exception {
        File done = new File(CompressConstant.VIDEO_COMPRESS_FOLDER, "done.mp4");
        done.getParentFile().mkdirs();
        // An empty file is enough here. gone.mp4 is recorded but never written, so only done.mp4
        // must be listed.
        assertTrue(done.createNewFile());
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        db.insert(done.getPath(), DBHelper.TYPE_VIDEO);
        db.insert(done.getParent() + "/gone.mp4", DBHelper.TYPE_VIDEO);
        Activity main = home();
        main.findViewById(R.id.video_compress_layout).performClick();
        Activity setting = AppStart.next(main);
        setting.findViewById(R.id.tv_history).performClick();
        Activity history = AppStart.next(setting);
        ListView lv = history.findViewById(R.id.lv);
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("done.mp4", lv.getAdapter().getItem(0));
        // The tap must open an ACTION_VIEW intent whose data is a content URI that ends in the
        // file name.
        lv.performItemClick(null, 0, 0);
        Intent view = shadowOf(history).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        assertTrue(view.getData().getPath().endsWith("/done.mp4"));
    }
}
