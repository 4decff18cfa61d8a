/*
 * Gives callers one route to duplicate-file queries, wiring the duplicate DAO from the shared app
 * database once in the constructor through DatabaseClient's instance for the given application.
 */
package tz.co.wadau.phonecleaner.repository;

import android.app.Application;

import java.util.List;

import tz.co.wadau.phonecleaner.dao.DuplicateDao;
import tz.co.wadau.phonecleaner.db.AppDatabase;
import tz.co.wadau.phonecleaner.db.DatabaseClient;
import tz.co.wadau.phonecleaner.model.Duplicate;

public class DublicateRepository {
    DuplicateDao dublicateDao;
    private AppDatabase appDatabase;


    public DublicateRepository(Application application) {
        appDatabase = DatabaseClient.getInstance(application).getAppDatabase();
        dublicateDao = appDatabase.dublicateDao();
    }

    /**
     * Passes the list straight to the DAO and returns its result unchanged, with no filtering of
     * its own.
     */
    public List<Duplicate> filterSameSizeFiles(List<Duplicate> duplicates) {
        return dublicateDao.filterSameSizeFiles(duplicates);
    }
}
