/*
 * Closes streams and similar resources without letting close errors reach the caller.
 */
package com.fennovel.app.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * Quiet closing of streams and responses.
 */
public class CloseUtils {

    /** Closes each non-null argument, ignoring errors. */
    public static void closeIO(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (closeable == null) {
                continue;
            }
            // Both IOException and RuntimeException are caught for each item, so one failing close
            // does not stop the later ones.
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}
