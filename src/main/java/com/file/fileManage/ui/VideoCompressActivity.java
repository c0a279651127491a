/*
 * The FFmpeg work runs through JavaCV on background threads, while the UI thread only updates
 * views. init probes the source on one thread and posts width, height and bitrate to showInfo,
 * which stores them and fills both spinners from the same scale factors. The compress click scales
 * the stored values by the chosen factors and transcodes on another thread. The result, a path or
 * null, comes back to the UI thread to be recorded in DBHelper and the media store.
 */
package com.file.fileManage.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.file.fileManage.base.BaseActivity;
import com.file.fileManage.db.DBHelper;
import com.file.fileManage.utils.CommonUtils;
import com.file.fileManage.utils.CompressConstant;
import com.file.fileManage.weight.TitleVIew;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.zdevs.add.R;

/**
 * Video compression for the video named by the "path" extra: shows its resolution and bitrate, lets
 * the user pick a lower resolution and bitrate (the two settings the video tip names), transcodes
 * off the main thread to MPEG-4 in an mp4 file in VIDEO_COMPRESS_FOLDER and records it for
 * VideoHistoryActivity.
 */
public class VideoCompressActivity extends BaseActivity {

    /** The choices, as parts of the source's resolution and bitrate. */
    private static final double[] FACTORS = {0.75, 0.5, 0.25};
    private String path;
    /**
     * Source values set by showInfo; the compress click scales them, so they only mean something
     * after the probe succeeds.
     */
    private int width, height, bitrate;
    private TextView tvInfo, tvResult;
    private Spinner spSize, spBitrate;
    private Button btnCompress;

    public static void startMe(Context context, String path) {
        Intent intent = new Intent(context, VideoCompressActivity.class);
        intent.putExtra("path", path);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_video_compress;
    }

    @Override
    public void init() {
        TitleVIew titleVIew = findViewById(R.id.title);
        titleVIew.setTitle("视频压缩");
        path = getIntent().getStringExtra("path");
        ((TextView) findViewById(R.id.tv_path)).setText(path);
        tvInfo = findViewById(R.id.tv_info);
        tvResult = findViewById(R.id.tv_result);
        spSize = findViewById(R.id.sp_size);
        spBitrate = findViewById(R.id.sp_bitrate);
        btnCompress = findViewById(R.id.btn_compress);
        btnCompress.setOnClickListener(this);
        tvInfo.setText("读取视频信息...");
        new Thread(() -> {
            try (FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(path)) {
                grabber.start();
                int w = grabber.getImageWidth(), h = grabber.getImageHeight();
                // Without a stream bitrate the average over the whole file is shown.
                int br = grabber.getVideoBitrate() > 0 ? grabber.getVideoBitrate()
                        : (int) (new File(path).length() * 8000000L / Math.max(1, grabber.getLengthInTime()));
                runOnUiThread(() -> showInfo(w, h, br));
            } catch (Exception e) {
                runOnUiThread(() -> tvInfo.setText("无法读取该视频"));
            }
        }).start();
    }

    private static int even(double v) {
        // Rounds down to an even size of at least 2 by clearing the lowest bit. For example, 853 ×
        // 0.5 = 426.5 becomes 426, 405 becomes 404, and anything below 2 becomes 2.
        return Math.max(2, (int) v & ~1);
    }

    private void showInfo(int w, int h, int br) {
        width = w;
        height = h;
        bitrate = br;
        tvInfo.setText("分辨率：" + w + "×" + h + "　码率：" + br / 1000 + " kbps");
        List<String> sizes = new ArrayList<>(), rates = new ArrayList<>();
        for (double f : FACTORS) {
            sizes.add(even(w * f) + "×" + even(h * f));
            // Spinner position i matches FACTORS[i] in both lists, which onClick relies on to turn
            // a selection back into a factor.
            rates.add((int) (br * f) / 1000 + " kbps");
        }
        spSize.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, sizes));
        spBitrate.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, rates));
        // Enabled here, once width, height and bitrate are known.
        btnCompress.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() != R.id.btn_compress) {
            return;
        }
        double fs = FACTORS[spSize.getSelectedItemPosition()];
        int br = (int) (bitrate * FACTORS[spBitrate.getSelectedItemPosition()]);
        // Disabled during a run so that a second click cannot start another transcode; the result
        // callback enables it again whether or not the run worked.
        btnCompress.setEnabled(false);
        tvResult.setText("视频压缩中...");
        new Thread(() -> {
            String out = compress(even(width * fs), even(height * fs), br);
            runOnUiThread(() -> {
                btnCompress.setEnabled(true);
                if (out == null) {
                    tvResult.setText("压缩失败");
                    return;
                }
                new DBHelper(this).insert(out, DBHelper.TYPE_VIDEO);
                CommonUtils.scanFile(this, out);
                tvResult.setText("压缩完成，已保存到：" + out);
                showToast("视频压缩成功");
            });
        }).start();
    }

    /** Transcodes the video (and its sound) to w×h at bitrate br; returns the new file or null. */
    private String compress(int w, int h, int br) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // The name keeps the source name without its last extension and adds the time, so clip.avi
        // becomes clip_<millis>.mp4; a name like .clip, whose only dot comes first, is kept whole.
        File out = new File(CompressConstant.VIDEO_COMPRESS_FOLDER,
                (dot > 0 ? name.substring(0, dot) : name) + "_" + System.currentTimeMillis() + ".mp4");
        out.getParentFile().mkdirs();
        try (FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(path)) {
            grabber.start();
            // The channel count comes from the source so the sound is carried over; a count of 0
            // leaves the output without audio.
            try (FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(out, w, h, grabber.getAudioChannels())) {
                recorder.setFormat("mp4");
                recorder.setVideoCodec(avcodec.AV_CODEC_ID_MPEG4);
                recorder.setVideoBitrate(br);
                recorder.setFrameRate(grabber.getFrameRate());
                recorder.setSampleRate(grabber.getSampleRate());
                recorder.start();
                Frame frame;
                // grab() returns picture and sound frames in stream order and returns null at the
                // end.
                while ((frame = grabber.grab()) != null) {
                    recorder.record(frame);
                }
            }
            // By this point the inner block has closed the recorder, which finishes the file
            // before its path is returned.
            return out.getPath();
        } catch (Exception e) {
            // A failed run leaves no partial file behind.
            out.delete();
            return null;
        }
    }
}
