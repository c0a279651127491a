/*
 * Chooses an archiver from a file extension and queues compress or extract jobs on one background
 * thread, so they run one after another in submission order. getInstance lazily creates a single
 * shared manager using double-checked locking on a volatile field. For extraction, the given path
 * is first moved to the first volume of a split set, any three-digit volume suffix is stripped,
 * and the remaining extension selects the archiver. The listener is passed straight to the chosen
 * archiver, which decides how and on which thread it is called.
 */
package com.file.fileManage.archiver;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 按扩展名选择压缩器，在后台线程执行压缩/解压
 */
public class ArchiverManager {

    /**
     * volatile is what makes the double-checked locking below work: without it another thread
     * could see a non-null reference to a manager whose construction is not yet visible.
     */
    private static volatile ArchiverManager instance;

    // 单线程：压缩文件列表文件(Z_COMMAND_FILE_PATH)只有一个，任务依次执行
    private final ExecutorService mThreadPool = Executors.newSingleThreadExecutor();

    private ArchiverManager() {
    }

    public static ArchiverManager getInstance() {
        if (instance == null) {
            synchronized (ArchiverManager.class) {
                if (instance == null) {
                    instance = new ArchiverManager();
                }
            }
        }
        return instance;
    }

    /**
     * Matching ignores case. "zip" gives ZipArchiver, "rar" gives RarArchiver, and anything else,
     * including "7z", "tar" or an empty string, falls back to SevenZipArchiver. A new archiver is
     * built on each call, so jobs never share archiver state.
     */
    private BaseArchiver getArchiver(String extName) {
        if ("zip".equalsIgnoreCase(extName)) {
            return new ZipArchiver();
        } else if ("rar".equalsIgnoreCase(extName)) {
            return new RarArchiver();
        }
        return new SevenZipArchiver();
    }

    public void doArchiver(final String[] filePaths, final List<String> ignorePaths, final String destDirectory, final String password,
                           final String extName, final int splitSize, final String unit, final IArchiverListener listener) {
        // The archiver is chosen on the caller's thread before the job is queued; only the work
        // itself runs on the worker thread.
        final BaseArchiver archiver = getArchiver(extName);
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                archiver.doArchiver(filePaths, ignorePaths, destDirectory, password, extName, splitSize, unit, listener);
            }
        });
    }

    public void doUnArchiver(String filePath, final String destDir, final String password, final boolean reNaming, final IArchiverListener listener) {
        // Example: "a.7z.003" becomes "a.7z.001", the next line strips ".001" to leave "a.7z", and
        // the extension "7z" is used; "a.part3.rar" becomes "a.part1.rar" and picks "rar".
        final String srcPath = getFirstVolume(filePath);
        // a.7z.001 -> 7z
        String name = srcPath.replaceFirst("\\.\\d{3}$", "");
        // With no dot in the name, lastIndexOf returns -1, so the whole string is treated as the
        // extension and SevenZipArchiver is used.
        final BaseArchiver archiver = getArchiver(name.substring(name.lastIndexOf('.') + 1));
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                archiver.doUnArchiver(srcPath, destDir, password, reNaming, listener);
            }
        });
    }

    /**
     * 分卷从第一卷开始解压：a.7z.003 -> a.7z.001，a.part3.rar -> a.part1.rar
     * (列表里点开分卷再选解压时，传来的是点的那一卷；7z 从 a.z02 这样的卷也能打开)
     */
    static String getFirstVolume(String path) {
        // The pattern is compiled on every call. Example: "a.PART03.RAR" gives group 2 "03" of
        // length 2, so the format "%02d" yields "01" and the result is "a.PART01.RAR", keeping
        // both the digit width and the original case of the other parts.
        Matcher m = Pattern.compile("^(.*\\.part)(\\d+)(\\.rar)$", Pattern.CASE_INSENSITIVE).matcher(path);
        if (m.matches()) {
            String one = String.format("%0" + m.group(2).length() + "d", 1);
            return m.group(1) + one + m.group(3);
        }
        // Any path ending in a dot plus exactly three digits has those digits replaced:
        // "a.zip.010" gives "a.zip.001". Names such as "a.z02" match neither pattern and are
        // returned unchanged.
        if (Pattern.matches("^.*\\.\\d{3}$", path)) {
            return path.substring(0, path.length() - 3) + "001";
        }
        return path;
    }
}
