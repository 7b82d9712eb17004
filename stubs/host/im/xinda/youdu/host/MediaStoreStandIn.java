// Stand-in for the phone's media store (Android's MediaProvider, a system app that the host,
// Robolectric, does not hold; not rebuilt): the content provider of authority "media" that keeps
// one row per file of the device's shared storage in SQLite, and opens a row's file. The start
// registers it and adds the pictures and the document that the device holds.
package im.xinda.youdu.host;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.Files.FileColumns;
import java.io.File;
import java.io.FileNotFoundException;

public class MediaStoreStandIn extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT,"
                + " mime_type TEXT, media_type INTEGER, _size INTEGER, width INTEGER, height INTEGER,"
                + " orientation INTEGER DEFAULT 0, duration INTEGER, date_added INTEGER, date_modified INTEGER,"
                + " date_taken INTEGER, bucket_id INTEGER, bucket_display_name TEXT, relative_path TEXT,"
                + " artist TEXT, is_pending INTEGER DEFAULT 0)");
        return true;
    }

    /** The media type that a path of the store's URIs names (images, video, audio), or -1 for all files. */
    private static int mediaType(Uri uri) {
        switch (uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : "") {
            case "images": return FileColumns.MEDIA_TYPE_IMAGE;
            case "video": return FileColumns.MEDIA_TYPE_VIDEO;
            case "audio": return FileColumns.MEDIA_TYPE_AUDIO;
            default: return -1;
        }
    }

    /** The rows that a URI names: one row for a URI that ends in its id, else its media type's. */
    private static String where(Uri uri, String selection) {
        String where = selection == null || selection.isEmpty() ? "1" : "(" + selection + ")";
        if (mediaType(uri) >= 0) where += " AND media_type = " + mediaType(uri);
        String last = uri.getLastPathSegment();
        if (last != null && last.matches("\\d+")) where += " AND _id = " + last;
        return where;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, Bundle args, CancellationSignal signal) {
        args = args == null ? Bundle.EMPTY : args;
        String sort = args.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER);
        if (sort == null && args.containsKey(ContentResolver.QUERY_ARG_SORT_COLUMNS)) {
            sort = String.join(", ", args.getStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS))
                    + (args.getInt(ContentResolver.QUERY_ARG_SORT_DIRECTION) == ContentResolver.QUERY_SORT_DIRECTION_DESCENDING ? " DESC" : "");
        }
        String limit = args.containsKey(ContentResolver.QUERY_ARG_LIMIT)
                ? args.getInt(ContentResolver.QUERY_ARG_OFFSET) + "," + args.getInt(ContentResolver.QUERY_ARG_LIMIT) : null;
        return db.query("files", projection, where(uri, args.getString(ContentResolver.QUERY_ARG_SQL_SELECTION)),
                args.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS), null, null, sort, limit);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sort) {
        return db.query("files", projection, where(uri, selection), selectionArgs, null, null, sort);
    }

    /** Adds a row; a row with no _data gets a file under its relative path in the shared storage. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        values = new ContentValues(values);
        String name = values.getAsString(FileColumns.DISPLAY_NAME);
        if (!values.containsKey(FileColumns.DATA)) {
            String dir = values.containsKey(FileColumns.RELATIVE_PATH) ? values.getAsString(FileColumns.RELATIVE_PATH) : Environment.DIRECTORY_DOWNLOADS;
            values.put(FileColumns.DATA, new File(new File(Environment.getExternalStorageDirectory(), dir), name).getPath());
        }
        File file = new File(values.getAsString(FileColumns.DATA));
        file.getParentFile().mkdirs();
        long now = System.currentTimeMillis() / 1000;
        ContentValues row = new ContentValues();
        row.put(FileColumns.DISPLAY_NAME, file.getName());
        row.put(FileColumns.TITLE, file.getName().replaceFirst("\\.[^.]*$", ""));
        row.put(FileColumns.MEDIA_TYPE, Math.max(mediaType(uri), FileColumns.MEDIA_TYPE_NONE));
        row.put(FileColumns.SIZE, file.length());
        row.put(FileColumns.DATE_ADDED, now);
        row.put(FileColumns.DATE_MODIFIED, now);
        row.put(FileColumns.BUCKET_ID, file.getParent().hashCode());
        row.put(FileColumns.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
        row.putAll(values);
        return ContentUris.withAppendedId(uri, db.insert("files", null, row));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("files", values, where(uri, selection), selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("files", where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        try (Cursor row = query(uri, new String[] {FileColumns.MIME_TYPE}, null, null, null)) {
            return row.moveToFirst() ? row.getString(0) : null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor row = query(uri, new String[] {FileColumns.DATA}, null, null, null)) {
            if (!row.moveToFirst()) throw new FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(new File(row.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }
}
