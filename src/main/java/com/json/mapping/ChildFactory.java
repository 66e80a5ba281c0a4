package com.json.mapping;

import org.json.JSONObject;

/** Factory class to create child JsonModel based on specifics of the JSON data.
 */
public interface ChildFactory {
    /** Create a JsonModel child based on the parent JSON
     *
     * @param parentJson parent JSONObject
     * @return child object
     */
    JsonModel createChild(JSONObject parentJson);
}
