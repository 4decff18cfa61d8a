/*
 * Queries the Android MediaStore on external storage and turns each returned file path into a Junk
 * or Duplicate model. Each getLarge method runs one query sorted by the store's size column,
 * largest first, capped at the caller's count, and the matching getTotal method sums the on-disk
 * lengths of those results. Every query closes its cursor in a finally block and only prints
 * exceptions, returning whatever it collected first. getAllFiles returns name, path and recorded
 * size of each nonempty file outside Android/data that still exists.
 */
package tz.co.wadau.phonecleaner.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tz.co.wadau.phonecleaner.model.Duplicate;
import tz.co.wadau.phonecleaner.model.Junk;

public class MediaStoreFiles {

    /**
     * Sums the Junk sizes from getLargeImages, so it covers at most `end` images and returns 0
     * when the query finds nothing or fails.
     */
    public static long getTotalLargeImagesSize(Context context, int end) {
        long totalSize = 0;
        List<Junk> imagesFromMediastore = getLargeImages(context, end);
        for (Junk junk : imagesFromMediastore) {
            totalSize += junk.getSize();
        }
        return totalSize;
    }

    /**
     * Same summing as getTotalLargeImagesSize, over the results of getLargeVideos.
     */
    public static long getTotalLargeVideosSize(Context context, int end) {
        long totalSize = 0;
        List<Junk> videosFromMediastore = getLargeVideos(context, end);
        for (Junk junk : videosFromMediastore) {
            totalSize += junk.getSize();
        }
        return totalSize;
    }

    /**
     * Same summing over getLargeAudios.
     */
    public static long getTotalLargeAudioSize(Context context, int end) {
        long totalSize = 0;
        List<Junk> audiosFromMediastore = getLargeAudios(context, end);
        for (Junk junk : audiosFromMediastore) {
            totalSize += junk.getSize();
        }
        return totalSize;
    }

    /**
     * Same summing over getLargeDocuments.
     */
    public static long getTotalLargeDocumentsSize(Context context, int end) {
        long totalSize = 0;
        List<Junk> documentsFromMediastore = getLargeDocuments(context, end);
        for (Junk junk : documentsFromMediastore) {
            totalSize += junk.getSize();
        }
        return totalSize;
    }

    /**
     * Same summing over getLargeOtherFiles, which can return fewer than `end` entries because it
     * drops paths that are not regular files.
     */
    public static long getTotalOtherLargeFilesSize(Context context, int end) {
        long totalSize = 0;
        List<Junk> others = getLargeOtherFiles(context, end);
        for (Junk junk : others) {
            totalSize += junk.getSize();
        }
        return totalSize;
    }

