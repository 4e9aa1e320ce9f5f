/*
 * Declares the storage operations for recorded locations: writing a TSLocation or a raw JSON
 * object, reading records back as LocationModel, and unlocking, destroying, pruning or clearing
 * them. LocationModel's own unlock and destroy call the single-record overloads with the model
 * itself, as LocationModelTest checks.
 */
package com.dorbefen.locationmanager.data;

import com.dorbefen.locationmanager.location.TSLocation;

import java.util.List;

import org.json.JSONObject;

/**
 * Where recorded locations are kept.
 */
public interface LocationDAO {
    List<LocationModel> all();
    List<LocationModel> allWithLocking(Integer limit);
    LocationModel first();
    int count();
    String persist(JSONObject tsLocationJson);
    boolean persist(TSLocation tsLocation);
    boolean unlock();
    boolean unlock(LocationModel record);
    boolean unlock(List<LocationModel> locations);
    boolean destroy(LocationModel record);
    void destroyAll(List<LocationModel> locations);
    void prune(int maxDays);
    boolean clear();
    void close();
}
