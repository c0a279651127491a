/*
 * Compresses and extracts 7z archives through the p7zip library by building command strings with
 * Command and running them synchronously on the calling thread. An optional listener hears the
 * start and the result, both posted through mHandler. Unlike the rar path, the archive type comes
 * from the caller's extName. More than 50 paths, or any path with a double quote, are written to a
 * list file and referenced by CompressConstant.Z_COMMAND_FILE_PATH instead of appearing inline.
 * Success is exit code 0; exceptions become failure.
 */
package com.file.fileManage.archiver;

import android.util.Log;

import com.file.fileManage.File.Command;
import com.file.fileManage.utils.CompressConstant;
import com.file.fileManage.utils.CompressUtils;
import com.hzy.libp7zip.P7ZipApi;

import java.util.List;

/**
 * Description 压缩7z
 */

public class SevenZipArchiver extends BaseArchiver {

    @Override
    public void doArchiver(final String[] filePaths, List<String> ignorePaths, String destDirectory, String password, String extName, int splitSize, String unit, final IArchiverListener listener) {
        // Posted rather than called directly, so the listener runs on mHandler's thread while this
        // method keeps running on the caller's.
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
        // The level is left at -1 for inline arguments; with a list file it is 1 for fewer than
        // 500 paths and 3 otherwise, so 51 paths give 1 and 800 give 3.
        int level = -1;
        if (useFileListFile) {
            if (500 > filePaths.length) {
                level = 1;
            } else {
                level = 3;
            }
            // Writes the list before the command is built and run, because the command refers only
            // to Z_COMMAND_FILE_PATH.
            CompressUtils.writeCompressFileList(filePaths);
            realArgument.append(CompressConstant.Z_COMMAND_FILE_PATH);
        } else {
            for (int i = 0; i < filePaths.length; i++) {
                // Wraps each path in double quotes and joins them with single spaces; paths
                // containing a quote never reach this loop.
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
                // Each ignored path becomes a single-quoted '-xr!path' switch, with switches
                // joined by spaces.
                excludeArgsBuilder.append("'-xr!").append(ignorePaths.get(i)).append("'");
                if (i < ignorePaths.size() - 1) {
                    excludeArgsBuilder.append(" ");
                }
            }
            excludeArgs = excludeArgsBuilder.toString();
        }
        String common;
        // Zero or a negative split size means a single archive; otherwise splitSize and unit go to
        // the volume command.
        if (splitSize <= 0) {
            common = Command.getCompressCmd(realArgument.toString(), destDirectory, extName, password, useFileListFile, level, excludeArgs);
        } else {
            common = Command.getCompressVolumeCmd(realArgument.toString(), destDirectory, extName, password, splitSize, unit, useFileListFile, level, excludeArgs);
        }

        // Masks the password in the log only when it appears as '-p<password>' inside the command.
        Log.i("11111", "common = " + common.replace("'-p" + password + "'", "'-p***'"));
        // do compress
        int code = -1;
        try {
            // Blocks until the native command returns; an exception is discarded and the code
            // stays -1.
            code = P7ZipApi.executeCommand(common);
        } catch (Exception e) {
        }
        Log.i("11111", "code = " + code);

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

    /**
     * Returns true at the first path holding a double quote; null entries are skipped.
     */
    private static boolean containsQuote(String[] paths) {
        for (String path : paths) {
            if (path != null && path.indexOf('"') >= 0) {
                return true;
            }
        }
        return false;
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

        // Any nonzero code, including the -1 left by an exception, is reported as false.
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
