// Stand-in for Android's media provider (authority "media", MediaStore) in the Robolectric host, which has
// none. It keeps the rows in memory and each row's bytes in a real file under the context's files dir
// (media/<RELATIVE_PATH>/<DISPLAY_NAME>, named in _data), for the calls SaveFinalBitmapTask makes: insert,
// then writing through openFile, and delete of a row whose write failed; query reads the rows back.
package com.telrania.hoststubs.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps media rows in memory under ids counted from 1, each naming a file under files/media that
 * openFile creates; query, openFile, getType and delete find only ids that insert returned.
 */
public class MediaProviderStandIn extends ContentProvider {
    private final Map<Long, ContentValues> mRows = new LinkedHashMap<>();
    private long mNextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        long id = mNextId++;
        ContentValues row = new ContentValues(values);
        row.put(MediaStore.MediaColumns._ID, id);
        File dir = new File(new File(getContext().getFilesDir(), "media"),
                String.valueOf(values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH)));
        String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        row.put(MediaStore.MediaColumns.DATA, new File(dir, name != null ? name : String.valueOf(id)).getPath());
        mRows.put(id, row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Selection and sort order are ignored and only the Uri's id is read, unlike the real
        // media provider, which filters by them.
        ContentValues row = mRows.get(ContentUris.parseId(uri));
        MatrixCursor cursor = new MatrixCursor(projection);
        if (row != null) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ContentValues row = mRows.get(ContentUris.parseId(uri));
        if (row == null) {
            throw new FileNotFoundException("No media row for " + uri);
        }
        File file = new File(row.getAsString(MediaStore.MediaColumns.DATA));
        file.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        ContentValues row = mRows.remove(ContentUris.parseId(uri));
        if (row == null) {
            return 0;
        }
        new File(row.getAsString(MediaStore.MediaColumns.DATA)).delete();
        return 1;
    }

    @Override
    public synchronized String getType(Uri uri) {
        ContentValues row = mRows.get(ContentUris.parseId(uri));
        return row != null ? row.getAsString(MediaStore.MediaColumns.MIME_TYPE) : null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The app does not update media rows");
    }
}
