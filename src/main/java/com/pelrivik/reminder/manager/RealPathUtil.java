package com.pelrivik.reminder.manager;

import android.content.Context;
import android.net.Uri;

/**
 * Turns the cropper's result Uri into the path of its file.
 */
public class RealPathUtil {

    private RealPathUtil() {
    }

    /**
     * The cropper hands back a file: Uri in the cache (or a plain path); its path is the file.
     * BackgroundActivity deletes the file after decoding it.
     */
    public static String getRealPath(Context context, Uri uri) {
        if (uri == null)
            return null;
        return uri.getPath();
    }
}
