// Stand-in for the TBS-based file reader view (com.fanneng.android.web.file.FileReaderView): a plain view that shows
// the text of the file: text files as they are, Word/Excel/PowerPoint (docx/xlsx/pptx) files by the text in their XML.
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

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
            if (name.endsWith(".docx")) {
                textView.setText(officeText(path, "word/document.xml", "</w:p>"));
            } else if (name.endsWith(".xlsx")) {
                textView.setText(officeText(path, "xl/sharedStrings.xml", "</si>"));
            } else if (name.endsWith(".pptx")) {
                textView.setText(officeText(path, "ppt/slides/slide", "</a:p>"));
            } else if (isText(name)) {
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

    /** The text of the XML entries starting with prefix, one line per paragraph end tag, tags dropped. */
    private static String officeText(String path, String prefix, String paragraphEnd) throws IOException {
        StringBuilder sb = new StringBuilder();
        ZipFile zip = new ZipFile(path);
        try {
            List<String> names = new ArrayList<>();
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                String n = e.nextElement().getName();
                if (n.startsWith(prefix) && n.endsWith(".xml")) names.add(n);
            }
            // slide2 before slide10
            Collections.sort(names, (a, b) -> a.length() != b.length() ? a.length() - b.length() : a.compareTo(b));
            for (String n : names) {
                String xml = new String(read(zip.getInputStream(zip.getEntry(n))), "UTF-8");
                sb.append(xml.replace(paragraphEnd, "\n").replaceAll("<[^>]*>", "")
                        .replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                        .replace("&apos;", "'").replace("&amp;", "&"));
            }
        } finally {
            zip.close();
        }
        return sb.toString();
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
