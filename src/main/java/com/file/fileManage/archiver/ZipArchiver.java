/*
 * Compresses and extracts zip archives through the p7zip library by building command strings with
 * Command and running them synchronously with P7ZipApi.executeCommand. The listener's start and
 * end callbacks are posted through mHandler, and only exit code 0 counts as success. More than 50
 * paths, or any path with a double quote, go through a list file referenced by
 * CompressConstant.Z_COMMAND_FILE_PATH. The level rule differs from the 7z and rar paths: it
 * becomes 3 only above 800 listed paths. Two helpers derive a destination zip path from a source
 * file and create its parent directory.
 */
package com.file.fileManage.archiver;

import android.text.TextUtils;
import android.util.Log;

import com.file.fileManage.File.Command;
import com.file.fileManage.utils.CompressConstant;
import com.file.fileManage.utils.CompressUtils;
import com.hzy.libp7zip.P7ZipApi;

import java.io.File;
import java.util.List;

/**
 * Description 压缩zip
 *
 */

public class ZipArchiver extends BaseArchiver {

    @Override
    public void doArchiver(final String[] filePaths, List<String> ignorePaths, String destDirectory, String password, String extName, int splitSize, String unit, final IArchiverListener listener) {
        // Posted to mHandler, so the start callback may run after the work has begun.
        if (listener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onStartArchiver();
                }
            });
        }

        final StringBuffer realArgument = new StringBuffer();
        // Large selections, and paths that cannot be quoted on the command line, are passed to 7z through a list file
        boolean useFileListFile = filePaths.length > 50 || containsQuote(filePaths);
        // Stays -1 unless a list file is used and there are more than 800 paths; for example, 600
        // listed paths keep -1 and 801 give 3.
        int level = -1;
        if (useFileListFile) {
            if (800 < filePaths.length) {
                level = 3;
            }
            // The list is written first because the command only carries its path, not the
            // entries.
            CompressUtils.writeCompressFileList(filePaths);
            realArgument.append(CompressConstant.Z_COMMAND_FILE_PATH);
        } else {
            for (int i = 0; i < filePaths.length; i++) {
                // For example, /a/x.zip and /b/y become "/a/x.zip" "/b/y".
                realArgument.append("\"").append(filePaths[i]).append("\"");
                if (i < filePaths.length - 1) {
                    realArgument.append(" ");
                }
            }
        }
        String excludeArgs = "";
        if (ignorePaths != null && !ignorePaths.isEmpty()) {
            StringBuilder excludeArgsBuilder = new StringBuilder();
            for (int i = 0; i < ignorePaths.size(); i++) {
                // Each ignored path becomes '-xr!path' in single quotes, joined by spaces.
                excludeArgsBuilder.append("'-xr!").append(ignorePaths.get(i)).append("'");
                if (i < ignorePaths.size() - 1) {
                    excludeArgsBuilder.append(" ");
                }
            }
            excludeArgs = excludeArgsBuilder.toString();
        }

        String common;
        // A splitSize of zero or less builds one archive; a positive value builds volumes using
        // splitSize and unit.
        if (splitSize <= 0) {
            common = Command.getCompressCmd(realArgument.toString(), destDirectory, extName, password, useFileListFile, level, excludeArgs);
        } else {
            common = Command.getCompressVolumeCmd(realArgument.toString(), destDirectory, extName, password, splitSize, unit, useFileListFile, level, excludeArgs);
        }

        // do compress
        Log.i("11111", "common = " + common.replace("'-p" + password + "'", "'-p***'"));

        int code = -1;
        try {
            // Exceptions are dropped, leaving code at -1, which the listener sees as failure.
            code = P7ZipApi.executeCommand(common);
        } catch (Exception e) {
        }
        boolean isSuccess = code == 0;
        Log.i("11111", "code = " + code);
        if (listener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onEndArchiver(isSuccess);
                }
            });
        }
    }

    /**
     * With an empty name the zip sits beside the source: directory /a/dir gives /a/dir.zip and
     * file /a/b.txt gives /a/b.zip. A name ending in the separator is treated as a folder, so
     * /out/ with b.txt gives /out/b.zip; any other name is used verbatim.
     */
    private static String buildDestinationZipFilePath(File sourceFile, String outputZipFileName) {
        String fileName;
        if (TextUtils.isEmpty(outputZipFileName)) {
            if (sourceFile.isDirectory()) {
                fileName = sourceFile.getParent() + File.separator + sourceFile.getName() + ".zip";
            } else {
                // A file name with no dot makes lastIndexOf return -1, and substring then throws.
                String sourceFileName = sourceFile.getName().substring(0, sourceFile.getName().lastIndexOf("."));
                fileName = sourceFile.getParent() + File.separator + sourceFileName + ".zip";
            }
        } else {
            // Creates the target folder before the name is derived, for both the folder and the
            // full-path forms.
            createDestDirectoryIfNecessary(outputZipFileName);
            if (outputZipFileName.endsWith(File.separator)) {
                fileName = sourceFile.isDirectory() ? sourceFile.getName() : sourceFile.getName().substring(0, sourceFile.getName().lastIndexOf("."));
                fileName = outputZipFileName + fileName + ".zip";
            } else {
                fileName = outputZipFileName;
            }
        }
        return fileName;
    }

    /**
     * Null entries are skipped; any other path containing a double quote forces the list file.
     */
    private static boolean containsQuote(String[] paths) {
        for (String path : paths) {
            if (path != null && path.indexOf('"') >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * For /out/x.zip this creates /out, and for /out/ it creates /out/ itself. A name with no
     * separator makes lastIndexOf return -1, and substring then throws.
     */
    private static void createDestDirectoryIfNecessary(String outputZipFileName) {
        File outPutZipFile;
        if (outputZipFileName.endsWith(File.separator)) {
            outPutZipFile = new File(outputZipFileName);
        } else {
            outPutZipFile = new File(outputZipFileName.substring(0, outputZipFileName.lastIndexOf(File.separator)));
        }
        if (!outPutZipFile.exists()) {
            // The result of mkdirs is ignored, so a failure to create the folder is not reported
            // here.
            outPutZipFile.mkdirs();
        }

    }

    @Override
    public void doUnArchiver(String filePath, String destDir, String password, boolean reNaming, final IArchiverListener listener) {
        if (listener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onStartArchiver();
                }
            });
        }
        // do extract
        String common = Command.getExtractCmd(filePath, destDir, password, reNaming ? "a" : "s");
        Log.i("11111", "common = " + common.replace("'-p" + password + "'", "'-p***'"));


        int code = -1;
        try {
            code = P7ZipApi.executeCommand(common);
        } catch (Exception e) {
        }
        Log.i("11111", "code = " + code);

        // A nonzero code or a swallowed exception both report false.
        final boolean isSuccess = code == 0;
        if (listener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onEndArchiver(isSuccess);
                }
            });
        }
    }
}
