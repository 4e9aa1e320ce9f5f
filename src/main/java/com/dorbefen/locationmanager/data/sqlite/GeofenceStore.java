/*
 * Keeps geofences in a SQLite table and answers lookups by identifier, full listing, count and
 * nearness to a point. One shared instance per process holds a lazily opened writable database,
 * and every public method locks on that database object while it works. Writes replace any row
 * with the same identifier by deleting it first, then inserting. Each write clears the shared
 * errors list and then adds SQLite failure messages to it, and callers read that list through
 * getErrors after the call. Rows are turned into TSGeofence objects by cursorToGeofence, and
 * objects into rows by geofenceToValues.
 */
package com.dorbefen.locationmanager.data.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dorbefen.locationmanager.geofence.TSGeofence;
import com.dorbefen.locationmanager.logger.TSLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GeofenceStore {
    /**
     * Mean earth radius in kilometres; getGeofencesNear divides a distance in kilometres by it to
     * get an angle in radians.
     */
    private static long earthRadius = 6371; // in km

    /**
     * Degrees to radians, e.g. 90 gives PI/2 and 180 gives PI.
     */
    private static double toRadians(double deg) {
        return Math.PI * deg / 180.0;
    }

    /**
     * Singleton
     */
    private static volatile GeofenceStore instance = null;
    /**
     * The first check runs without a lock so later calls are cheap; the volatile field makes a
     * fully built instance visible to other threads.
     */
    public static GeofenceStore getInstance(Context context) {
        if (instance == null) {
            instance = createInstance(context);
        }
        return instance;
    }

    /**
     * Checks again under the class lock so that two threads racing past the first check still
     * build only one store.
     */
    private static synchronized GeofenceStore createInstance(Context context) {
        if (instance == null) {
            // The application context is kept instead of the caller's, so the singleton does not
            // hold on to a short-lived context.
            instance = new GeofenceStore(context.getApplicationContext());
        }
        return instance;
    }

    private Context context;
    private SQLiteDatabase database;
    /**
     * Shared by all write methods and handed out as the same list by getErrors, so each new write
     * call empties what an earlier caller may still be reading.
     */
    private List<String> errors = new ArrayList<String>();

    private GeofenceStore(Context context) {
        this.context = context;
        // Opens the database eagerly; later calls reopen it through getDatabase if it was closed.
        this.getDatabase();
    }

    public int insertAll(List<TSGeofence> geofences) {
        clearErrors();
        int count = 0;
        SQLiteDatabase db = getDatabase();
        // The whole batch runs in one transaction under the database lock, so other store methods
        // cannot interleave with it.
        synchronized (db) {
            db.beginTransaction();
            for (TSGeofence geofence : geofences) {
                try {
                    ContentValues values = geofenceToValues(geofence);
                    String identifier = geofence.getIdentifier();
                    // removeGeofence clears the errors list, so errors from earlier geofences in
                    // this batch are saved and put back in front of any error the removal adds.
                    if (hasGeofence(identifier)) {
                        List<String> earlierErrors = new ArrayList<String>(errors);
                        removeGeofence(identifier);
                        errors.addAll(0, earlierErrors);
                    }
                    long result = db.insertOrThrow(c$c.persist(b$b.all("")), null, values);
                    // Only inserts that return a positive row id are counted, so the result can be
                    // lower than the list size.
                    if (result > 0) {
                        TSLog.logger.info(TSLog.ok(identifier));
                        count++;
                    }
                } catch (SQLiteException e) {
                    errors.add(e.getMessage());
                    TSLog.logger.error(TSLog.error(e.getMessage()), e);
                }
            }
            // The transaction is marked successful even if some inserts failed, so the rows that
            // did insert are kept.
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return count;
    }

    /**
     * Returns the live list, not a copy; it holds the messages of the most recent write call only.
     */
    public List<String> getErrors() {
        return errors;
    }

    /**
     * Query a list of geofences near the passed-in current location.
     *
     * @param radius    of search (meters)
     * @param lat of current location
     * @param lng    of current location
     * @param limit maximum number of geofences returned
     */
    public List<TSGeofence> getGeofencesNear(double radius, double lat, double lng, int limit) {
        List<TSGeofence> geofences = new ArrayList<TSGeofence>();
        Cursor cursor = null;
        SQLiteDatabase db = getDatabase();

        // The sine and cosine of the search point match the per-row values that geofenceToValues
        // stores for each geofence.
        Double sinLat = Math.sin(toRadians(lat));
        Double cosLat = Math.cos(toRadians(lat));
        Double sinLng = Math.sin(toRadians(lng));
        Double cosLng = Math.cos(toRadians(lng));
        // Radius goes from metres to kilometres, then to an angle in radians; e.g. 1000 m gives
        // 1/6371, about 0.000157 rad, whose cosine is about 0.9999999877.
        Double cosRange = Math.cos((radius / 1000) / earthRadius);

        // The numbers are joined into the SQL text as decimal strings, and limit caps the row
        // count.
        String query =
            c$c.persist(b$b.all("")) +
            sinLat +
            c$c.persist(b$b.all("")) +
            cosLat +
            c$c.persist(b$b.all("")) +
            cosLng +
            c$c.persist(b$b.all("")) +
            sinLng +
            c$c.persist(b$b.all("")) +
            c$c.persist(b$b.all("")) +
            c$c.persist(b$b.all("")) +
            cosRange +
            c$c.persist(b$b.all("")) +
            limit;

        synchronized (db) {
            try {
                cursor = db.rawQuery(query, null);
                while (cursor.moveToNext()) {
                    // A row that the builder rejects is logged and skipped, so the result can hold
                    // fewer geofences than the query matched.
                    try {
                        TSGeofence geofence = cursorToGeofence(cursor);
                        geofences.add(geofence);
                    } catch (TSGeofence.Exception e) {
                        TSLog.logger.error(TSLog.error(e.getMessage()));
                        e.printStackTrace();
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return geofences;
    }

    public boolean insertGeofence(TSGeofence geofence) {
        clearErrors();
        boolean result = false;
        long rowId = 0;
        SQLiteDatabase db = getDatabase();

        synchronized (db) {
            try {
                ContentValues values = geofenceToValues(geofence);
                // The identifier is read back from the values just built, not from the geofence.
                String identifier = values.get(c$c.persist(b$b.all(""))).toString();
                if (hasGeofence(identifier)) {
                    // Deleting first makes the insert a replace; removeGeofence clears the errors
                    // list, so only errors from this call remain.
                    removeGeofence(identifier);
                }
                rowId = db.insertOrThrow(c$c.persist(b$b.all("")), null, values);

                TSLog.logger.info(TSLog.ok(c$c.persist(b$b.all("")) + identifier));
            } catch (SQLiteException e) {
                errors.add(e.getMessage());
                TSLog.logger.error(TSLog.error(e.getMessage()), e);
            }
            // rowId stays 0 when the insert threw, so the result is false in that case.
            result = (rowId > 0);
        }

        return result;
    }

    public boolean removeGeofence(String identifier) {
        clearErrors();
        SQLiteDatabase db = getDatabase();
        int rowsAffected = 0;
        synchronized (db) {
            // Returns true only when exactly one row matched; zero or several matches are recorded
            // as errors and logged.
            rowsAffected = db.delete(c$c.persist(b$b.all("")), c$c.persist(b$b.all("")), new String[]{identifier});
            if (rowsAffected == 1) {
                TSLog.logger.info(TSLog.ok(identifier));
            } else if (rowsAffected == 0) {
                errors.add(c$c.persist(b$b.all("")) + identifier + c$c.persist(b$b.all("")));
                TSLog.logger.warn(TSLog.warn(c$c.persist(b$b.all("")) + identifier));
            } else {
                errors.add(c$c.persist(b$b.all("")) + identifier + c$c.persist(b$b.all("")));
                TSLog.logger.error(TSLog.error(c$c.persist(b$b.all("")) + identifier));
            }
        }

        return (rowsAffected == 1);
    }

    public int count() {
        Cursor cursor = null;
        int count = 0;
        SQLiteDatabase db = getDatabase();
        String sql = c$c.persist(b$b.all(""));
        synchronized (db) {
            try {
                cursor = db.rawQuery(sql, null);
                cursor.moveToFirst();
                // Reads the first column of the first row of the query result as the count.
                count = cursor.getInt(0);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return count;
    }

    public TSGeofence getGeofence(String identifier) {
        TSGeofence geofence = null;
        Cursor cursor = null;
        SQLiteDatabase db = getDatabase();
        synchronized (db) {
            try {
                // Columns null selects every column, and the last argument is the row limit.
                cursor = db.query(
                        c$c.persist(b$b.all("")),
                        null,
                        c$c.persist(b$b.all("")),
                        new String[] { identifier },
                        null, null, null,
                        c$c.persist(b$b.all(""))
                );

                // Returns null both when no row matches and when the row cannot be built.
                if (cursor.moveToFirst()) {
                    try {
                        geofence = cursorToGeofence(cursor);
                    } catch (TSGeofence.Exception e) {
                        TSLog.logger.error(TSLog.error(e.getMessage()));
                        e.printStackTrace();
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return geofence;
    }

    public boolean removeAll() {
        clearErrors();
        SQLiteDatabase db = getDatabase();
        int rowsAffected;
        synchronized (db) {
            // A null where clause deletes every row, and delete reports how many were removed.
            rowsAffected = db.delete(c$c.persist(b$b.all("")), null, null);
            if (rowsAffected >= 0) {
                TSLog.logger.info(c$c.persist(b$b.all("")));
            } else {
                errors.add(c$c.persist(b$b.all("")));
                TSLog.logger.error(TSLog.error(c$c.persist(b$b.all(""))));
            }
        }
        return rowsAffected >= 0;
    }

    public List<TSGeofence> getAllGeofences() {
        clearErrors();
        List<TSGeofence> geofences = new ArrayList<TSGeofence>();
        SQLiteDatabase db = getDatabase();
        synchronized (db) {
            Cursor cursor = null;
            try {
                // No selection, grouping, order or limit, so every row is read.
                cursor = db.query(false, c$c.persist(b$b.all("")), null, null, null, null, null, null, null);
                while (cursor.moveToNext()) {
                    try {
                        TSGeofence geofence = cursorToGeofence(cursor);
                        geofences.add(geofence);
                    } catch (TSGeofence.Exception e) {
                        TSLog.logger.error(TSLog.error(e.getMessage()));
                        e.printStackTrace();
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return geofences;
    }

    private TSGeofence cursorToGeofence(Cursor cursor) throws TSGeofence.Exception {
        // Flags are stored as integers, and only the value 1 reads as true; any other value gives
        // false.
        boolean notifyOnEntry   = (cursor.getInt(cursor.getColumnIndex(c$c.persist(b$b.all("")))) == 1);
        boolean notifyOnExit    = (cursor.getInt(cursor.getColumnIndex(c$c.persist(b$b.all("")))) == 1);
        boolean notifyOnDwell   = (cursor.getInt(cursor.getColumnIndex(c$c.persist(b$b.all("")))) == 1);

        // build may throw TSGeofence.Exception; each caller catches it and skips the row.
        return new TSGeofence.Builder()
            .setIdentifier(cursor.getString(cursor.getColumnIndex(c$c.persist(b$b.all("")))))
            .setRadius(cursor.getFloat(cursor.getColumnIndex(c$c.persist(b$b.all("")))))
            .setLatitude(cursor.getDouble(cursor.getColumnIndex(c$c.persist(b$b.all("")))))
            .setLongitude(cursor.getDouble(cursor.getColumnIndex(c$c.persist(b$b.all("")))))
            .setNotifyOnEntry(notifyOnEntry)
            .setNotifyOnExit(notifyOnExit)
            .setNotifyOnDwell(notifyOnDwell)
            .setLoiteringDelay(cursor.getInt(cursor.getColumnIndex(c$c.persist(b$b.all("")))))
            .setExtras(cursor.getString(cursor.getColumnIndex(c$c.persist(b$b.all("")))))
            .build();
    }

    private ContentValues geofenceToValues(TSGeofence geofence) {
        ContentValues values = new ContentValues();
        JSONObject extras = geofence.getExtras();
        values.put(c$c.persist(b$b.all("")), geofence.getIdentifier());
        values.put(c$c.persist(b$b.all("")), geofence.getRadius());
        values.put(c$c.persist(b$b.all("")), geofence.getLatitude());
        // Sine and cosine of latitude and longitude are stored next to the raw values, in radians
        // via toRadians.
        values.put(c$c.persist(b$b.all("")), Math.sin(toRadians(geofence.getLatitude())));
        values.put(c$c.persist(b$b.all("")), Math.cos(toRadians(geofence.getLatitude())));
        values.put(c$c.persist(b$b.all("")), geofence.getLongitude());
        values.put(c$c.persist(b$b.all("")), Math.sin(toRadians(geofence.getLongitude())));
        values.put(c$c.persist(b$b.all("")), Math.cos(toRadians(geofence.getLongitude())));
        values.put(c$c.persist(b$b.all("")), geofence.getNotifyOnEntry());
        values.put(c$c.persist(b$b.all("")), geofence.getNotifyOnExit());
        values.put(c$c.persist(b$b.all("")), geofence.getNotifyOnDwell());
        values.put(c$c.persist(b$b.all("")), geofence.getLoiteringDelay());
        // A geofence without extras gets a null column, not the text of an empty object.
        values.put(c$c.persist(b$b.all("")), (extras != null) ? extras.toString() : null);

        return values;
    }

    /**
     * Has no lock of its own; its callers, insertAll and insertGeofence, call it while they hold
     * the database lock.
     */
    private boolean hasGeofence(String identifier) {
        SQLiteDatabase db = getDatabase();
        Cursor cursor = db.query(
                c$c.persist(b$b.all("")),
                new String[] { c$c.persist(b$b.all("")) },
                c$c.persist(b$b.all("")),
                new String[] { identifier },
                null, null, null,
                c$c.persist(b$b.all(""))
        );
        // Any matching row counts, so duplicates also give true.
        boolean result = cursor.getCount() > 0;

        cursor.close();

        return result;
    }

    private void clearErrors() {
        errors.clear();
    }

    private SQLiteDatabase getDatabase() {
        // Opens on first use and reopens if the handle was closed.
        if ((database == null) || !database.isOpen()) {
            try {
                LocationDatabaseHelper dbHelper = LocationDatabaseHelper.getInstance(context);
                database = dbHelper.getWritableDatabase();
                TSLog.logger.debug(TSLog.ok(c$c.persist(b$b.all(""))));
            } catch (SQLiteCantOpenDatabaseException e) {
                // If the open fails, the error is logged and the old value, null or a closed
                // handle, is returned, so callers get no usable database.
                TSLog.logger.error(TSLog.error(c$c.persist(b$b.all(""))), e);
            }
        }
        return database;
    }
}
