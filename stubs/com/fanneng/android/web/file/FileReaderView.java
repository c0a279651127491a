// Stand-in for the TBS-based file reader view (com.fanneng.android.web.file.FileReaderView): a plain view that shows
// a plain-text file's text, and of any other file its name.
package com.fanneng.android.web.file;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileReaderView extends FrameLayout {
    private static final int MAX_BYTES = 1024 * 1024;
    private final TextView textView;

    public FileReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ScrollView scrollView = new ScrollView(context);
        textView = new TextView(context);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        textView.setPadding(pad, pad, pad, pad);
        textView.setTextIsSelectable(true);
        scrollView.addView(textView);
        addView(scrollView);
    }

    public void show(String path) {
        String name = path == null ? "" : path.toLowerCase();
        try {
            if (isText(name)) {
                textView.setText(new String(read(new FileInputStream(path)), "UTF-8"));
            } else {
                textView.setText("暂不支持预览此类文件：" + new File(path).getName());
            }
        } catch (IOException e) {
            textView.setText("文件打开失败：" + e.getMessage());
        }
    }

    public void stop() {
        textView.setText(null);
    }

    private static boolean isText(String name) {
        for (String ext : new String[]{".txt", ".log", ".xml", ".json", ".csv", ".html", ".htm", ".java", ".md", ".ini", ".conf", ".properties"}) {
            if (name.endsWith(ext)) return true;
        }
        return false;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[8192];
            int n;
            while (out.size() < MAX_BYTES && (n = in.read(buf)) != -1) out.write(buf, 0, n);
        } finally {
            in.close();
        }
        return out.toByteArray();
    }
}
