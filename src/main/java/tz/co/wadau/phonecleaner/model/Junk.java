/*
 * Mutable record for one cleanable entry, filled through setters; until set, object fields are
 * null while size and type are 0, which is none of the listed codes.
 */
package tz.co.wadau.phonecleaner.model;

import android.graphics.drawable.Drawable;

/**
 * One cleanable entry. Type codes: 1 memory, 2 gallery thumbnails, 3 app cache, 4 APK file, 5 large
 * images, 6 large videos, 7 other large files.
 */
public class Junk {
    /**
     * No equals or hashCode is defined, so lists and sets compare entries by identity.
     */
    private String name;
    private String packageName;
    private String path;
    /**
     * In bytes, as LargeFilesAdapter passes it to formatShortFileSize.
     */
    private long size;
    private int type;
    private Drawable drawable;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }
}
