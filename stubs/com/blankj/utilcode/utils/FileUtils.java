// A small stand-in for the blankj utilcode FileUtils, written for this project from its callers
// (ScanUtil, ScanMulThreadUtil, FileScanActivity).
package com.blankj.utilcode.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class FileUtils {

    private FileUtils() {
    }

    public static boolean isDir(File file) {
        return file != null && file.isDirectory();
    }

    /** Size as text for the list, e.g. "512B", "3.2KB", "1.5MB", "2.0GB"; "" when the file is missing. */
    public static String getFileSize(File file) {
        if (file == null || !file.exists()) {
            return "";
        }
        long size = file.length();
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", value, units[unit]);
    }

    /**
     * A path that does not exist gives false here, while blankj's FileUtils answers true because
     * nothing is left to delete.
     */
    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        return file.isFile() && file.delete();
    }

    /** Copies srcFilePath to destFilePath, creating the destination's folders; false on failure. */
    public static boolean copyFile(String srcFilePath, String destFilePath) {
        File src = new File(srcFilePath);
        File dest = new File(destFilePath);
        if (!src.isFile()) {
            return false;
        }
        File parent = dest.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
