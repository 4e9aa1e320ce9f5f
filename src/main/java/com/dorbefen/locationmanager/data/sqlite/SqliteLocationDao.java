/*
 * Stores, reads, locks and deletes location records in one SQLite table, implementing LocationDAO
 * on top of a writable database obtained from LocationDatabaseHelper. Every method except close
 * first calls openDatabase, which reopens the handle lazily, and then runs its SQL inside
 * synchronized (db), so calls that share that SQLiteDatabase object run one at a time. Writes go
 * through the two persist overloads, which turn a TSLocation or a JSONObject into ContentValues
 * and then call trimRecords when the configured maximum is zero or more. The first and
 * allWithLocking readers set one column to 1 on the rows they return, which the code's comments
 * call locking, and the unlock overloads write 0 to a column. Table names, column names, where
 * clauses and log text all come from StringDecryptor.decrypt calls made at run time.
 */
package com.dorbefen.locationmanager.data.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dorbefen.locationmanager.adapter.TSConfig;
import com.dorbefen.locationmanager.data.LocationDAO;
import com.dorbefen.locationmanager.data.LocationModel;
import com.dorbefen.locationmanager.location.TSLocation;
import com.dorbefen.locationmanager.logger.TSLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides an interface to accessing the SqliteDatabase with SQL commands.
 */
public class SqliteLocationDao implements LocationDAO {

    /**
     * Used to reach LocationDatabaseHelper and TSConfig, and held for the life of this DAO.
     */
    private Context context;

    // Writable database, opened lazily.
    private SQLiteDatabase database;

    private static final String tableName = StringDecryptor.decrypt(
            LocationDatabaseHelper.StringDecryptor.decode("")
    );

    public SqliteLocationDao(Context context) {
        this.context = context;
        // Opens the database right away, so a failure to open is logged at construction. If
        // opening fails, the field stays null and each later call retries through openDatabase.
        this.openDatabase();
    }

    /**
     * Maps a TSLocation to four column values: the JSON rendered with the app's TSConfig, the
     * UUID, the timestamp, and a fourth column set to 0. An IOException or JSONException from
     * rendering propagates to persist(TSLocation), which catches it and returns false.
     */
    private ContentValues locationToValues(TSLocation tsLocation) throws IOException, JSONException {
        ContentValues values = new ContentValues();

        values.put(
            StringDecryptor.decrypt(
                LocationDatabaseHelper.StringDecryptor.decode("")),
                tsLocation.renderJson(TSConfig.getInstance(context)
            ).toString()
        );
        values.put(
            StringDecryptor.decrypt(
                LocationDatabaseHelper.StringDecryptor.decode("")
            ),
            tsLocation.getUUID()
        );
        values.put(
            StringDecryptor.decrypt(
                LocationDatabaseHelper.StringDecryptor.decode("")
            ),
            tsLocation.getTimestamp()
        );
        values.put(
            StringDecryptor.decrypt(
                LocationDatabaseHelper.StringDecryptor.decode("")
            ),
            0
        );

        return values;
    }

