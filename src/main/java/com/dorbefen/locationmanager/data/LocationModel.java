/*
 * Holds one stored location record: the constructor keeps the id, uuid and timestamp and parses
 * the JSON text into a JSONObject or a JSONArray, while unlock and destroy hand the record back to
 * its LocationDAO and return what that call returns.
 */
package com.dorbefen.locationmanager.data;

import com.dorbefen.locationmanager.logger.TSLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationModel {
    public Integer id = null;
    public Object json = null;
    public boolean destroyed = false;

    private String uuid;
    private String timestamp;
    private LocationDAO dao = null;

    /**
     * The first character picks the parser: '{' gives a JSONObject, '[' a JSONArray, and anything
     * else throws a JSONException that the catch below logs, leaving json null. The json string
     * must be non-null and non-empty, because charAt(0) otherwise throws an exception this catch
     * does not handle.
     */
    public LocationModel(LocationDAO dao, Integer id, String uuid, String timestamp, String json) {
        this.dao = dao;
        this.id = id;
        this.uuid = uuid;
        this.timestamp = timestamp;
        try {
            if (json.charAt(0) == '{') {
                this.json = new JSONObject(json);
            } else if (json.charAt(0) == '[') {
                this.json = new JSONArray(json);
            } else {
                throw new JSONException(StringCipher.decrypt(StringCipherKeys.decrypt("")));
            }
        } catch (JSONException e) {
            TSLog.logger.error(TSLog.error(StringCipher.decrypt(StringCipherKeys.decrypt("")) + e.getMessage()));
            e.printStackTrace();
        }
    }

    public Integer getId() {
        return id;
    }
    public String getUUID() {
        return uuid;
    }
    public String getTimestamp() {
        return timestamp;
    }
    public Object getJson() {
        return json;
    }
    public Boolean unlock() {
        return dao.unlock(this);
    }
    /**
     * The flag is set before the DAO call, so it stays true whatever destroy returns.
     */
    public Boolean destroy() {
        this.destroyed = true;
        return dao.destroy(this);
    }

}
