package com.file.fileManage.fileHelper;

/**
 * 压缩任务(仅作为FileViewInteractionHub的字段类型)
 */
public class ZipTask {
}
