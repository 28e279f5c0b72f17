/*
 * Stand-in for the device's MediaStore (authority "media"), which Robolectric lacks: the video
 * table in an in-memory SQLite database. Like the device's provider, delete removes the rows and
 * their files. It also stands in for the media scanner: a scan broadcast for a file indexes it
 * while it exists and drops its row once it is gone. Register it with
 * Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
 */
package stubs;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT UNIQUE, "
                + "_display_name TEXT, _size INTEGER, duration INTEGER)");
        IntentFilter scanFilter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanFilter.addDataScheme("file");
        getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                scan(new File(intent.getData().getPath()), 0L);
            }
        }, scanFilter, Context.RECEIVER_EXPORTED);
        return true;
    }

    /**
     * Indexes the file with the duration that a media decoder would read (none runs here, so the
     * scanner gives 0; null leaves it unknown), or drops its row when the file is gone.
     */
    public void scan(File file, Long duration) {
        if (!file.exists()) {
            db.delete("video", "_data=?", new String[]{file.getPath()});
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, file.getPath());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.Media.SIZE, file.length());
        values.put(MediaStore.Video.Media.DURATION, duration);
        insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // Ignores the URI and always reads the video table.
        return db.query("video", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insertWithOnConflict("video", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try (Cursor files = db.query("video", new String[]{"_data"}, selection, selectionArgs,
                null, null, null)) {
            while (files.moveToNext()) {
                new File(files.getString(0)).delete();
            }
        }
        return db.delete("video", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Throws, unlike the device's provider, which updates rows.
        throw new UnsupportedOperationException("the app never updates the MediaStore");
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI; the device's provider gives MIME types.
        return null;
    }
}
