package com.ls2021.androidinforecover.util;

import com.ls2021.androidinforecover.util.entity.FileEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 扫描结果排序; each returns a sorted copy, so the caller's list is untouched until it swaps in
 * the result.
 */
public class FileUtils {

    /**
     * By the file's last modified time: oldest first when ascending, newest first otherwise.
     */
    public static List<FileEntity> filterSortFileByLastModifiedTime(List<FileEntity> list, final boolean ascending) {
        List<FileEntity> sorted = new ArrayList<>(list);
        Collections.sort(sorted, new Comparator<FileEntity>() {
            @Override
            public int compare(FileEntity f1, FileEntity f2) {
                // The disk is read on every comparison; a missing file counts as time 0 and sorts
                // as the oldest.
                int c = Long.compare(new File(f1.getFilePath()).lastModified(), new File(f2.getFilePath()).lastModified());
                // Negating is exact because Long.compare gives only -1, 0 or 1; equal times keep
                // their input order because the sort is stable.
                return ascending ? c : -c;
            }
        });
        return sorted;
    }

    /**
     * By the file's length in bytes: largest first when descending, smallest first otherwise.
     */
    public static List<FileEntity> filterSortFileBySize(List<FileEntity> list, final boolean descending) {
        List<FileEntity> sorted = new ArrayList<>(list);
        Collections.sort(sorted, new Comparator<FileEntity>() {
            @Override
            public int compare(FileEntity f1, FileEntity f2) {
                // A missing file has length 0, so it sorts as the smallest.
                int c = Long.compare(new File(f1.getFilePath()).length(), new File(f2.getFilePath()).length());
                return descending ? -c : c;
            }
        });
        return sorted;
    }
}
