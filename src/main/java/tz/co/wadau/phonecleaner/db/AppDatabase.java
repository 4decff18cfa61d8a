/*
 * Room database with Duplicate as its only entity, at schema version 1 without an exported schema;
 * dublicateDao gives its queries.
 */
package tz.co.wadau.phonecleaner.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import tz.co.wadau.phonecleaner.dao.DuplicateDao;
import tz.co.wadau.phonecleaner.model.Duplicate;

@Database(entities = {Duplicate.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    public abstract DuplicateDao dublicateDao();
}
