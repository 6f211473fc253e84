// Stand-in for com.esafirm.imagepicker.features.ImagePicker of the esafirm image picker (image-picker 2.x),
// which no registry here serves. It hands on to the system's own image picking (ACTION_GET_CONTENT for
// image/*) and turns the chosen image into a file path; a content:// image is copied into the cache dir.
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.esafirm.imagepicker.model.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImagePicker {
    private static final int REQUEST_CODE_PICK_IMAGE = 553;
    /** getFirstImageOrNull gets no Context, so create keeps the application's. */
    private static Context sContext;
    private final Activity mActivity;

    private ImagePicker(Activity activity) {
        mActivity = activity;
    }

    public static ImagePicker create(Activity activity) {
        sContext = activity.getApplicationContext();
        return new ImagePicker(activity);
    }

    // The system picker has no folder mode, camera tile or theme of ours, and picks one image.
    public ImagePicker folderMode(boolean folderMode) {
        return this;
    }

    public ImagePicker showCamera(boolean showCamera) {
        return this;
    }

    public ImagePicker theme(int theme) {
        return this;
    }

    public ImagePicker single() {
        return this;
    }

    public void start() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        mActivity.startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
    }

    public static boolean shouldHandle(int requestCode, int resultCode, Intent data) {
        return requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null;
    }

    /**
     * A file:// image gives its own path; a content:// image is copied to the cache dir under a name
     * that keeps its extension. Null when there is no image or it cannot be read.
     */
    public static Image getFirstImageOrNull(Intent data) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            return null;
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return new Image(uri.getPath());
        }
        ContentResolver contentResolver = sContext.getContentResolver();
        File file = new File(sContext.getCacheDir(), "picked_image" + getExtension(contentResolver, uri));
        try (InputStream inputStream = contentResolver.openInputStream(uri);
             OutputStream outputStream = new FileOutputStream(file)) {
            if (inputStream == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, count);
            }
        } catch (IOException e) {
            return null;
        }
        return new Image(file.getAbsolutePath());
    }

    /**
     * The extension, with its dot, of the image's display name, else of the Uri's last segment; empty if
     * neither has one.
     */
    private static String getExtension(ContentResolver contentResolver, Uri uri) {
        String name = null;
        try (Cursor cursor = contentResolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME},
                null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        }
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot);
    }
}
