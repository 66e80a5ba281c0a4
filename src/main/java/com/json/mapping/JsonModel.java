package com.json.mapping;

import java.util.List;

import org.json.JSONObject;

/**
 * JsonMapper calls getJsonMapping once per model class and caches the list by class name, so the
 * result must not depend on instance state.
 */
public interface JsonModel {

    /** MASTER POPULATE JSON */
    void populateJson(JSONObject jsonObj) throws com.d.d.AppException;

    /** MASTER PARSE JSON */
    void parseJson(JSONObject jsonObj) throws com.d.d.AppException;

    void populateJsonAtLevel(JSONObject jsonObj, int level) throws com.d.d.AppException;
    void parseJsonAtLevel(JSONObject jsonObj, int level) throws com.d.d.AppException;

    /** Returns list of JsonMapping. These mappings defines the relationship between the model
     * of the JSON object and the module object.
     *
     * @return List of JsonMapping.
     */
    List<JsonMapping> getJsonMapping();
}