    /**
     * Maps an already-built JSON object to three column values: its full text, one string field
     * read back out of it, and 0. If getString throws because that field is missing, the error is
     * logged and the partly filled values are returned anyway, so the insert in
     * persist(JSONObject) still runs.
     */
    private ContentValues jsonToValues(JSONObject tsLocation) {
        ContentValues values = new ContentValues();

        try {
            values.put(StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode("")), tsLocation.toString());
            values.put(StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode("")), tsLocation.getString(StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode(""))));
            values.put(StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode("")), 0);
        } catch (JSONException e) {
            TSLog.logger.error(TSLog.error(e.getMessage()), e);
        }

        return values;
    }

    /**
     * Returns the cached handle while it is open, otherwise asks LocationDatabaseHelper for a
     * writable one. On SQLiteCantOpenDatabaseException the error is logged and the field keeps its
     * previous value, which is null if no open has ever succeeded. Every caller checks for null
     * before use.
     */
    private SQLiteDatabase openDatabase() {
        // A handle closed through close() fails isOpen, so the next call opens a new one instead
        // of using the closed one.
        if (database == null || !database.isOpen()) {
            try {
                database = LocationDatabaseHelper.getInstance(context).getWritableDatabase();
                TSLog.logger.debug(TSLog.ok(
                    StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode(""))
                ));
            } catch (SQLiteCantOpenDatabaseException e) {
                TSLog.logger.error(TSLog.error(
                    StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode(""))),
                        e
                );
                e.printStackTrace();
            }
        }
        return database;
    }

    /**
     * Builds a LocationModel from the cursor's current row, looking up four columns by name: one
     * integer and three strings. It also passes this DAO to the model. It reads whatever row the
     * cursor is positioned on, so callers must move the cursor first.
     */
    private LocationModel cursorToModel(Cursor cursor) {
        return new LocationModel(
            this,
            cursor.getInt(cursor.getColumnIndex(StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode("")))),
            cursor.getString(cursor.getColumnIndex(StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode("")))),
            cursor.getString(cursor.getColumnIndex(StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode("")))),
            cursor.getString(cursor.getColumnIndex(StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode(""))))
        );
    }

    /**
     * Deletes records beyond the maximum number of records to keep.
     *
     * @param maxRecords The maximum number of records to keep
     */
    public void trimRecords(int maxRecords) {
        // Called by both persist overloads after a successful insert when the configured maximum
        // is zero or more. Does nothing if the database could not be opened.
        SQLiteDatabase db = openDatabase();

            if (db != null) {
            synchronized (db) {
                db.beginTransaction();

                TSLog.logger.debug(TSLog.info(
                    StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode("")) +
                    maxRecords
                ));

                // maxRecords is an int, so it is concatenated as digits: trimRecords(500) places
                // the text 500 between the two fragments. No selection arguments are passed, so
                // the clause must be complete on its own.
                String whereClause = StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode(""))
                                    + maxRecords
                                    + StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode(""));

                db.delete(
                    StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode("")),
                    whereClause,
                    null
                );

                // Calling setTransactionSuccessful before endTransaction commits the delete.
                // Ending without it would roll the delete back.
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }
    }

    /**
     * Fetches all records in database.
     *
     * @return List of LocationModel instances
     */
    @Override
    public List<LocationModel> all() {
        // Returns an empty list, not null, when the database cannot be opened or the table has no
        // rows.
        List<LocationModel> records = new ArrayList<>();

        SQLiteDatabase db = openDatabase();

        if (db != null) {
            Cursor cursor = null;
            synchronized (db) {
                try {
                    // Queries every column of every row with no filter and no limit. Rows are
                    // ordered by one column, with the direction string from
                    // TSConfig.getLocationsOrderDirection appended straight after it. Unlike
                    // allWithLocking and first, this method changes no rows.
                    cursor = db.query(
                        false,
                        StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode("")),
                        null,
                        null,
                        null,
                        null,
                        null,
                            StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode(""))
                            + TSConfig.getInstance(context).getLocationsOrderDirection(),
                        null
                    );

                    while (cursor.moveToNext()) {
                        records.add(cursorToModel(cursor));
                    }
                } finally {
                    // The finally block closes the cursor even if building a model throws, and it
                    // runs while the db monitor is still held.
                    if (cursor != null) cursor.close();
                }
            }
        }

        return records;
    }

    /**
     * Retrieves records, up to the given limit, and locks them.
     *
     * @return List of LocationModel instances
     */
    @Override
    public List<LocationModel> allWithLocking(Integer limit) {
        // Reads the rows matched by a run-time selection, converts each one to a LocationModel,
        // and then sets one column to 1 on exactly those rows. Both steps run while holding the db
        // monitor, so no other method of this class that uses the same handle runs in between.
        Cursor cursor = null;

        List<LocationModel> records = new ArrayList<>();
        SQLiteDatabase db = openDatabase();

        if (db != null) {
            String _limit;
            // A positive limit becomes the LIMIT text, so 25 becomes "25". Zero or a negative
            // value becomes null, which SQLiteDatabase.query treats as no limit, so every matching
            // row is returned and locked.
            if (limit > 0) {
                _limit = limit.toString();
            } else {
                _limit = null;
            }

            synchronized (db) {
                try {
                    cursor = db.query(
                            false,
                            StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode("")),
                            null,
                            StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode("")),
                            null,
                            null,
                            null,
                            StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode(""))
                            + TSConfig.getInstance(context).getLocationsOrderDirection(),
                            _limit
                    );

                    List<Integer> ids = new ArrayList<>();
                    // Rows are added in the order the query returns them, so the list follows the
                    // configured order direction.
                    while (cursor.moveToNext()) {
                        // Takes the integer in the cursor's first column. These ids are joined
                        // with TextUtils.join into the update's where clause, so the update
                        // touches only the rows returned here.
                        ids.add(cursor.getInt(0));

                        records.add(cursorToModel(cursor));
                    }

                    // Lock the records
                    ContentValues values = new ContentValues();
                    values.put(
                            StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode("")),
                            1
                    );

                    String whereClause = StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode(""))
                            + TextUtils.join(
                                    StringDecryptor.decrypt(
                                            LocationDatabaseHelper.StringDecryptor.decode("")
                                    ),
                                    ids
                            ) +
                            StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode(""));

                    // affectedRows is only logged. The returned list is the same whether or not
                    // the update changed every row.
                    int affectedRows = db.update(
                            StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode("")),
                            values,
                            whereClause,
                            null
                    );

                    TSLog.logger.debug(TSLog.ok(
                        StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode("")) +
                        affectedRows + StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode(""))
                    ));
                } finally {
                    if (cursor != null) cursor.close();
                }
            }
        }

        return records;
    }

    /**
     * Deletes all records from SQLite database.
     *
     * @return True if successful
     */
    @Override
    public boolean clear() {
        SQLiteDatabase db = openDatabase();
        // Returns false only when no database handle could be obtained.
        if (db == null) return false;

        synchronized (db) {
            db.beginTransaction();
            // A null where clause deletes every row. The number of rows deleted is not checked, so
            // an already empty table still gives true.
            db.delete(
                StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode("")),
                null,
                null
            );
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return true;
    }


    /**
     * Closes the cached handle without going through openDatabase, so it never opens a database
     * just to close it. The field is not cleared, and openDatabase sees that the handle is no
     * longer open and reopens it on the next call.
     */
    @Override
    public void close() {
        SQLiteDatabase db = this.database;
        if (db != null && db.isOpen()) {
            TSLog.logger.info(TSLog.ok(
                StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode("")))
            );
            db.close();
        }
    }

    @Override
    public int count() {
        Cursor cursor = null;

        SQLiteDatabase db = openDatabase();
        // Returns -1 as a sentinel when the database cannot be opened. Otherwise it returns an
        // integer read from a run-time SQL query.
        if (db == null) return -1;

        String sql = StringDecryptor.decrypt(
                LocationDatabaseHelper.StringDecryptor.decode("")
        );

        synchronized (db) {
            try {
                cursor = db.rawQuery(sql, null);
                // moveToFirst positions the cursor on the first result row, and getInt(0) reads
                // that row's first column. The return inside the try still runs the finally, so
                // the cursor is closed.
                cursor.moveToFirst();
                return cursor.getInt(0);
            } finally {
                if (cursor != null) cursor.close();
            }
        }
    }

       /**
     * Deletes the record by its primary key in SQLite database.
     *
     * @param record The record to delete
     * @return True if exactly one record was deleted
     */
    @Override
    public boolean destroy(LocationModel record) {
        // status stays false when the database is unavailable.
        boolean status = false;

        SQLiteDatabase db = openDatabase();

        if (db != null) {
            synchronized (db) {
                db.beginTransaction();

                // The record's id is passed as the only selection argument, so the where clause
                // carries one placeholder and the id is bound rather than concatenated. This
                // method does not set the model's destroyed flag, unlike destroyAll.
                int affectedRows = db.delete(
                        StringDecryptor.decrypt(
                            LocationDatabaseHelper.StringDecryptor.decode("")
                        ),
                        StringDecryptor.decrypt(
                                LocationDatabaseHelper.StringDecryptor.decode("")
                        ),
                        new String[]{
                                    record.id.toString() }
                );

                if (affectedRows == 1) {
                    TSLog.logger.debug(TSLog.ok(
                        StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode("")) +
                            record.getUUID()
                        ));
                    } else {
                        TSLog.logger.error(TSLog.error(
                            StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode("")) +
                            record.getUUID()
                        ));
                    }

                    // The transaction is committed even when the count is not 1, for example 0
                    // when the row was already gone. Only the return value and the log reflect
                    // that case.
                    db.setTransactionSuccessful();
                    db.endTransaction();

                    status = affectedRows == 1;
                }
            }
            return status;
    }

    /**
     * Deletes all the given records in one statement and one transaction. The ids are collected
     * outside the lock and joined into the where clause as literal integers.
     */
    @Override
    public void destroyAll(List<LocationModel> locations) {
        SQLiteDatabase db = openDatabase();

        if (db != null) {
            List<Integer> ids = new ArrayList<>();
            for(LocationModel record : locations) {
                ids.add(record.id);
            }

            synchronized (db) {
                db.beginTransaction();

                int affectedRows = db.delete(
                        StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode("")),
                        StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode("")) +
                        TextUtils.join(
                            StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode("")), ids) +
                            StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode("")),
                        null
                );

                // Each model is flagged destroyed only when the count matches exactly. For
                // example, with three records of which two rows were deleted, the error is logged,
                // no model is flagged, and the two deletions are still committed.
                if (affectedRows == locations.size()) {
                    TSLog.logger.debug(TSLog.ok(
                        StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode("")) +
                            affectedRows +
                            StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode(""))
                    ));
                    for (LocationModel location : locations) {
                        location.destroyed = true;
                    }
                } else {
                    TSLog.logger.error(TSLog.error(
                        StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode("")) +
                        affectedRows +
                        StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode(""))
                    ));
                }

                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }
    }

    /**
     * Returns the first row of a run-time selection in the configured order, limited by a run-time
     * limit string, and sets one column to 1 on that row. Returns null when no row matches or the
     * database is unavailable.
     */
    @Override
    @Nullable
    public LocationModel first() {
        LocationModel record             = null;
        Cursor cursor                    = null;

        SQLiteDatabase db = openDatabase();

        if (db != null) {
            synchronized (db) {
                try {
                    cursor = db.query(
                            false,
                            StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode("")),
                            null,
                            StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode("")),
                            null,
                            null,
                            null,
                            StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode("")) +
                            TSConfig.getInstance(context).getLocationsOrderDirection(),
                            StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode(""))
                    );

                    // moveToFirst returns false on an empty result, which leaves record null and
                    // skips the update.
                    if (cursor.moveToFirst()) {

                        record = this.cursorToModel(cursor);

                        // Lock the record
                        ContentValues values = new ContentValues();
                        values.put(
                            StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode("")),
                            1
                        );

                        // The record's id is appended to the where-clause fragment as text, so for
                        // id 42 the clause ends in 42.
                        String whereClause = StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode(""));
                        whereClause += record.id;

                        // The returned model was built before this update, so it does not reflect
                        // the value written here.
                        int affectedRows = db.update(
                            StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode("")),
                            values,
                            whereClause,
                            null
                        );

                        TSLog.logger.debug(TSLog.ok(
                            StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode("")) +
                                affectedRows +
                                StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode(""))
                        ));
                    }
                } finally {
                    if (cursor != null) cursor.close();
                }
            }
        }

        return record;
    }

    /**
     * Stores the content values in SQLite database
     *
     * @param tsLocationJson The location as JSON
     * @return The record's UUID, or null on failure
     */
    @Override
    public String persist(final JSONObject tsLocationJson) {
        SQLiteDatabase db = openDatabase();
        // Returns null and stores nothing when the database is unavailable.
        if (db == null) return null;

        // The fresh random UUID is used only when the JSON lacks the checked key. In that case it
        // is written into the caller's own JSONObject, so the caller sees the key added. Otherwise
        // the existing value is read back and returned, and if getString throws, the method
        // returns null.
        String uuid = String.valueOf(UUID.randomUUID());
        if (!tsLocationJson.has(StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode("")))) {
            try {
                tsLocationJson.put(
                    StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode("")),
                    uuid
                );
            } catch (JSONException e) {
                TSLog.logger.error(TSLog.error(
                    StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode(""))
                ));
                return null;
            }

        } else {
            try {
                uuid = tsLocationJson.getString(
                    StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode(""))
                );
            } catch (JSONException e) {
                TSLog.logger.error(TSLog.error(
                    StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode(""))
                ));
                return null;
            }
        }

        // jsonToValues runs outside the db lock because it only reads the JSON object.
        ContentValues values = jsonToValues(tsLocationJson);

        long rowId = -1;

        synchronized (db) {
            db.beginTransaction();
            // SQLiteDatabase.insert returns -1 on failure instead of throwing. That is why rowId
            // starts at -1 and is tested against -1 below.
            rowId = db.insert(
                StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode("")),
                null,
                values
            );
            db.setTransactionSuccessful();
            db.endTransaction();
        }

        if (rowId > -1) {
            TSLog.logger.info(TSLog.ok(
                StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode("")) + uuid)
            );
            // A maximum below zero disables trimming, so -1 keeps every row. A maximum of 0 or
            // more calls trimRecords, which takes the db monitor again on its own.
            int maxRecords = TSConfig.getInstance(context).getMaxRecordsToPersist();
            if (maxRecords >= 0) {
                this.trimRecords(maxRecords);
            }
            return uuid;
        } else {
            TSLog.logger.error(TSLog.error(
                StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode("")) + rowId)
            );
            return null;
        }
    }

    /**
     * Stores a TSLocation into the SQLite Database
     *
     * @param tsLocation The location to store
     * @return True if the record was inserted
     */
    @Override
    public boolean persist(TSLocation tsLocation) {
        // Returns false when the database is unavailable, when the insert fails, or when any
        // exception is thrown, including the IOException or JSONException from locationToValues.
        SQLiteDatabase db = openDatabase();
        if (db == null) return false;

        long rowId = -1;

        try {
            // Values are built before the lock is taken, so a rendering failure jumps to the catch
            // without ever opening a transaction.
            ContentValues values = locationToValues(tsLocation);

            synchronized (db) {
                db.beginTransaction();
                rowId = db.insert(
                    StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode("")),
                    null,
                    values
                );
                TSLog.logger.info(TSLog.ok(
                    StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode("")) +
                    tsLocation.getUUID())
                );

                db.setTransactionSuccessful();
                db.endTransaction();
            }

            // Uses the same trimming rule as persist(JSONObject): a maximum below zero skips
            // trimRecords.
            if (rowId > -1) {
                int maxRecords = TSConfig.getInstance(context).getMaxRecordsToPersist();
                if (maxRecords >= 0) {
                    this.trimRecords(maxRecords);
                }
            } else {
                TSLog.logger.error(TSLog.error(
                    StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode("")) + rowId));
                return false;
            }

        } catch (Exception e) {
            TSLog.logger.error(TSLog.error(
                StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode("")) +
                e.getMessage()
            ));
            e.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    public void prune(int maxDays) {
        SQLiteDatabase db = openDatabase();

        if (db != null) {
            synchronized (db) {
                // Deletes, in one transaction, the rows matched by a where clause with maxDays
                // concatenated as digits between two run-time fragments, so prune(7) places 7 in
                // the SQL. The number of deleted rows is neither checked nor returned.
                db.beginTransaction();

                TSLog.logger.debug(TSLog.info(
                    StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode("")) +
                    maxDays +
                    StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode(""))
                ));
                String whereClause = StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode(""))
                                    + maxDays
                                    + StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode(""));

                db.delete(
                    StringDecryptor.decrypt(
                        LocationDatabaseHelper.StringDecryptor.decode("")
                    ),
                    whereClause,
                    null
                );

                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }
    }

    /**
     * Unlock ALL records in database.
     */
    @Override
    public boolean unlock() {
        // Writes 0 to one column of every row. Returns true only if at least one row was updated,
        // so an empty table gives false.
        boolean status = false;
        SQLiteDatabase db = openDatabase();

        if (db != null) {
            synchronized (db) {
                db.beginTransaction();

                ContentValues values = new ContentValues();
                values.put(
                    StringDecryptor.decrypt(
                        LocationDatabaseHelper.StringDecryptor.decode("")
                    ),
                    0
                );

                int affectedRows = db.update(
                    StringDecryptor.decrypt(
                        LocationDatabaseHelper.StringDecryptor.decode("")
                    ),
                    values,
                    null, // <-- update ALL records in database.
                    null);

                db.setTransactionSuccessful();
                db.endTransaction();

                status = affectedRows > 0;
            }
        }
        return status;
    }

    @Override
    public boolean unlock(LocationModel record) {
        // Binds the record's id as the single selection argument. Returns true only when exactly
        // one row changed.
        boolean status = false;
        SQLiteDatabase db = openDatabase();

        if (db != null) {
            synchronized (db) {
                db.beginTransaction();

                ContentValues values = new ContentValues();
                values.put(
                        StringDecryptor.decrypt(
                            LocationDatabaseHelper.StringDecryptor.decode("")
                        ),
                        0
                );

                int affectedRows = db.update(
                        StringDecryptor.decrypt(
                            LocationDatabaseHelper.StringDecryptor.decode("")
                        ),
                        values,
                        StringDecryptor.decrypt(
                            LocationDatabaseHelper.StringDecryptor.decode("")
                        ),
                        new String[]{
                                record.id.toString() }
                );

                db.setTransactionSuccessful();
                db.endTransaction();

                TSLog.logger.debug(TSLog.ok(
                    StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode("")) +
                    record.getUUID()));

                status = affectedRows == 1;
            }
        }
        return status;
    }

    @Override
    public boolean unlock(List<LocationModel> locations) {
        // Builds the id list and the values outside the lock, then updates every matching row in
        // one statement, with the ids joined into the where clause as literal integers.
        boolean status = false;
        SQLiteDatabase db = openDatabase();

        if (db != null) {
            List<Integer> ids = new ArrayList<>();
            for(LocationModel record : locations) {
                ids.add(record.id);
            }

            ContentValues values = new ContentValues();
            values.put(StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode("")), 0);

            synchronized (db) {
                db.beginTransaction();

                int affectedRows = db.update(
                        StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode("")),
                        values,
                        StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode("")) +
                        TextUtils.join(
                            StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode("")),
                            ids
                    )
                    + StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode("")),
                        null
                );

                // True only if the count equals the list size. For example, with four models of
                // which only three rows still exist, status is false and the error branch logs 3,
                // yet the update of those three rows is still committed.
                status = affectedRows == locations.size();

                if (status) {
                    TSLog.logger.debug(TSLog.ok(
                        StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode("")) +
                        affectedRows +
                        StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode(""))
                    ));
                } else {
                    TSLog.logger.error(TSLog.error(
                        StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode("")) +
                        affectedRows +
                        StringDecryptor.decrypt(LocationDatabaseHelper.StringDecryptor.decode(""))
                    ));
                }

                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }
        return status;
    }
}
