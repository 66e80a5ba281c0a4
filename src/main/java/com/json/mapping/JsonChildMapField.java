/*
 * Maps a JSON member holding child objects, or arrays of child objects, to and from a Map returned
 * by a getter on the model. The constructor looks up the getter by name once. parseJson walks the
 * member's keys, creates a JsonModel for each child through the ChildFactory or the value type's
 * no-argument constructor, lets the child fill itself and stores it under the same key.
 * populateJson reads the map back, writing models as nested objects and collections as arrays or
 * accumulated objects. The optional flag and jsonFieldName inherited from JsonMapping decide
 * whether absent, null or empty data is skipped, logged or raised as an AppException.
 */
package com.json.mapping;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.d.d.AppException;
import com.d.d.LogUtils;

/**
 * Binds a JSON object whose values are child objects, or arrays of child objects, to a Map on the
 * model. Each child is a JsonModel filled by its own parseJson.
 */
public class JsonChildMapField extends JsonMapping {
    /**
     * Used as the log tag and as the source name in every AppException raised in this class.
     */
    private static final String tag = JsonChildMapField.class.getSimpleName();

    /**
     * Public no-argument getter that returns the model's live Map; parseJson adds to it and
     * populateJson reads it, so the model must create the map itself.
     */
    private Method mapGetter;
    /**
     * Class created for each child when no factory is set; it must be a JsonModel with an
     * accessible no-argument constructor, or newInstance throws an exception that parseJson wraps.
     */
    private Class<?> childType;
    /**
     * When non-null it is used instead of childType.newInstance and receives the child's JSON; a
     * null result from it is raised as error -5.
     */
    private ChildFactory childFactory;

    
    /**
     * getMethod searches the target's runtime class, so only public methods, inherited ones
     * included, are found; a missing one becomes an AppException. This constructor sets no
     * factory, so every child comes from valueType.
     */
    public JsonChildMapField(Object target, String jsonField, String mapGetterName, Class<?> valueType) throws AppException {
        super(jsonField);
        try {
            mapGetter = target.getClass().getMethod(mapGetterName);
            childType = valueType;
        } catch (NoSuchMethodException e) {
            throw new AppException(e, tag,
                    "getMapMethod: " + mapGetterName + ", Target :" + target.getClass());
        }
    }
    
    /**
     * Same getter lookup as the other constructor, but children are built by factory whenever it
     * is non-null.
     */
    public JsonChildMapField(Object target, String jsonField, String mapGetterName, Class<?> valueType,
            ChildFactory factory) throws AppException {
        super(jsonField);
        childFactory = factory;
        try {
            mapGetter = target.getClass().getMethod(mapGetterName);
            childType = valueType;
        } catch (NoSuchMethodException e) {
            throw new AppException(e, tag,
                    "getMapMethod: " + mapGetterName + ", Target :" + target.getClass());
        }
    }
    
