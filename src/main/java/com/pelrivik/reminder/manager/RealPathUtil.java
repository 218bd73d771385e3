package com.pelrivik.reminder.manager;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns an image Uri into the path of a readable file.
 */
public class RealPathUtil {

    private RealPathUtil() {
    }

    /**
     * A file: Uri gives its own path. A content: Uri gives the MediaStore DATA path when that file
     * can be read, otherwise a copy of the stream in the app's cache folder. Returns null when
     * neither works. BackgroundActivity deletes the file after decoding it.
     */
    public static String getRealPath(Context context, Uri uri) {
        if (uri == null)
            return null;

        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String path = getDataColumn(context, uri);
            if (path != null && new File(path).canRead()) {
                return path;
            }
            return copyToCache(context, uri);
        }

        // file: Uri, or a plain path without a scheme
        return uri.getPath();
    }

    private static String getDataColumn(Context context, Uri uri) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            // Providers without a DATA column may throw instead of returning -1.
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        File target = new File(context.getCacheDir(), "image_" + System.currentTimeMillis());
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null)
                return null;

            out = new FileOutputStream(target);
            byte[] buffer = new byte[8 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
            return target.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            target.delete();
            return null;
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
