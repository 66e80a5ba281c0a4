/*
 * Copies the members of a JSON object into a Map returned by a getter on the model, and writes
 * that map back out as a JSON object. Values pass through the converter inherited from JsonMapping
 * when one is set; otherwise they are stored as org.json returns them, so nested objects and
 * arrays stay JSONObject and JSONArray instances. The constructor looks up the getter once, and
 * parseJson and populateJson each call it on the model they receive. The optional flag decides
 * whether absent, null or empty data is skipped, logged or raised as an AppException.
 */
package com.json.mapping;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.d.d.AppException;
import com.d.d.LogUtils;

public class JsonMapField extends JsonMapping {
	private final static String tag = JsonMapField.class.getSimpleName();
	
	/**
	 * Public no-argument getter that returns the model's own Map; parseJson writes into it, so the
	 * model must already have created the map.
	 */
	private Method mapGetter;
	private Class<?> valueType;
	
	public JsonMapField(Object target , String jsonField , String mapGetterName , Class<?> valueType) throws AppException {
		super(jsonField);
		
		try {
			// getMethod finds only public methods, inherited ones included; a missing one becomes
			// an AppException that names the getter and the target class.
			this.mapGetter = target.getClass().getMethod(mapGetterName);
			this.valueType = valueType;
		} catch (NoSuchMethodException e) {
			throw new AppException(e, tag,
					"getMapMethod: " + mapGetterName + ", Target :" + target.getClass());
		}
	}

	@Override
	public void parseJson(JsonModel mdl , JSONObject jsonObj) throws AppException {
		int i = 0;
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
				// Entries are put into the existing map: keys already there are overwritten and
				// the others are kept.
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) mapGetter.invoke(mdl);
				// getJSONObject throws a JSONException, wrapped below, if the member is not an
				// object.
				JSONObject subjsonObj = jsonObj.getJSONObject(jsonFieldName);
				Iterator<String> it = subjsonObj.keys();
				while(it.hasNext()) {
					String key = (String) it.next();
					// A JSON null member comes back as JSONObject.NULL and is stored as such
					// unless the converter changes it.
					Object jsonValue = subjsonObj.get(key);
					if (converter != null) {
						map.put(key, converter.convertFromJson(jsonValue));
					} else {
						map.put(key, jsonValue);
					}
					// Counts the entries already stored, so a failure on the third key reports
					// index 2 in the error message.
					i++;
				}
			}
		} catch (IllegalAccessException e) {
			throw new AppException(e, tag, "jsonFieldName: " + jsonFieldName + ", isOptional: " + optional + ", jsonValue: " + jsonObj.toString() + ", at index: " + i + ", Class name : " + mdl.getClass());
		} catch (IllegalArgumentException e) {
			throw new AppException(e, tag, "jsonFieldName: " + jsonFieldName + ", isOptional: " + optional + ", jsonValue: " + jsonObj.toString() + ", at index: " + i + ", Class name : " + mdl.getClass());
		} catch (InvocationTargetException e) {
			throw new AppException(e, tag, "jsonFieldName: " + jsonFieldName + ", isOptional: " + optional + ", jsonValue: " + jsonObj.toString() + ", at index: " + i + ", Class name : " + mdl.getClass());
		} catch (JSONException e) {
			throw new AppException(e, tag, "jsonFieldName: " + jsonFieldName + ", isOptional: " + optional + ", jsonValue: " + jsonObj.toString() + ", at index: " + i + ", Class name : " + mdl.getClass());
		}
	}

	/**
	 * A null map is raised as -6 when the field is required and writes nothing when optional; an
	 * empty map writes {} only when required.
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
						Object value = entry.getValue();
						if (converter != null) {
							Object jsonValue;
							jsonValue = converter.convertToJson(value);
							// If the converter returns null, org.json put removes the key, so that
							// entry is left out of the output.
							jsvalues.put((String) entry.getKey(), jsonValue);
						} else {
							jsvalues.put((String) entry.getKey(), value);
						}
					}
					// accumulate keeps any value already under jsonFieldName and combines it with
					// this object into an array instead of replacing it.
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
