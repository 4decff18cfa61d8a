/*
 * Maps a path to a drawable by its extension, lower-cased in the root locale: images, videos,
 * audios and documents are tested in that order, then apk, and anything else, including no
 * extension, gets ic_file_other. For example /sdcard/Clip.MP4 yields mp4 and the video icon.
 */
package tz.co.wadau.phonecleaner.utils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;

import tz.co.wadau.phonecleaner.R;

/**
 * Picks a file's icon from its extension, with the same extensions MediaStoreFiles sorts by.
 */
public class Icons {
    private static final List<String> IMAGES =
            Arrays.asList("png", "jpg", "jpeg", "gif", "tiff", "webp", "bmp");
    private static final List<String> VIDEOS =
            Arrays.asList("mp4", "avi", "mkv", "mov", "webm", "3gp", "mpeg", "qt", "flv");
    private static final List<String> AUDIOS =
            Arrays.asList("mp3", "aac", "wav", "m4a", "mid", "aiff", "ogg");
    private static final List<String> DOCUMENTS =
            Arrays.asList("doc", "docx", "pdf", "xls", "xlsx", "ppt", "pptx", "txt", "epub");

    private static String getExtension(String path) {
        // FilenameUtils gives an empty string for a name with no dot, which matches no list;
        // Locale.ROOT keeps the lowering the same under every default locale, so JPG always
        // becomes jpg.
        return FilenameUtils.getExtension(path).toLowerCase(Locale.ROOT);
    }

    public static boolean isImage(String path) {
        return IMAGES.contains(getExtension(path));
    }

    public static int getIconDrawableId(String path) {
        String extension = getExtension(path);
        if (IMAGES.contains(extension)) {
            return R.drawable.ic_action_empty_image;
        } else if (VIDEOS.contains(extension)) {
            return R.drawable.ic_file_video;
        } else if (AUDIOS.contains(extension)) {
            return R.drawable.ic_file_audio;
        } else if (DOCUMENTS.contains(extension)) {
            return R.drawable.ic_file_document;
        } else if (extension.equals("apk")) {
            return R.drawable.ic_file_apk;
        }
        return R.drawable.ic_file_other;
    }
}
