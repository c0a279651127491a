/*
 * LitePal-persisted history row that links a file path to a free-text type tag and a long time
 * value. Extending LitePalSupport gives it save, update and delete, and the type string is not
 * checked against any fixed set.
 */
package com.file.fileManage.dao;

import org.litepal.crud.LitePalSupport;

/**
 * 历史记录：type为"visit"、"mark"、"compress"、"uncompress"等
 */
public class HistoryFileBean extends LitePalSupport {

    private String type;

    private String filePath;

    private long visitTime;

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

    public long getVisitTime() {
        return visitTime;
    }

    public void setVisitTime(long visitTime) {
        this.visitTime = visitTime;
    }
}
