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
    void parseJson4(JSONObject jsonObj) throws com.d.d.AppException;

    void parseJson3(JSONObject jsonObj, int level) throws com.d.d.AppException;
    void populateJson(JSONObject jsonObj, int level) throws com.d.d.AppException;

    /** Returns list of JsonMapping. These mappings defines the relationship between the model
     * of the JSON object and the module object.
     *
     * @return List of JsonMapping.
     */
    List<JsonMapping> getJsonMapping();
}
