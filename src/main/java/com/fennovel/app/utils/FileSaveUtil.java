package com.fennovel.app.utils;

import android.content.Context;

import com.fennovel.app.entitys.ADListBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps the ad list on the device, serialised into one file of the app's private files dir.
 */
public class FileSaveUtil {

    private static final String FILE_NAME = "ad_list.obj";

    private static File getFile(Context context) {
        // The application context makes the path the same whichever context the caller passes.
        return new File(context.getApplicationContext().getFilesDir(), FILE_NAME);
    }

    /** Saves the list; null deletes the saved one. */
    public static synchronized void saveObject(Context context, ADListBean object) {
        File file = getFile(context);
        if (object == null) {
            // Deleting a file that does not exist does nothing.
            file.delete();
            return;
        }
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(object);
        } catch (Exception e) {
            e.printStackTrace();
            // A partly written file is removed so getObject never reads half a list.
            file.delete();
        } finally {
            // out is null when opening failed. closeIO skips it.
            CloseUtils.closeIO(out);
        }
    }

    /** The saved list, or null when none is saved or it cannot be read. */
    public static synchronized ADListBean getObject(Context context) {
        File file = getFile(context);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            Object object = in.readObject();
            // A file of another type gives null. A file written by an incompatible ADListBean
            // class throws on reading and also gives null.
            return object instanceof ADListBean ? (ADListBean) object : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            CloseUtils.closeIO(in);
        }
    }
}
