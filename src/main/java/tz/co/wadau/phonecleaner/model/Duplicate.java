package tz.co.wadau.phonecleaner.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * An indexed file that may have copies. Stored by DuplicateDao to compare sizes.
 */
@Entity
public class Duplicate {
    @PrimaryKey
    @NonNull
    private String path = "";
    private String name;
    private long size;
    /** The folder shown under the name. */
    private String parent;

    @NonNull
    public String getPath() {
        return path;
    }

    public void setPath(@NonNull String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }
}
