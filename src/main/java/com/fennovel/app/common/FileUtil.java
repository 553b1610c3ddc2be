package com.fennovel.app.common;

import android.content.Context;

import com.fennovel.app.MainApplication;

import java.io.File;

/**
 * Folders and files the app keeps on the device.
 */
public class FileUtil {

    /** Sub-folder of the app's external files dir that holds downloaded APKs. */
    public static final String DOWNLOAD_DIR = "download";

    /** Creates the folder (and its parents) when it does not exist yet. */
    public static void initDir(String path) {
        if (path == null) {
            return;
        }
        File dir = new File(path);
        if (!dir.exists()) {
            // mkdirs also creates missing parents. Its result is not checked, so the folder can
            // still be absent after this call.
            dir.mkdirs();
        }
    }

    /** The download folder: getExternalFilesDir(null)/download, else filesDir/download. */
    public static File getDownloadDir() {
        Context context = MainApplication.getInstance();
        File base = context.getExternalFilesDir(null);
        // getExternalFilesDir gives null when shared storage is not available. The folder can then
        // move between calls, from external to internal storage.
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, DOWNLOAD_DIR);
        initDir(dir.getAbsolutePath());
        return dir;
    }

    /** A file of that name in the download folder; the file itself is not created. */
    public static File createDownloadFile(String name) {
        // No I/O happens here, apart from making the folder; the caller creates and writes the
        // file.
        return new File(getDownloadDir(), name);
    }
}
