/*
 * Renames, deletes, copies and moves files and reports every path that changed. Each instance
 * operation collects the touched paths into a list and calls notify once at the end; notify passes
 * a non-empty list to onFileChanged and then calls onFinish, but only when a listener is set. Copy
 * and move never overwrite an existing file, because uniqueFile picks a free name with a counter.
 * Results are combined with &=, so one failure makes the result false while the remaining files
 * are still processed.
 */
package com.file.fileManage.fileHelper;

import com.file.fileManage.callback.FileOperationListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件操作：重命名、删除、复制、移动；改动的路径报给FileOperationListener
 */
public class FileOperateHelper {

    /**
     * May be null, in which case notify reports nothing.
     */
    private final FileOperationListener mListener;

    public FileOperateHelper(FileOperationListener listener) {
        mListener = listener;
    }

    /**
     * The new name is placed in the same parent directory. The FileInfo is updated only after
     * renameTo succeeds, so on failure it keeps its old name and path and no listener call is
     * made; on success both the old and the new path are reported.
     */
    public boolean rename(FileInfo fileInfo, String newName) {
        File file = new File(fileInfo.getFilePath());
        File newFile = new File(file.getParent(), newName);
        if (!file.renameTo(newFile)) {
            return false;
        }
        fileInfo.fileName = newName;
        fileInfo.filePath = newFile.getPath();
        List<String> paths = new ArrayList<>();
        paths.add(file.getPath());
        paths.add(newFile.getPath());
        notify(paths);
        return true;
    }

    /**
     * @return 全部删除成功时为true
     */
    public boolean Delete(ArrayList<FileInfo> files) {
        List<String> paths = new ArrayList<>();
        boolean result = true;
        for (FileInfo fileInfo : files) {
            result &= deleteFile(new File(fileInfo.getFilePath()), paths);
        }
        notify(paths);
        return result;
    }

    /**
     * 复制到目录destDir，重名时另取名"名称(n).扩展名"
     *
     * @return 全部复制成功时为true
     */
    public boolean Copy(List<FileInfo> files, String destDir) {
        List<String> paths = new ArrayList<>();
        boolean result = true;
        for (FileInfo fileInfo : files) {
            result &= copyToDir(new File(fileInfo.getFilePath()), destDir, paths);
        }
        notify(paths);
        return result;
    }

    /**
     * 移动到目录destDir，重名时另取名
     *
     * @return 全部移动成功时为true
     */
    public boolean Move(List<FileInfo> files, String destDir) {
        List<String> paths = new ArrayList<>();
        boolean result = true;
        for (FileInfo fileInfo : files) {
            File src = new File(fileInfo.getFilePath());
            // A file already in the target directory is skipped and counts as success. File.equals
            // compares path strings, not resolved locations, so an equivalent path spelled
            // differently is not treated as the same directory.
            if (new File(destDir).equals(src.getParentFile())) {
                continue;
            }
            // renameTo can fail, for example across storage volumes; the fallback below copies the
            // file and then deletes the source. copyToDir asks uniqueFile again and gets the same
            // free name, because nothing has been created at it yet.
            File dest = uniqueFile(destDir, src.getName());
            if (src.renameTo(dest)) {
                paths.add(src.getPath());
                paths.add(dest.getPath());
            } else if (copyToDir(src, destDir, paths)) {
                // The source is deleted only after its whole copy succeeded; if deletion fails,
                // the copy stays and the result turns false.
                result &= deleteFile(src, paths);
            } else {
                result = false;
            }
        }
        notify(paths);
        return result;
    }

    private void notify(List<String> paths) {
        if (mListener != null) {
            if (!paths.isEmpty()) {
                mListener.onFileChanged(paths);
            }
            mListener.onFinish();
        }
    }

    /**
     * Children are deleted first because File.delete cannot remove a directory that still has
     * contents. A failed child is not reported on its own, but it leaves the parent non-empty, so
     * the parent's delete fails too. For a plain file listFiles returns null, which ends the
     * recursion.
     */
    private static boolean deleteFile(File file, List<String> paths) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child, paths);
            }
        }
        boolean deleted = file.delete();
        if (deleted) {
            paths.add(file.getPath());
        }
        // A file that is already gone counts as success: a path that never existed gives delete
        // false and exists false, so the method returns true.
        return deleted || !file.exists();
    }

    /**
     * 复制文件或目录(含子项)到目录destDir，不复制到自身之内
     */
    public static boolean copyToDir(File src, String destDir, List<String> paths) {
        // The trailing "/" on both sides makes this a real prefix check: src "/sd/a" with destDir
        // "/sd/ab" is allowed, while "/sd/a/x" or "/sd/a" itself is refused, so a directory is
        // never copied into itself.
        if ((destDir + "/").startsWith(src.getPath() + "/")) {
            return false;
        }
        File dest = uniqueFile(destDir, src.getName());
        return copy(src, dest, paths);
    }

    private static boolean copy(File src, File dest, List<String> paths) {
        if (src.isDirectory()) {
            File[] children = src.listFiles();
            // dest comes from uniqueFile and does not exist yet, so mkdirs fails only on a real
            // error; a source directory that cannot be listed also aborts the copy. Only files are
            // added to paths, never directories.
            if (children == null || !dest.mkdirs()) {
                return false;
            }
            boolean result = true;
            for (File child : children) {
                // Children keep their original names, since the destination directory is new and
                // cannot hold clashes.
                result &= copy(child, new File(dest, child.getName()), paths);
            }
            return result;
        }
        File parent = dest.getParentFile();
        // This covers a top-level copy into a destDir that does not exist; if mkdirs fails,
        // opening the output stream throws and the copy returns false.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        // The path is recorded only after the whole file has been written and both streams closed.
        paths.add(dest.getPath());
        return true;
    }

    /**
     * Example: with "photo.jpg" and "photo(1).jpg" present, the result is "photo(2).jpg"; "README"
     * becomes "README(1)" and "a.tar.gz" becomes "a.tar(1).gz". The counter starts at 1 and rises
     * until a free name is found.
     */
    private static File uniqueFile(String dir, String name) {
        File file = new File(dir, name);
        String base = FileUtil.getNameFromFilename(name);
        String ext = FileUtil.getExtFromFilename(name);
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, base + "(" + i + ")" + (ext.isEmpty() ? "" : "." + ext));
        }
        return file;
    }
}
