/*
 * Resolves a named folder under the app's private files folder.
 */
package com.alvitia.librarysdk.util;

import android.content.Context;

import java.io.File;

public class StorageUtils {
    /**
     * The folder dir under the app's files folder, created when missing; the path ends in "/".
     */
    public static String getSavePath(Context context, String dir) {
        File folder = new File(context.getFilesDir(), dir);
        // Creates missing parent folders too, and does nothing when the folder already exists.
        folder.mkdirs();
        return folder.getAbsolutePath() + "/";
    }
}
