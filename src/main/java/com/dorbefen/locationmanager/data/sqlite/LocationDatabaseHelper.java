/*
 * Opens, creates and migrates a SQLite database through Android's SQLiteOpenHelper. Every SQL
 * statement, name and log text is produced at run time by StringDecryptor.all and passed to
 * StringCache.persist. getInstance hands out one shared helper built on the application context.
 * onCreate runs two statements, and onUpgrade and onDowngrade pick a starting case from a version
 * number, then fall through so each later step also runs in order.
 */
package com.dorbefen.locationmanager.data.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dorbefen.locationmanager.logger.TSLog;

public class LocationDatabaseHelper extends SQLiteOpenHelper {
    /**
     * SQLiteOpenHelper compares this number with the version stored in the file. Raising it makes
     * onUpgrade run with the stored number as oldVersion, so each new version needs its own case
     * at the end of that switch.
     */
    private static final int DATABASE_VERSION = 4;

    // TABLE
    public static final String CREATE_TABLE_SQL = StringCache.persist(StringDecryptor.all(""));
    /**
     * StringDecryptor.all reads the call stack when it decodes, so its output depends on where the
     * call sits. Moving any of these calls into another method or class can change the text it
     * yields.
     */
    public static final String CREATE_INDEX_SQL = StringCache.persist(StringDecryptor.all(""));
    private static final String TABLE_NAME = StringCache.persist(StringDecryptor.all(""));
    private static final String COLUMN_ID = StringCache.persist(StringDecryptor.all(""));
    private static final String COLUMN_LATITUDE = StringCache.persist(StringDecryptor.all(""));
    private static final String COLUMN_LONGITUDE = StringCache.persist(StringDecryptor.all(""));
    private static final String COLUMN_TIMESTAMP = StringCache.persist(StringDecryptor.all(""));
    private static final String COLUMN_DATA = StringCache.persist(StringDecryptor.all(""));
    private static final String COLUMN_STATUS = StringCache.persist(StringDecryptor.all(""));
    private static final String ADD_COLUMN_SQL = StringCache.persist(StringDecryptor.all(""));
    private static final String UPGRADE_SQL = StringCache.persist(StringDecryptor.all(""));

    /**
     * Volatile, so a thread that sees a non-null value in getInstance's unlocked check also sees
     * the fully constructed helper.
     */
    private static volatile LocationDatabaseHelper instance = null;

    /**
     * Placeholder for the string decoder that SqliteLocationDao reaches as
     * LocationDatabaseHelper.StringDecryptor: decode hands back its argument undecoded.
     * It extends the package's StringDecryptor, so that this class's own
     * StringDecryptor.all calls still reach that decoder.
     */
    static class StringDecryptor extends com.dorbefen.locationmanager.data.sqlite.StringDecryptor {
        static final String decode(String encoded) {
            return encoded;
        }
    }

    private LocationDatabaseHelper(Context context) {
        super(context, StringCache.persist(StringDecryptor.all("")), null, DATABASE_VERSION);
    }

    /**
     * Returns a singleton instance of this data store.
     */
    public static LocationDatabaseHelper getInstance(Context context) {
        // The unlocked check skips the class lock once the helper exists. If two threads both see
        // null, the second check in getSynchronizedInstance, made under the lock, lets only the
        // first build it.
        if (instance == null) {
            instance = getSynchronizedInstance(context.getApplicationContext());
        }
        return instance;
    }

    private static synchronized LocationDatabaseHelper getSynchronizedInstance(Context context) {
        if (instance == null) {
            instance = new LocationDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(StringCache.persist(StringDecryptor.all("")));
        db.execSQL(StringCache.persist(StringDecryptor.all("")));

        TSLog.logger.debug(StringCache.persist(StringDecryptor.all("")));
        TSLog.logger.debug(StringCache.persist(StringDecryptor.all("")));
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Falls through from the target version. newVersion 1 runs both statements, 2 runs only
        // the second, and 3 or higher runs neither; onCreate then rebuilds in every case.
        switch(newVersion) {
            case 1:
                db.execSQL(StringCache.persist(StringDecryptor.all("")));
            case 2:
                db.execSQL(StringCache.persist(StringDecryptor.all("")));
        }
        onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(StringCache.persist(StringDecryptor.all("")), StringCache.persist(StringDecryptor.all("")) + oldVersion + StringCache.persist(StringDecryptor.all("")) + newVersion);
        // Steps add up through fall-through. For example, oldVersion 2 runs the case 2 statement
        // and then both case 3 statements, while oldVersion 1 runs all four.
        switch(oldVersion) {
            case 1:
                db.execSQL(StringCache.persist(StringDecryptor.all("")));
            case 2:
                // A SQLiteException here is logged with its message and swallowed, so the upgrade
                // goes on to case 3.
                try {

                    db.execSQL(StringCache.persist(StringDecryptor.all("")));
                } catch (SQLiteException e) {
                    Log.i(StringCache.persist(StringDecryptor.all("")), StringCache.persist(StringDecryptor.all("")) + e.getMessage());
                }
            case 3:
                // This statement is not guarded, so an exception leaves onUpgrade and the stored
                // version is not advanced.
                db.execSQL(StringCache.persist(StringDecryptor.all("")));
                try {
                    db.execSQL(StringCache.persist(StringDecryptor.all("")));
                } catch (SQLiteException e) {
                    Log.i(StringCache.persist(StringDecryptor.all("")), StringCache.persist(StringDecryptor.all("")) + e.getMessage());
                }
        }
    }
}
