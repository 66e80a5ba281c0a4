/*
 * Maps one JSON key to nested JsonModel children by reflection on the target's getter and setter,
 * which the constructor resolves once from the target's class. parseJson builds each child through
 * the factory or the no-argument constructor of childType and lets the child parse its own object.
 * It then adds the child to the collection the getter returns or, for a single object, passes it
 * to the setter. populateJson goes the other way: a single child becomes an object, and a
 * collection becomes an array or accumulated values. Reflection and JSON failures are rethrown as
 * AppException, carrying the field name and model class.
 */
package com.json.mapping;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChildMapping extends JsonMapping {
    private static final String TAG = ChildMapping.class.getSimpleName();
    /**
     * Stays null when the target has no public method funcSet taking fieldType; it is invoked only
     * for a single JSON object.
     */
    private Method setter;
    /**
     * Returns either the child collection that arrays are appended to, or a single JsonModel that
     * populateJson writes as an object.
     */
    private Method getter;
    private Class<?> childType;
    /**
     * May be null; children then come from childType.newInstance(), which needs an accessible
     * no-argument constructor.
     */
    private ChildFactory childFactory;

    /**
     * getMethod finds only public methods and needs the exact parameter type, so fieldType must
     * equal the setter's declared parameter class, not a subclass of it.
     */
    public ChildMapping(Object target, String jsonFieldName, String funcSet, String funcGet, Class<?> fieldType) throws com.d.d.AppException {
        super(jsonFieldName);
        try {
            setter  = target.getClass().getMethod(funcSet, fieldType);
        } catch (NoSuchMethodException e) {
            com.d.d.LogUtils.warn(TAG, "No Setter is available" + ", setChildFunc: " + funcSet  + ", childType" + fieldType + ", Target name :" + target.getClass());
        }
        try {
            // The getter is mandatory. Arrays are appended to the collection it returns, and
            // populateJson reads from it.
            getter  = target.getClass().getMethod(funcGet);
            childType = fieldType;
        } catch (NoSuchMethodException e) {
            throw new com.d.d.AppException(e, TAG, "Target: " + target.getClass() + ", jsonFieldName: " + jsonFieldName + ", setChildFunc: " + funcSet + ", getChildArrayFunc: " + funcGet + ", childType" + fieldType);
        }
    }

    /**
     * Makes the same lookups as the first constructor, plus a factory that creates every child in
     * place of childType.newInstance().
     */
    public ChildMapping(Object target, String jsonFieldName, String funcSet, String funcGet, Class<?> fieldType, ChildFactory childFactory)  throws com.d.d.AppException  {
        super(jsonFieldName);
        this.childFactory = childFactory;
        try {
            setter  = target.getClass().getMethod(funcSet, fieldType);
        } catch (NoSuchMethodException e) {
            com.d.d.LogUtils.warn(TAG, "No Setter is available" + ", setChildFunc: " + funcSet  + ", childType" + fieldType + ", Target name :" + target.getClass());
        }
        try {
            getter  = target.getClass().getMethod(funcGet);
            childType = fieldType;
        } catch (NoSuchMethodException e) {
            throw new com.d.d.AppException(e, TAG, "Target: " + target.getClass() + ", jsonFieldName: " + jsonFieldName + ", setChildFunc: " + funcSet + ", getChildArrayFunc: " + funcGet + ", childType" + fieldType);
        }
    }

    @Override
    public void parseJson(JsonModel model, JSONObject json) throws com.d.d.AppException {
        try {
            // A missing key is skipped only when the mapping is optional. For a required key the
            // branch runs, and org.json's isNull reports a missing key as null, so it ends in the
            // -6 error.
            if (json.has(jsonFieldName) || optional == false) {
                if (json.isNull(jsonFieldName)) {
                    String msg = "parseJson() - jsonFieldName: " + jsonFieldName  + " value is NULL, Class name : " + model.getClass();
                    if (optional == false) {
                        throw new com.d.d.AppException(-6, TAG, msg);
                    } else {
                        com.d.d.LogUtils.warn(TAG, "Optional item is Null: " + msg);
                    }
                } else {
                    Object jsonValue = json.get(jsonFieldName);
                    // A value that is neither an array nor an object, such as a string or a
                    // number, is passed over without error.
                    if (jsonValue instanceof JSONArray) {
                        JSONArray jsonArray = (JSONArray) jsonValue;
                        int count = jsonArray.length();
                        for (int i = 0; i < count; i++) {
                            // getJSONObject throws JSONException for an element that is not an
                            // object, e.g. [1]. That is rethrown as AppException and stops the
                            // loop, after the earlier children were already added.
                            JSONObject jsonObj = jsonArray.getJSONObject(i);
                            JsonModel child;
                            if (childFactory != null) {
                                child = childFactory.createChild(jsonObj);
                            } else {
                                child = (JsonModel) childType.newInstance();
                            }
                            if (child == null) {
                                throw new com.d.d.AppException(-5, TAG,
                                        "parseJson() - jsonFieldName: " + jsonFieldName + ", jsonValue: "
                                                + json.toString() +  ", Class name : " + model.getClass() + " create child false");
                            }
                            child.parseJson(jsonObj);
                            // The getter is invoked again for each element, and children are
                            // appended to whatever the collection already holds. Nothing is
                            // cleared, so parsing the same JSON twice adds each child twice. A
                            // null collection raises NullPointerException, which is rethrown as
                            // AppException.
                            @SuppressWarnings("unchecked") Collection<JsonModel> collection = (Collection<JsonModel>) getter.invoke(model);

                            collection.add(child);
                        }
                    } else if (jsonValue instanceof JSONObject) {   // if only one child
                        JSONObject jsonObj = (JSONObject) jsonValue;
                        JsonModel child;
                        if (childFactory != null) {
                            child = childFactory.createChild(jsonObj);
                        } else {
                            child = (JsonModel) childType.newInstance();
                        }
                        if (child == null) {
                            throw new com.d.d.AppException(-5, TAG,
                                    "parseJson() - jsonFieldName: " + jsonFieldName + ", jsonValue: "
                                    + json.toString() +  ", Class name : " + model.getClass() + " create child false");
                        }
                        child.parseJson(jsonObj);
                        // This path needs funcSet to have been found; a null setter raises
                        // NullPointerException, which is rethrown as AppException.
                        setter.invoke(model, child);
                    }
                }
            } /* else ignore if optional and json not exist */
        } catch (NullPointerException npe) {
            throw new com.d.d.AppException(npe, TAG, "parseJson() - fieldname: " + jsonFieldName + ", jsonValue: " + json.toString() +  ", Class name : " + model.getClass());
        } catch (IllegalAccessException npe) {
            throw new com.d.d.AppException(npe, TAG, "parseJson() - fieldname: " + jsonFieldName + ", jsonValue: " + json.toString() +  ", Class name : " + model.getClass());
        } catch (IllegalArgumentException npe) {
            throw new com.d.d.AppException(npe, TAG, "parseJson() - fieldname: " + jsonFieldName + ", jsonValue: " + json.toString() +  ", Class name : " + model.getClass());
        } catch (InvocationTargetException npe) {
            throw new com.d.d.AppException(npe, TAG, "parseJson() - fieldname: " + jsonFieldName + ", jsonValue: " + json.toString() +  ", Class name : " + model.getClass());
        } catch (JSONException e) {
            throw new com.d.d.AppException(e, TAG, "parseJson() - fieldname: " + jsonFieldName + ", jsonValue: " + json.toString() +  ", Class name : " + model.getClass());
        } catch (InstantiationException e) {
            throw new com.d.d.AppException(e, TAG, "parseJson() - Failed to create object, fieldname: " + jsonFieldName + ", jsonValue: " + json.toString() +  ", Class name : " + model.getClass());
        }
    }

    @Override
    public void populateJson(JsonModel model, JSONObject jsonObj) throws com.d.d.AppException {
        try {
            // The getter's result decides the shape: a JsonModel becomes a nested object, and
            // anything else is treated as a collection of children.
            Object value = getter.invoke(model);
            if (value instanceof JsonModel) {
                JSONObject childJson = new JSONObject();
                JsonModel child = (JsonModel)value;
                child.populateJson(childJson);
                jsonObj.put(jsonFieldName, childJson);
            } else {
                @SuppressWarnings("unchecked") Collection<JsonModel> collection = (Collection<JsonModel>)value;
                // A null collection writes nothing; it is an error only for a required mapping.
                if (collection == null) {
                    if (optional == false) {
                        String msg = "JsonChildren.populateJson() - fieldname: " + jsonFieldName + ", Class name : " + model.getClass();
                        throw new com.d.d.AppException(-6, TAG, msg);
                    }
                } else if (value instanceof List) {
                    JSONArray jsonArray = new JSONArray();
                    for (JsonModel child : collection) {
                        JSONObject childJson = new JSONObject();
                        child.populateJson(childJson);
                        jsonArray.put(childJson);
                    }
                    jsonObj.put(jsonFieldName, jsonArray);
                } else {
                    // Other collections gather their children under the key: one child is
                    // written as an object, more as an array.
                    for (JsonModel child : collection) {
                        JSONObject childJson = new JSONObject();
                        child.populateJson(childJson);
                        jsonObj.accumulate(jsonFieldName, childJson);
                    }

                }
            }
        } catch (org.json.JSONException npe) {
            throw new com.d.d.AppException(npe, TAG, "JsonChildren.populateJson() - fieldname: " + jsonFieldName+ ", Class name : " + model.getClass());
        } catch (IllegalAccessException npe) {
            throw new com.d.d.AppException(npe, TAG, "JsonChildren.populateJson() - fieldname: " + jsonFieldName+ ", Class name : " + model.getClass());
        } catch (IllegalArgumentException npe) {
            throw new com.d.d.AppException(npe, TAG, "JsonChildren.populateJson() - fieldname: " + jsonFieldName+ ", Class name : " + model.getClass());
        } catch (InvocationTargetException npe) {
            throw new com.d.d.AppException(npe, TAG, "JsonChildren.populateJson() - fieldname: " + jsonFieldName+ ", Class name : " + model.getClass());
        }
    }
}
