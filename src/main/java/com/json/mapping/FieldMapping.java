/*
 * Binds one JSON key to a scalar property of a model through its public setter and getter, both
 * resolved once in the constructor from the target's class. parseJson reads the raw org.json
 * value, passes it through the optional ValueConverter and invokes the setter. populateJson
 * invokes the getter, converts the result back and puts it under the key. The inherited optional
 * flag decides whether a missing or null value is an error and which value types are written.
 */
package com.json.mapping;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/** Class FieldMapping supports mapping of JSON field to entity field
 *
 */
public class FieldMapping extends JsonMapping {
    private static final String TAG = FieldMapping.class.getSimpleName();
    /**
     * Holds the exact parameter class of the setter; int.class and Integer.class find different
     * methods.
     */
    protected Class<?> fieldType;
    protected String fieldName;
    protected Method setter;
    protected Method getter;

    /** Map json value to a field accessed through its set/get methods
     *
     * @param jsonFieldName json child name to be mapped
     */
    public FieldMapping(Object target, String jsonFieldName, String fieldName, Class<?> fieldType) throws com.d.d.AppException {
        super(jsonFieldName);
        this.fieldType = fieldType;
        this.fieldName = fieldName;
        // Accessor names are "set" and "get" joined to fieldName as returned by
        // StringUtils.capitalize, so the model must expose public methods with exactly those
        // names.
        String funcSet = "set" + com.d.d.StringUtils.capitalize(this.fieldName);
        String funcGet = "get" + com.d.d.StringUtils.capitalize(this.fieldName);
        try {
            // If either lookup fails, construction is aborted, so every constructed FieldMapping
            // holds both accessors.
            setter = target.getClass().getMethod(funcSet, fieldType);
            getter = target.getClass().getMethod(funcGet);
        } catch (SecurityException e) {
            throw new com.d.d.AppException(e, TAG, "Target Object: " + target + "Method Name: " + funcSet + ", " + funcGet + ", Field Type: " + fieldType.getName());
        } catch (NoSuchMethodException e) {
            throw new com.d.d.AppException(e, TAG, "Target Object: " + target + "Method Name: " + funcSet + ", " + funcGet + ", Field Type: " + fieldType.getName());
        }
    }

    /**
     * Works as the constructor above but takes the accessor names directly; fieldName is only
     * stored here.
     */
    public FieldMapping(Object target, String jsonFieldName, String fieldName, String funcSet, String funcGet, Class<?> fieldType) throws com.d.d.AppException {
        super(jsonFieldName);
        this.fieldType = fieldType;
        this.fieldName = fieldName;
        try {
            setter = target.getClass().getMethod(funcSet, fieldType);
            getter = target.getClass().getMethod(funcGet);
        } catch (SecurityException e) {
            throw new com.d.d.AppException(e, TAG, "Target Object: " + target.getClass() + "Method Name: " + funcSet + ", " + funcGet + ", Field Type: " + fieldType.getName());
        } catch (NoSuchMethodException e) {
            throw new com.d.d.AppException(e, TAG, "Target Object: " + target.getClass() + "Method Name: " + funcSet + ", " + funcGet + ", Field Type: " + fieldType.getName());
        }
    }

