/*
 * Turns a list of FileInfo into one flat section list for a grouped view: a header for each
 * calendar day, followed by that day's files. pickGroup sorts a copy newest first and then hands
 * it to pickGroupInOrder, which does the grouping.
 */
package com.file.fileManage.utils;

import com.file.fileManage.fileHelper.FileInfo;
import com.file.fileManage.fileHelper.FileInfoSection;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 按日期分组(日期标题 + 当天的文件)
 */
public class PictureUtils {

    /**
     * 按修改时间从新到旧排序后分组
     */
    public static List<FileInfoSection> pickGroup(List<FileInfo> fileInfos) {
        List<FileInfo> list = new ArrayList<>(fileInfos);
        // Sorting a copy leaves the caller's list unchanged. Collections.sort is stable, so files
        // with equal modified times keep their input order.
        Collections.sort(list, new Comparator<FileInfo>() {
            @Override
            public int compare(FileInfo o1, FileInfo o2) {
                return Long.compare(o2.getModifiedDate(), o1.getModifiedDate());
            }
        });
        return pickGroupInOrder(list);
    }

    /**
     * 保持原顺序分组，同一天的文件归到第一次出现的日期下
     */
    public static List<FileInfoSection> pickGroupInOrder(List<FileInfo> fileInfos) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
        Map<String, List<FileInfo>> groups = new LinkedHashMap<>();
        for (FileInfo fileInfo : fileInfos) {
            // The number is formatted as epoch milliseconds in the device's default time zone, so
            // the zone decides which day a file falls on.
            String day = format.format(fileInfo.getModifiedDate());
            // Example: files dated day A, day B, day A in that order become header A, file 1, file
            // 3, header B, file 2.
            List<FileInfo> group = groups.get(day);
            if (group == null) {
                group = new ArrayList<>();
                groups.put(day, group);
            }
            group.add(fileInfo);
        }
        List<FileInfoSection> sections = new ArrayList<>();
        for (Map.Entry<String, List<FileInfo>> entry : groups.entrySet()) {
            sections.add(new FileInfoSection(true, entry.getKey()));
            for (FileInfo fileInfo : entry.getValue()) {
                sections.add(new FileInfoSection(fileInfo));
            }
        }
        return sections;
    }
}
