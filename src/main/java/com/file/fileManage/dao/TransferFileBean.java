/*
 * LitePal-persisted row that pairs a transfer type tag with a file path; both are plain strings,
 * and neither is checked or required.
 */
package com.file.fileManage.dao;

import org.litepal.crud.LitePalSupport;

/**
 * 传输记录：type为"wifi"时是经Wi-Fi(FTP)收到的文件
 */
public class TransferFileBean extends LitePalSupport {

    private String type;

    private String filePath;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
