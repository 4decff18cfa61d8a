/*
 * Builds the phone_cleaner Room database once, on the first getInstance call, and returns the same
 * holder after that; synchronized stops two threads from each building one.
 */
package tz.co.wadau.phonecleaner.db;

import android.content.Context;

import androidx.room.Room;

/**
 * Holds the one AppDatabase of the app.
 */
public class DatabaseClient {
    private static DatabaseClient instance;
    private final AppDatabase appDatabase;

    private DatabaseClient(Context context) {
        appDatabase = Room.databaseBuilder(context, AppDatabase.class, "phone_cleaner").build();
    }

    public static synchronized DatabaseClient getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the database from holding on to the first caller's
            // activity.
            instance = new DatabaseClient(context.getApplicationContext());
        }
        return instance;
    }

    public AppDatabase getAppDatabase() {
        return appDatabase;
    }
}
