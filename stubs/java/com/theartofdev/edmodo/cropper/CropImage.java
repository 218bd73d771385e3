// Stand-in for the Android-Image-Cropper library, written for this project: starts CropImageActivity
// and reads its result. Only the members the app calls.
package com.theartofdev.edmodo.cropper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import java.io.InputStream;

public final class CropImage {

    // Request code of the crop screen, and the result code it returns on failure.
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 3203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 3204;

    // Intent extras between the builder, the crop screen and getActivityResult.
    static final String EXTRA_SOURCE = "com.theartofdev.edmodo.cropper.SOURCE";
    static final String EXTRA_ASPECT_X = "com.theartofdev.edmodo.cropper.ASPECT_X";
    static final String EXTRA_ASPECT_Y = "com.theartofdev.edmodo.cropper.ASPECT_Y";
    static final String EXTRA_FORMAT = "com.theartofdev.edmodo.cropper.FORMAT";
    static final String EXTRA_QUALITY = "com.theartofdev.edmodo.cropper.QUALITY";
    static final String EXTRA_RESULT_URI = "com.theartofdev.edmodo.cropper.RESULT_URI";
    static final String EXTRA_ERROR = "com.theartofdev.edmodo.cropper.ERROR";

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** The image Uri of a pick result (the app starts only gallery picks). */
    public static Uri getPickImageResultUri(Context context, Intent data) {
        return data != null ? data.getData() : null;
    }

    /**
     * True when the image can only be read with READ_EXTERNAL_STORAGE: the permission is not
     * granted and the Uri cannot be opened without it. Below API 23 it is granted at install.
     */
    public static boolean isReadExternalStoragePermissionsRequired(Context context, Uri uri) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return true;
            }
            in.close();
            return false;
        } catch (Exception e) {
            return true;
        }
    }

    /** The crop screen's result, or null when it returned no data (cancelled). */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) {
            return null;
        }
        Uri uri = data.getParcelableExtra(EXTRA_RESULT_URI);
        Exception error = (Exception) data.getSerializableExtra(EXTRA_ERROR);
        return new ActivityResult(uri, error);
    }

    public static final class ActivityBuilder {

        private final Uri source;
        private int aspectX = 0;
        private int aspectY = 0;
        private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        private int quality = 90;

        private ActivityBuilder(Uri source) {
            this.source = source;
        }

        // A side of 0 or less keeps the whole image.
        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            aspectX = aspectRatioX;
            aspectY = aspectRatioY;
            return this;
        }

        public ActivityBuilder setOutputCompressQuality(int outputCompressQuality) {
            quality = outputCompressQuality;
            return this;
        }

        public ActivityBuilder setOutputCompressFormat(Bitmap.CompressFormat outputCompressFormat) {
            format = outputCompressFormat;
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.putExtra(EXTRA_SOURCE, source);
            intent.putExtra(EXTRA_ASPECT_X, aspectX);
            intent.putExtra(EXTRA_ASPECT_Y, aspectY);
            intent.putExtra(EXTRA_FORMAT, format.name());
            intent.putExtra(EXTRA_QUALITY, quality);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {

        private final Uri uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
