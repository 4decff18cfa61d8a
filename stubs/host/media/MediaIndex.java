package media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import org.apache.commons.io.FilenameUtils;
import org.robolectric.Robolectric;

/**
 * Stand-in for the device's media index (the MediaStore provider), which Robolectric lacks. It
 * indexes the files it is given and answers queries on MediaStore.Files, Images.Media,
 * Video.Media, Audio.Media and Images.Thumbnails by running their projection, selection,
 * arguments and sort order as SQL on its own tables.
 */
public class MediaIndex extends ContentProvider {
    private SQLiteDatabase db;

    /** Registers a new, empty index under the "media" authority. */
    public static MediaIndex register() {
        return Robolectric.setupContentProvider(MediaIndex.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, "
                + "_size INTEGER, media_type INTEGER)");
        db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY, _data TEXT)");
        return true;
    }

    /** Indexes a file as one of MediaStore.Files.FileColumns' MEDIA_TYPE_ kinds. */
    public MediaIndex add(File file, int mediaType) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("title", FilenameUtils.getBaseName(file.getName()));
        values.put("_size", file.length());
        values.put("media_type", mediaType);
        db.insert("files", null, values);
        return this;
    }

    /** Indexes a file as a gallery thumbnail. */
    public MediaIndex addThumbnail(File file) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        db.insert("thumbnails", null, values);
        return this;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // content://media/external/<file | images/media | video/media | audio/media | images/thumbnails>
        String path = uri.getPath().replaceFirst("^/[^/]+/", "");
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(path.equals("images/thumbnails") ? "thumbnails" : "files");
        switch (path) {
            case "images/media":
                builder.appendWhere("media_type = " + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
                break;
            case "video/media":
                builder.appendWhere("media_type = " + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
                break;
            case "audio/media":
                builder.appendWhere("media_type = " + MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO);
                break;
            default:
                break;
        }
        return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("The app only reads the media index");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The app only reads the media index");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The app only reads the media index");
    }
}
