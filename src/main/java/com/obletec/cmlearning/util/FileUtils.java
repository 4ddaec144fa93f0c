/*
 * Measures and deletes files and folder trees by walking them recursively, and turns a byte count
 * into a short text with a unit, so getFileSize and FormetFileSize together can show how much a
 * folder holds.
 */
package com.obletec.cmlearning.util;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件工具: sizes and deletion of the cache folder.
 */
public class FileUtils {

    /**
     * The size in bytes of a file, or of all files under a folder; 0 when it does not exist.
     */
    public static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        // listFiles gives null when the folder cannot be read, so such a folder counts as 0 bytes
        // instead of failing.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    /**
     * A byte count as text: "0B", "512B", "1.50KB", "2.00MB", "1.00GB".
     */
    public static String FormetFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (size == 0) {
            return "0B";
        } else if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /**
     * Deletes a file, or a folder with everything under it.
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // Children go first because a folder must be empty before delete can remove it; for a
        // plain file listFiles gives null and the loop is skipped.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}
