package com.file.fileManage.utils;

import com.file.fileManage.fileHelper.FileInfo;
import com.file.fileManage.fileHelper.FileInfoSection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The rules the list, extract, compress and video jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class FileRulesTest {

    @Test
    public void dateSections() {
        FileInfo morning = file("morning", day(1, 9)), evening = file("evening", day(1, 20)), next = file("next", day(2, 12));
        // pickGroup (category lists): newest first, one header per day
        List<FileInfoSection> s = PictureUtils.pickGroup(Arrays.asList(morning, next, evening));
        assertEquals(5, s.size());
        assertTrue(s.get(0).isHeader && s.get(2).isHeader);
        assertNotEquals(s.get(0).header, s.get(2).header);
        assertEquals(Arrays.asList(next, evening, morning), Arrays.asList(s.get(1).t, s.get(3).t, s.get(4).t));
        // pickGroup2 (history, already ordered by visit time): the given order is kept
        s = PictureUtils.pickGroup2(Arrays.asList(morning, evening, next));
        assertEquals(Arrays.asList(morning, evening, next), Arrays.asList(s.get(1).t, s.get(2).t, s.get(4).t));
        assertTrue(s.get(0).isHeader && s.get(3).isHeader);
    }

    @Test
    public void archiveAndVolumeNames() {
        assertTrue(CompressUtils.isCompressFileName("/sd/a.zip"));
        assertTrue(CompressUtils.isCompressFileName("/sd/a.part1.rar"));
        assertFalse(CompressUtils.isCompressFileName("/sd/a.part3.rar"));
        assertTrue(CompressUtils.checkCompressVolumeFile("/sd/a.part3.rar"));
        assertTrue(CompressUtils.checkCompressVolumeFile("/sd/a.7z.002"));
        assertTrue(CompressUtils.checkCompressVolumeFile("/sd/a.z01"));
        assertFalse(CompressUtils.checkCompressFileName("/sd/a.txt"));

        VolumeFileNameFilter filter = new VolumeFileNameFilter("a.zip");
        File dir = new File("/sd");
        assertTrue(filter.accept(dir, "a.zip.001"));
        assertFalse(filter.accept(dir, "a.zip"));
        assertFalse(filter.accept(dir, "a.zip.x01"));
        assertFalse(filter.accept(dir, "ba.zip.001"));

        assertEquals(1500L, ConvertUtils.convertLong("1500"));
        assertEquals(0L, ConvertUtils.convertLong(null));
        assertEquals(0, ConvertUtils.convertInt("12px"));
    }

    private static long day(int d, int hour) {
        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.MARCH, d, hour, 0, 0);
        return c.getTimeInMillis();
    }

    private static FileInfo file(String name, long time) {
        FileInfo f = new FileInfo();
        f.fileName = name;
        f.filePath = "/sd/" + name;
        f.ModifiedDate = time;
        return f;
    }
}
