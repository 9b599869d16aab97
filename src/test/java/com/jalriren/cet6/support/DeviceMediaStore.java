/*
 * Keeps an in-memory image table: insert hands out an id, reserves a file named after it under the
 * external Pictures folder and routes writes to the row's uri into that file. query reports a
 * row's id and path, update only reports whether the id exists, and delete removes rows along with
 * their files. The id-to-file map is the only state, and every method touching it is synchronized.
 */
package com.jalriren.cet6.support;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Test support: the device's media store (Robolectric has none), for the images the app puts there
 * (MediaStore.Images.Media.insertImage): each a row with its file under the external Pictures folder, written
 * through openOutputStream, read back by its DATA column, deleted by it.
 */
public class DeviceMediaStore extends ContentProvider {
    private final Map<Long, File> images = new LinkedHashMap<>();
    /**
     * Only grows, so a freed id is not reused: insert 1 and 2, delete 1, and the next insert gets
     * 3.
     */
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        long id = nextId++;
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, id + ".jpg");
        images.put(id, file);
        Uri image = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        // The row's content is written straight to its file (Robolectric's file descriptors need module access).
        shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(image, () -> {
            try {
                return new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        return image;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA});
        for (Map.Entry<Long, File> image : images.entrySet()) {
            // Only an exact row uri matches; selection and sort order are ignored, so a table uri
            // gives an empty cursor.
            if (uri.equals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image.getKey()))) {
                cursor.addRow(new Object[]{image.getKey(), image.getValue().getPath()});
            }
        }
        return cursor;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Changes nothing; a known id answers 1, anything else 0.
        return images.containsKey(ContentUris.parseId(uri)) ? 1 : 0;
    }

    /** By id (a row's uri) or by its DATA column ("_data=?"). */
    @Override
    public synchronized int delete(Uri uri, String selection, String[] args) {
        int deleted = 0;
        // Loops over a copy of the keys because matching rows are removed inside the loop.
        for (Long id : images.keySet().toArray(new Long[0])) {
            // Only args[0] is compared, whatever the selection text says, and each matched row's
            // file is deleted with it.
            boolean byPath = selection != null && args != null && images.get(id).getPath().equals(args[0]);
            boolean byId = uri.equals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id));
            if (byPath || byId) {
                images.remove(id).delete();
                deleted++;
            }
        }
        return deleted;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }
}