    /**
     * Adds entries to the map the model already holds and clears nothing first: keys that the JSON
     * does not mention stay, and matching keys are overwritten.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void parseJson(JsonModel mdl, JSONObject jsonObj) throws AppException {
        Map<String, Object> map = null;
        int i = 0;
        try {
            // Entered when the key exists or the field is required; an absent optional field is
            // skipped without a log, while an absent required field reaches the isNull check and
            // is raised as -6.
            if (jsonObj.has(jsonFieldName) || !optional) {
                // a missing key also reads as null here
                if (jsonObj.isNull(jsonFieldName)) {
                    String info = "parseJson() - jsonFieldName: " + this.jsonFieldName + " value is NULL, Class name : " + mdl.getClass();
                    if (this.optional) {
                        LogUtils.warn(tag, "Optional item is Null: " + info);
                    } else {
                        throw new AppException(-6, tag, info);
                    }
                } else {
                    map = (Map<String, Object>) mapGetter.invoke(mdl);
                    // getJSONObject throws a JSONException, wrapped below, if the member is not an
                    // object.
                    JSONObject subjsonObj = jsonObj.getJSONObject(jsonFieldName);
                    Iterator<String> it = subjsonObj.keys();
                    // Set only when a key actually stores a value, so a required field whose
                    // members are all skipped still fails after the loop.
                    boolean nonEmpty = false;
                    while (it.hasNext()) {
                        String key = it.next();
                        Object obj = subjsonObj.get(key);
                        // An array member becomes a List of children, and each of its elements
                        // must itself be an object or getJSONObject throws.
                        if (obj instanceof JSONArray) {
                            JSONArray childs = subjsonObj.getJSONArray(key);
                            List<JsonModel> values = new ArrayList<JsonModel>();
                            for(int j=0;j < childs.length()  ;j++){
                                JSONObject child = childs.getJSONObject(j);
                                JsonModel value = null;
                                if (childFactory != null) {
                                    value = childFactory.createChild(child);
                                } else {
                                    value = (JsonModel) childType.newInstance();
                                }
                                if (value == null) {
                                    throw new AppException(-5,tag, "parseJson() - jsonFieldName: " + this.jsonFieldName
                                            + ", jsonValue: " + jsonObj.toString()
                                            + ", Class name : " + mdl.getClass() + " create child false");
                                }
                                // The child fills itself through its own parseJson, so nested
                                // mappings run before the child is stored.
                                value.parseJson(child);
                                values.add(value);
                            }
                            // An empty array stores nothing and does not set nonEmpty, so that key
                            // is missing from the map afterwards.
                            if (values.size() > 0) {
                                map.put(key, values);
                                nonEmpty = true;
                            }
                        } else if (obj instanceof JSONObject) {
                            // A single object becomes one child stored directly; members that are
                            // neither arrays nor objects, such as strings, numbers or null, match
                            // neither branch and are ignored.
                            JSONObject childJsonObj = (JSONObject) obj;
                            JsonModel value = null;
                            if (childFactory != null) {
                                value = childFactory.createChild(childJsonObj);
                            } else {
                                value = (JsonModel) childType.newInstance();
                            }
                            if (value == null) {
                                throw new AppException(-5,tag, "parseJson() - jsonFieldName: " + this.jsonFieldName
                                        + ", jsonValue: " + jsonObj.toString()
                                        + ", Class name : " + mdl.getClass() + " create child false");
                            }
                            value.parseJson(childJsonObj);
                            map.put(key, value);
                            nonEmpty = true;
                        } 
                        // Counts every visited key, ignored ones included, so the "at index" in
                        // error messages is the zero-based position in iteration order; a failure
                        // on the third key reports 2.
                        i += 1;
                    }
                    // Example: {"f":{"a":[],"b":5}} stores nothing, so a required field is raised
                    // as -6, while an optional one is accepted.
                    if (!nonEmpty && !optional) {
                        String info = "parseJson() - jsonFieldName: " + this.jsonFieldName + " value is empty, Class name : " + mdl.getClass();
                        throw new AppException(-6, tag, info);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new AppException(e, tag, "jsonFieldName: " + this.jsonFieldName + ", isOptional: " + this.optional + ", jsonValue: " + jsonObj.toString() + ", at index: " + i + ", Class name : " + mdl.getClass());
        } catch (IllegalArgumentException e) {
            throw new AppException(e, tag, "jsonFieldName: " + this.jsonFieldName + ", isOptional: " + this.optional + ", jsonValue: " + jsonObj.toString() + ", at index: " + i + ", Class name : " + mdl.getClass());
        } catch (InvocationTargetException e) {
            throw new AppException(e, tag, "jsonFieldName: " + this.jsonFieldName + ", isOptional: " + this.optional + ", jsonValue: " + jsonObj.toString() + ", at index: " + i + ", Class name : " + mdl.getClass());
        } catch (JSONException e) {
            throw new AppException(e, tag, "jsonFieldName: " + this.jsonFieldName + ", isOptional: " + this.optional + ", jsonValue: " + jsonObj.toString() + ", at index: " + i + ", Class name : " + mdl.getClass());
        } catch (InstantiationException e) {
            throw new AppException(e, tag, "jsonFieldName: " + this.jsonFieldName + ", isOptional: " + this.optional + ", jsonValue: " + jsonObj.toString() + ", at index: " + i + ", Class name : " + mdl.getClass());
        }
    }
    
	/**
	 * Writes the whole map under jsonFieldName as one object. A null map is raised as -6 when the
	 * field is required and writes nothing when optional; an empty map writes {} only when
	 * required.
	 */
	@Override
	public void populateJson(JsonModel mdl , JSONObject jsonObj) throws AppException {
		Map map = null;
		try {
			map = (Map) mapGetter.invoke(mdl);
			if (map != null) {
				JSONObject jsvalues = new JSONObject();
				if (map.size() > 0) {
					for (Object entryObject : map.entrySet()) {
						// Keys are cast straight to String, so the map is expected to have String
						// keys.
						Map.Entry entry = (Map.Entry) entryObject;
						// Values are handled by runtime type: a JsonModel becomes a nested object
						// filled by its own populateJson, and any other value is cast to
						// Collection.
						if (entry.getValue() instanceof JsonModel) {
							JsonModel jm = (JsonModel) entry.getValue();
							JSONObject subjsonObj = new JSONObject();
							jm.populateJson(subjsonObj);
							jsvalues.put((String) entry.getKey(), subjsonObj);
						} else {
							Collection collection = (Collection) entry.getValue();
							if (collection == null) {
								// A null value in a required field stops the whole write with -6,
								// and nothing is added to jsonObj.
								if (!this.optional) {
									throw new AppException(-6, tag, "JsonChildren.populateJson() - fieldname: " + this.jsonFieldName + ", Class name : " + mdl.getClass());
								}
								// For an optional field only this entry is left out.
								continue;
							} else {
								// A List keeps its order as a JSON array and is written even when
								// it is empty.
								if (entry.getValue() instanceof List) {
									JSONArray arr = new JSONArray();
									for (Object element : collection) {
										JsonModel jm = (JsonModel) element;
										JSONObject subjsonObj = new JSONObject();
										jm.populateJson(subjsonObj);
										arr.put(subjsonObj);
									}
									jsvalues.put((String) entry.getKey(), arr);
								} else {
									// A non-List collection gathers its elements under the key:
									// one element is written as an object, more as an array.
									for (Object element : collection) {
										JsonModel jm = (JsonModel) element;
										JSONObject subjsonObj = new JSONObject();
				                        jm.populateJson(subjsonObj);
				                        jsvalues.accumulate((String) entry.getKey(), subjsonObj);
									}
								}
							}
						}
					}
					// accumulate is used instead of put, so a value already under this key is
					// combined with the new object into an array rather than replaced.
					jsonObj.accumulate(jsonFieldName, jsvalues);
				} else if (!this.optional) {
					jsonObj.accumulate(jsonFieldName, jsvalues);
				}
			} else {
				if (!this.optional) {
					throw new AppException(-6, tag, "populateJson() - jsonFieldName: " + this.jsonFieldName + ", Class name : " + mdl.getClass());
				}
			}
		} catch (IllegalAccessException e) {
			throw new AppException(e, tag, "populateJson() - jsonFieldName: " + this.jsonFieldName + ", Class name : " + mdl.getClass());
		} catch (IllegalArgumentException e) {
			throw new AppException(e, tag, "populateJson() - jsonFieldName: " + this.jsonFieldName + ", Class name : " + mdl.getClass());
		} catch (InvocationTargetException e) {
			throw new AppException(e, tag, "populateJson() - jsonFieldName: " + this.jsonFieldName + ", Class name : " + mdl.getClass());
		} catch (JSONException e) {
			throw new AppException(e, tag, "populateJson() - jsonFieldName: " + this.jsonFieldName + ", Class name : " + mdl.getClass());
		}
	}
}