    /**
     * Returns up to `end` images from external storage, largest first by the store's size column,
     * each tagged with type 5; an empty list means no rows or a failed query.
     */
    public static List<Junk> getLargeImages(Context context, int end) {
        List<Junk> junkFiles = new ArrayList<>();
        Cursor imagesCursor = null;
        try {
            Uri images = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
            String[] projection = {MediaStore.Files.FileColumns.DATA};
            String selection = null;
            // The LIMIT rides on the sort-order string, which follows ORDER BY in the query; with
            // end = 20 it reads "_size  COLLATE NOCASE DESC LIMIT 20", asking for the 20 biggest
            // rows.
            String order = "_size " + " COLLATE NOCASE " + "DESC LIMIT " + end;
            imagesCursor = context.getContentResolver().query(images, projection, selection, null, order);
            // moveToFirst returns false on an empty result, so the do-while body runs only when at
            // least one row exists.
            if (imagesCursor != null && imagesCursor.moveToFirst()) {
                do {
                    // Only the path column is projected; name and size come from the file itself
                    // rather than from the store.
                    String path = imagesCursor.getString(imagesCursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                    File currentFile = new File(path);
                    Junk junk = new Junk();
                    junk.setName(currentFile.getName());
                    junk.setPath(path);
                    // File.length gives 0 for a path that no longer exists, so a store row whose
                    // file is gone still appears, with size 0.
                    junk.setSize(currentFile.length());
                    junk.setType(5);
                    junkFiles.add(junk);
                } while (imagesCursor.moveToNext());
            }
        } catch (Exception e) {
            // Any failure in the query or while reading rows is only printed; the rows added
            // before it stay in the returned list.
            e.printStackTrace();
        } finally {
            // Runs on both the normal and the exception path, so the cursor is released even when
            // reading throws.
            if (imagesCursor != null) imagesCursor.close();
        }
        return junkFiles;
    }

    /**
     * Same query and row handling as getLargeImages, run against the video collection; entries are
     * tagged with type 6.
     */
    public static List<Junk> getLargeVideos(Context context, int end) {
        List<Junk> junkFiles = new ArrayList<>();
        Cursor videosCursor = null;
        try {
            Uri videos = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
            String[] projection = {MediaStore.Files.FileColumns.DATA};
            String selection = null;
            String order = "_size " + " COLLATE NOCASE " + "DESC LIMIT " + end;
            videosCursor = context.getContentResolver().query(videos, projection, selection, null, order);
            if (videosCursor != null && videosCursor.moveToFirst()) {
                do {
                    String path = videosCursor.getString(videosCursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                    File currentFile = new File(path);
                    Junk junk = new Junk();
                    junk.setName(currentFile.getName());
                    junk.setPath(path);
                    junk.setSize(currentFile.length());
                    junk.setType(6);
                    junkFiles.add(junk);
                } while (videosCursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (videosCursor != null) videosCursor.close();
        }
        return junkFiles;
    }

    /**
     * Same query and row handling as getLargeImages, run against the audio collection; entries are
     * tagged with type 7.
     */
    public static List<Junk> getLargeAudios(Context context, int end) {
        List<Junk> junkFiles = new ArrayList<>();
        Cursor cursor = null;
        try {
            Uri audios = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
            String[] projection = {MediaStore.Files.FileColumns.DATA};
            String selection = null;
            String order = "_size " + " COLLATE NOCASE " + "DESC LIMIT " + end;
            cursor = context.getContentResolver().query(audios, projection, selection, null, order);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                    File currentFile = new File(path);
                    Junk junk = new Junk();
                    junk.setName(currentFile.getName());
                    junk.setPath(path);
                    junk.setSize(currentFile.length());
                    junk.setType(7);
                    junkFiles.add(junk);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return junkFiles;
    }

    /**
     * Searches the whole Files table rather than one media collection, keeping rows whose path
     * ends in one of eight office, PDF or text extensions.
     */
    public static List<Junk> getLargeDocuments(Context context, int end) {
        List<Junk> junkFiles = new ArrayList<>();
        Cursor cursor = null;
        try {
            Uri files = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL);
            String[] projection = {MediaStore.Files.FileColumns.DATA};
            // The clauses are joined with OR, so a row matches on any one extension; SQLite LIKE
            // ignores ASCII case by default, so a path ending in ".PDF" also matches.
            String selection = MediaStore.Files.FileColumns.DATA + " LIKE " + "'%.doc'" + " OR "
                    + MediaStore.Files.FileColumns.DATA + " LIKE '%.docx' OR "
                    + MediaStore.Files.FileColumns.DATA + " LIKE " + "'%.pdf'" + " OR "
                    + MediaStore.Files.FileColumns.DATA + " LIKE " + "'%.xls'" + " OR "
                    + MediaStore.Files.FileColumns.DATA + " LIKE " + "'%.xlsx'" + " OR "
                    + MediaStore.Files.FileColumns.DATA + " LIKE " + "'%.ppt'" + " OR "
                    + MediaStore.Files.FileColumns.DATA + " LIKE " + "'%.pptx'" + " OR "
                    + MediaStore.Files.FileColumns.DATA + " LIKE " + "'%.txt'" ;

            String order = "_size " + " COLLATE NOCASE " + "DESC LIMIT " + end;
            cursor = context.getContentResolver().query(files, projection, selection, null, order);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                    File currentFile = new File(path);
                    Junk junk = new Junk();
                    junk.setName(currentFile.getName());
                    junk.setPath(path);
                    junk.setSize(currentFile.length());
                    // Documents carry type 7, the same tag used for audio and for other large
                    // files.
                    junk.setType(7);
                    junkFiles.add(junk);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return junkFiles;
    }

    /**
     * Lists the largest rows from the Files table whose path matches none of the document, audio,
     * video or image extensions and does not lie under an Android/data folder.
     */
    public static List<Junk> getLargeOtherFiles(Context context, int end) {
        List<Junk> junkFiles = new ArrayList<>();
        Cursor cursor = null;
        try {
            Uri files = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL);
            String[] projection = {MediaStore.Files.FileColumns.DATA};
            // Every clause is a NOT LIKE joined with AND, so matching a single pattern is enough
            // to drop the row; excluding another extension means adding one more clause to this
            // chain.
            String selection = MediaStore.Files.FileColumns.DATA + " NOT LIKE " + "'%.doc'" + " AND "
                    + MediaStore.Files.FileColumns.DATA + " NOT LIKE '%.docx' AND "
                    + MediaStore.Files.FileColumns.DATA + " NOT LIKE " + "'%.pdf'" + " AND "
                    + MediaStore.Files.FileColumns.DATA + " NOT LIKE " + "'%.xls'" + " AND "
                    + MediaStore.Files.FileColumns.DATA + " NOT LIKE " + "'%.xlsx'" + " AND "
                    + MediaStore.Files.FileColumns.DATA + " NOT LIKE " + "'%.ppt'" + " AND "
                    + MediaStore.Files.FileColumns.DATA + " NOT LIKE " + "'%.pptx'" + " AND "
                    + MediaStore.Files.FileColumns.DATA + " NOT LIKE " + "'%.txt'" + " AND "
                    + MediaStore.Files.FileColumns.DATA + " NOT LIKE " + "'%.epub'" + " AND "
                    + MediaStore.Files.FileColumns.DATA + " NOT LIKE " + "'%.flv'" + " AND "
                    + MediaStore.Files.FileColumns.DATA + " NOT LIKE " + "'%.aac'" + " AND "
                    + MediaStore.Files.FileColumns.DATA + " NOT LIKE " + "'%.mp3'" + " AND "
                    + MediaStore.Files.FileColumns.DATA + " NOT LIKE " + "'%.wav'" + " AND "
                    + MediaStore.Files.FileColumns.DATA + " NOT LIKE " + "'%.m4a'" + " AND "
                    + MediaStore.Files.FileColumns.DATA + " NOT LIKE " + "'%.mid'" + " AND "
                    + MediaStore.Files.FileColumns.DATA + " NOT LIKE " + "'%.aiff'" + " AND "
                    + MediaStore.Files.FileColumns.DATA + " NOT LIKE " + "'%.mp4'" + " AND "
                    + MediaStore.Files.FileColumns.DATA + " NOT LIKE " + "'%.avi'" + " AND "
                    + MediaStore.Files.FileColumns.DATA + " NOT LIKE " + "'%.mkv'" + " AND "
                    + MediaStore.Files.FileColumns.DATA + " NOT LIKE " + "'%.mov'" + " AND "
                    + MediaStore.Files.FileColumns.DATA + " NOT LIKE " + "'%.ogg'" + " AND "
                    + MediaStore.Files.FileColumns.DATA + " NOT LIKE " + "'%.webm'" + " AND "
                    + MediaStore.Files.FileColumns.DATA + " NOT LIKE " + "'%.3gp'" + " AND "
                    + MediaStore.Files.FileColumns.DATA + " NOT LIKE " + "'%.mpeg'" + " AND "
                    + MediaStore.Files.FileColumns.DATA + " NOT LIKE " + "'%.qt'" + " AND "
                    + MediaStore.Files.FileColumns.DATA + " NOT LIKE " + "'%.flv'" + " AND "
                    + MediaStore.Files.FileColumns.DATA + " NOT LIKE " + "'%.png'" + " AND "
                    + MediaStore.Files.FileColumns.DATA + " NOT LIKE " + "'%.jpg'" + " AND "
                    + MediaStore.Files.FileColumns.DATA + " NOT LIKE " + "'%.jpeg'" + " AND "
                    + MediaStore.Files.FileColumns.DATA + " NOT LIKE " + "'%.gif'" + " AND "
                    + MediaStore.Files.FileColumns.DATA + " NOT LIKE " + "'%.tiff'" + " AND "
                    + MediaStore.Files.FileColumns.DATA + " NOT LIKE " + "'%.webp'" + " AND "
                    + MediaStore.Files.FileColumns.DATA + " NOT LIKE " + "'%/Android/data/%'" + " AND "
                    + MediaStore.Files.FileColumns.DATA + " NOT LIKE " + "'%.bmp'";
            // The LIMIT applies inside the query, before the isFile filter below, so folders and
            // missing files use up slots: with end = 10 and three folders among the top ten rows,
            // seven entries come back.
            String order = "_size " + " COLLATE NOCASE " + "DESC LIMIT " + end;
            cursor = context.getContentResolver().query(files, projection, selection, null, order);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                    File currentFile = new File(path);
                    // The Files table also holds rows for folders, which isFile rejects together
                    // with paths that no longer exist on disk.
                    if (currentFile.isFile()) {
                        Junk junk = new Junk();
                        junk.setName(currentFile.getName());
                        junk.setPath(path);
                        junk.setSize(currentFile.length());
                        junk.setType(7);

                        junkFiles.add(junk);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return junkFiles;
    }

    /**
     * Returns each nonempty file outside Android/data that still exists on disk, in the provider's
     * default order, with name and size read from the store.
     */
    public static List<Duplicate> getAllFiles(Context context) {
        List<Duplicate> duplicates = new ArrayList<>();
        Cursor cursor = null;
        try {
            Uri files = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL);
            String[] projection = {MediaStore.Files.FileColumns.TITLE, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE};
            // The size test runs in the provider, so zero-byte rows never reach the loop or the
            // isFile check.
            String selection = MediaStore.Files.FileColumns.DATA + " NOT LIKE " + "'%/Android/data/%'" + " AND " + MediaStore.Files.FileColumns.SIZE + " > 0";

            cursor = context.getContentResolver().query(files, projection, selection, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                    // The name is the store's title column, not the file name taken from the path
                    // as in the getLarge methods.
                    String name = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.TITLE));
                    // Size is the value recorded by the store, not the file's current length on
                    // disk as used by the getLarge methods.
                    long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE));
                    File currentFile = new File(path);
                    if (currentFile.isFile()) {
                        Duplicate duplicate = new Duplicate();
                        duplicate.setName(name);
                        duplicate.setPath(path);
                        duplicate.setSize(size);

                        duplicates.add(duplicate);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        // Empty when the query returns no rows or throws before the first row is added.
        return duplicates;
    }
}
