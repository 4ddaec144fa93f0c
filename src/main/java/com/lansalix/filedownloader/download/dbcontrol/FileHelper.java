/*
 * Supplies the default storage path as a string, making the folder on each call if it is missing.
 */
package com.lansalix.filedownloader.download.dbcontrol;

import android.os.Environment;

import java.io.File;

/**
 * Where downloads and the task table live when the caller names no other folder.
 */
public class FileHelper {

    /** The library's own folder on external storage, made on first use. */
    public static String getFileDefaultPath() {
        File dir = new File(Environment.getExternalStorageDirectory(), "FileDownloader");
        // The result of mkdirs is not checked; the path is returned either way.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
