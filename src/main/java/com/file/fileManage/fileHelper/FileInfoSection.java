/*
 * Wraps either a header title or a FileInfo as one row of a sectioned list, using the base fields
 * isHeader, header and t. equals and hashCode both key on the header text for headers and on the
 * file path for files, so the two agree when sections are used in hash sets or compared in lists.
 */
package com.file.fileManage.fileHelper;

import com.chad.library.adapter.base.entity.SectionEntity;

/**
 * 分组列表项：标题(header)或文件(t)
 */
public class FileInfoSection extends SectionEntity<FileInfo> {

    public FileInfoSection(boolean isHeader, String header) {
        super(isHeader, header);
    }

    public FileInfoSection(FileInfo fileInfo) {
        super(fileInfo);
    }

    /**
     * 标题按文字相等，文件按路径相等
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FileInfoSection)) {
            return false;
        }
        FileInfoSection other = (FileInfoSection) o;
        // A header never equals a file row; two headers are equal when their texts match. A null
        // text or null path makes a row equal only to itself.
        if (isHeader || other.isHeader) {
            return isHeader == other.isHeader && header != null && header.equals(other.header);
        }
        return t != null && other.t != null && t.getFilePath() != null && t.getFilePath().equals(other.t.getFilePath());
    }

    @Override
    public int hashCode() {
        // Uses the same key as equals, so equal rows always share a hash; a null key hashes to 0.
        String key = isHeader ? header : (t == null ? null : t.getFilePath());
        return key == null ? 0 : key.hashCode();
    }
}