    @Override
    public void parseJson(JsonModel model, JSONObject jsonObj) throws com.d.d.AppException {
        try {
            // Runs when the key is present or the mapping is required. For a required key that is
            // absent, org.json's isNull returns true and the -6 error follows.
            if (jsonObj.has(jsonFieldName) || optional == false) {
                if (jsonObj.isNull(jsonFieldName)) {
                    if (optional == false) {
                        String msg = "parseJson() - jsonFieldName: " + jsonFieldName + " value is NULL, Class name : " + model.getClass();
                        throw new com.d.d.AppException(-6, TAG, msg);
                    }
                } else {
                    Object jsonValue = jsonObj.get(jsonFieldName);
                    // If Unable convert will get AppException... callers have to handle it.
                    if (converter != null) {
                        Object inValue = converter.convertFromJson(jsonValue);
                        // Method.invoke unboxes and widens, so a JSON 5 (Integer) reaches
                        // setX(double) as 5.0. A JSON 5.5 (Double) passed to setX(int) throws
                        // IllegalArgumentException, which is rethrown as AppException.
                        setter.invoke(model, inValue);
                    } else {
                        // Without a converter the raw org.json value is passed on, e.g. a
                        // JSONObject or JSONArray for nested data, so the setter's parameter type
                        // must accept it.
                        setter.invoke(model, jsonValue);
                    }
                } /* As JSON NULL encountered, we can use current value which may also be null */
            }
        } catch (JSONException e) {
            throw new com.d.d.AppException(e, TAG, "parseJson() - jsonFieldName: " + jsonFieldName + ", Class name : " + model.getClass());
        } catch (IllegalArgumentException e) {
            throw new com.d.d.AppException(e, TAG, "parseJson() - jsonFieldName: " + jsonFieldName + ", Class name : " + model.getClass());
        } catch (IllegalAccessException e) {
            throw new com.d.d.AppException(e, TAG, "parseJson() - jsonFieldName: " + jsonFieldName + ", Class name : " + model.getClass());
        } catch (InvocationTargetException e) {
            throw new com.d.d.AppException(e, TAG, "parseJson() - jsonFieldName: " + jsonFieldName + ", Class name : " + model.getClass());
        }
    }

    @Override
    public void populateJson(JsonModel model, JSONObject jsonObj) throws com.d.d.AppException {
        Object value = null;
        try {
            value = getter.invoke(model);
            if (converter != null) {
                // The converter runs even on a null getter result; the converters shown return
                // null for null, so the null checks below still apply.
                value = converter.convertToJson(value);
            }
            if (value != null) {
                // A required value is put whatever its type; put rejects non-finite numbers such
                // as NaN with a JSONException.
                if (optional == false) {
                    jsonObj.put(jsonFieldName, value);
                } else {
                    if (value instanceof Double) {
                        jsonObj.put(jsonFieldName, value);
                    } else if (value instanceof Number) {
                        jsonObj.put(jsonFieldName, value);
                    } else if (value instanceof String) {
                        if (((String)value) != null) {
                            jsonObj.put(jsonFieldName, value);
                        }
                    } else if (value instanceof Boolean) {
                        jsonObj.put(jsonFieldName, value);
                    } else {
                        com.d.d.LogUtils.warn(TAG, "populateJson() - jsonFieldName: " + jsonFieldName + ", value: " + value.toString()
                                + ", Class name : " + model.getClass().getSimpleName() + " is optional but neither a number nor a string.");
                    }
                }
            } else {
                // A null optional value leaves the key out, while a null required value is the -6
                // error.
                if (optional == false) {
                    String msg = "populateJson() - jsonFieldName: " + jsonFieldName + ", getterMethod: " + getter.toGenericString() + ", Class name : " + model.getClass();
                    throw new com.d.d.AppException(-6, TAG, msg);
                }
            }
        } catch (IllegalAccessException e) {
            throw new com.d.d.AppException(e, TAG, "populateJson() - jsonFieldName: " + jsonFieldName + ", getterMethod: " + getter.toGenericString() + ", value: "
                    + ((value == null) ? "" : value.toString()) + ", Class name : " + model.getClass());
        } catch (IllegalArgumentException e) {
            throw new com.d.d.AppException(e, TAG, "populateJson() - jsonFieldName: " + jsonFieldName + ", getterMethod: " + getter.toGenericString() + ", value: "
                    + ((value == null) ? "" : value.toString()) + ", Class name : " + model.getClass());
        } catch (InvocationTargetException e) {
            throw new com.d.d.AppException(e, TAG, "populateJson() - jsonFieldName: " + jsonFieldName + ", getterMethod: " + getter.toGenericString() + ", value: "
                    + ((value == null) ? "" : value.toString()) + ", Class name : " + model.getClass());
        } catch (JSONException e) {
            throw new com.d.d.AppException(e, TAG, "populateJson() - jsonFieldName: " + jsonFieldName + ", getterMethod: " + getter.toGenericString() + ", value: "
                    + ((value == null) ? "" : value.toString()) + ", Class name : " + model.getClass());
        }
    }
}
