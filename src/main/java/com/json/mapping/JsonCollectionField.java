/*
 * Binds a JSON array to a Collection returned by a getter on the model. parseJson passes each
 * array element through the converter inherited from JsonMapping, if one is set, checks it against
 * elementType and appends it to the collection the model already holds. populateJson writes the
 * collection's elements back under jsonFieldName, again through the converter when one is set. The
 * optional flag decides whether absent, null or empty data is skipped, logged or raised as an
 * AppException.
 */
package com.json.mapping;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.d.d.AppException;
import com.d.d.LogUtils;

public class JsonCollectionField extends JsonMapping {
	private final static String tag = JsonCollectionField.class.getSimpleName();
	
	private Method collectionGetter;
	/**
	 * Required type of each element after conversion, checked with isAssignableFrom against the
	 * element's runtime class.
	 */
	private Class<?> elementType;
	
	public JsonCollectionField(Object target , String jsonField , String collGetterName , Class<?> valueType) {
		super(jsonField);
		try {
			this.collectionGetter = target.getClass().getMethod(collGetterName);
			this.elementType = valueType;
		} catch (NoSuchMethodException e) {
			// Unlike the other constructors in this package, a missing getter does not throw here:
			// the stack trace is printed and collectionGetter stays null.
			e.printStackTrace();
		}
	}
	
	@Override
	public void parseJson(JsonModel mdl , JSONObject jsonObj) throws AppException {
		try {
			// An absent optional field returns at once; an absent required field falls into the
			// isNull branch and is raised as -6.
			if (!jsonObj.has(jsonFieldName) && this.optional) {
				return;
			} else if (jsonObj.isNull(jsonFieldName)) {
				// a missing key also reads as null here
				String info = "parseJson() - jsonFieldName: " + this.jsonFieldName + " value is NULL, Class name : " + mdl.getClass();
				if (this.optional) {
					LogUtils.warn(tag, "Optional item is Null: " + info);
				} else {
					throw new AppException(-6, tag, info);
				}
			} else {
				// Elements are appended to the existing collection without clearing it, and
				// elements before a failing index stay added.
				Collection collection = (Collection) collectionGetter.invoke(mdl);
				// getJSONArray throws a JSONException, wrapped below, if the member is not an
				// array.
				JSONArray arrValue = jsonObj.getJSONArray(jsonFieldName);
				for (int i=0; i<arrValue.length(); i++) {
					Object jsonValue = arrValue.get(i);
					if (converter != null) {
						jsonValue = converter.convertFromJson(jsonValue);
					}
					// Example: with elementType Integer, [1,"a"] adds 1 and then raises -11 at
					// index 1. A JSON null element arrives as JSONObject.NULL and passes only if
					// elementType accepts that class.
					if (elementType.isAssignableFrom(jsonValue.getClass())) {
						collection.add(jsonValue);
					} else {
						throw new AppException(-11, tag, "Incorrect data type: " + jsonValue.getClass().toString() + " at index: " + i + ", Class name : " + mdl.getClass());
					}
				}					
			}
		} catch (JSONException e) {
			throw new AppException(e, tag, "parseJson() - jsonValue: " + jsonObj.toString() + ", Class name : " + mdl.getClass());
		} catch (IllegalAccessException e) {
			throw new AppException(e, tag, "parseJson() - jsonValue: " + jsonObj.toString() + ", Class name : " + mdl.getClass());
		} catch (IllegalArgumentException e) {
			throw new AppException(e, tag, "parseJson() - jsonValue: " + jsonObj.toString() + ", Class name : " + mdl.getClass());
		} catch (InvocationTargetException e) {
			throw new AppException(e, tag, "parseJson() - jsonValue: " + jsonObj.toString() + ", Class name : " + mdl.getClass());
		}
	}
	
	@Override
	public void populateJson(JsonModel mdl , JSONObject jsonObj) throws AppException {
		Collection rtn = null;
		try {
			rtn = (Collection) collectionGetter.invoke(mdl);
			if (rtn != null) {
				if (rtn.size() > 0) {
					// The key is first given an array, and then each element, converted or raw, is
					// accumulated under that same key.
					jsonObj.accumulate(jsonFieldName, new JSONArray());
					for (Object value : rtn) {
						Object jsonValue;
						if (converter != null) {
							jsonValue = converter.convertToJson(value);
							jsonObj.accumulate(jsonFieldName, jsonValue);
						} else {
							jsonObj.accumulate(jsonFieldName, value);
						}
					}
				} else {
					if (!this.optional) {
						// An empty collection writes [] only when the field is required, and put
						// replaces any value already under the key; an optional field writes
						// nothing.
						jsonObj.put(jsonFieldName, new JSONArray());
					}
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
