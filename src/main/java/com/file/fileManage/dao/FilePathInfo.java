/*
 * Public mutable fields with no accessors; both paths start out null.
 */
package com.file.fileManage.dao;

/**
 * 压缩时源文件路径及其改名后的路径
 */
public class FilePathInfo {

    public String srcPath;

    public String renamePath;
}
