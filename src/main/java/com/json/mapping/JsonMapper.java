/*
 * Runs a model's mappings in both directions and caches each model class's mapping list, so
 * getJsonMapping is called once per class name. parseJson and populateJson walk the cached list in
 * order and run only the mappings whose level equals the requested one. The two-argument forms use
 * level 0.
 */
package com.json.mapping;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonMapper {
    private static final String TAG = JsonMapper.class.getSimpleName();
    // Mappings cached per model class name
    private static Map<String, List<JsonMapping>> mappingCache = new HashMap<String, List<JsonMapping>>();

    /**
     * Synchronized so that concurrent first calls for one class store a single list. The list
     * built for the first instance of a class serves every later instance, so a mapping must not
     * depend on the instance it was built from.
     */
    public static synchronized List<JsonMapping> getMappings(JsonModel model) {
        String className = model.getClass().getName();
        List<JsonMapping> mappings = mappingCache.get(className);
        if (mappings == null) {
            mappings = model.getJsonMapping();
            mappingCache.put(className, mappings);
        }
        return mappings;
    }

    public static JSONObject newJsonObject() {
        return new JSONObject();
    }

    public static JSONObject createJsonObject(String strJson) throws com.d.d.AppException {
        try {
            return new JSONObject(strJson);
        } catch (JSONException e) {
            throw new com.d.d.AppException(e, TAG, "Failed to create json object - strJson: " + strJson);
        }
    }

    public static void parseJson(JsonModel model, JSONObject jsonObj) throws com.d.d.AppException {
        parseJson(model, jsonObj, 0);
    }

    public static void parseJson(JsonModel model, JSONObject jsonObj, int level) throws com.d.d.AppException {
        List<JsonMapping> fields = getMappings(model);
        for (JsonMapping jsonField : fields) {
            if (jsonField.matchesLevel(level)) {
                jsonField.parseJson(model, jsonObj);
            }
        }
    }

    public static void populateJson(JsonModel model, JSONObject jsonObj) throws com.d.d.AppException {
        populateJson(model, jsonObj, 0);
    }

    public static void populateJson(JsonModel model, JSONObject jsonObj, int level) throws com.d.d.AppException {
        List<JsonMapping> fields = getMappings(model);
        for (JsonMapping jsonField : fields) {
            if (jsonField.matchesLevel(level)) {
                jsonField.populateJson(model, jsonObj);
            }
        }
    }
}
