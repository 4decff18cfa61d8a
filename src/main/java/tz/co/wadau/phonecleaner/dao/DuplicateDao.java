package tz.co.wadau.phonecleaner.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import java.util.List;

import tz.co.wadau.phonecleaner.model.Duplicate;

@Dao
public abstract class DuplicateDao {

    /**
     * Replaces the stored files with the given ones and returns those whose size another of them
     * shares. Only such files can have identical content.
     */
    @Transaction
    public List<Duplicate> filterSameSizeFiles(List<Duplicate> duplicates) {
        deleteAll();
        insertAll(duplicates);
        return getSameSizeFiles();
    }

    @Query("DELETE FROM Duplicate")
    public abstract void deleteAll();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertAll(List<Duplicate> duplicates);

    @Query("SELECT * FROM Duplicate WHERE size IN "
            + "(SELECT size FROM Duplicate GROUP BY size HAVING COUNT(*) > 1) ORDER BY size")
    public abstract List<Duplicate> getSameSizeFiles();
}
