/*
 * Base class holding the JSON key plus a converter, level and optional flag that subclasses share.
 * These are set through chained setters that return this.
 */
package com.json.mapping;

import org.json.JSONObject;

/** JSON mapping utility class to supporting JSON input as well as object binding to JSON data
 *
 */
public abstract class JsonMapping {
    private static final String TAG = JsonMapping.class.getSimpleName();
    protected ValueConverter converter;
    /**
     * The defaults are level 0, required and no converter. JsonMapper runs a mapping only when
     * matchesLevel finds an exact level match.
     */
    protected int level = 0;
    protected boolean optional = false;
    protected String jsonFieldName;

    public JsonMapping(String jsonFieldName) {
        this.jsonFieldName = jsonFieldName;
    }

    /**
     * Returns JsonMapping, so a chain such as setOptional(true).setLevel(1) ends typed as the base
     * class.
     */
    public JsonMapping setLevel(int level) {
        this.level = level;
        return this;
    }

    public JsonMapping setConverter(ValueConverter converter) {
        this.converter = converter;
        return this;
    }

    public JsonMapping setOptional(boolean optional) {
        this.optional = optional;
        return this;
    }

    public String getJsonFieldName() {
        return jsonFieldName;
    }

    public abstract void parseJson(JsonModel model, JSONObject json)  throws com.d.d.AppException;

    public abstract void populateJson(JsonModel model, JSONObject json) throws com.d.d.AppException;

    public boolean matchesLevel(int level) {
        return this.level == level;
    }
}
