package com.app.request;

import com.json.mapping.JsonMapper;
import com.json.mapping.JsonMapping;
import com.json.mapping.JsonModel;
import com.d.d.AppException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONObject;

/**
 * Base for one API call. It holds the path, domain, method code and plain params, plus the mapped
 * JSON fields that getGetData and getPostData send as a single entry under paramKeyName.
 */
public abstract class ApiRequest implements JsonModel {

	/**
	 * Identification code
	 */
	protected int returnCode;

	/**
	 * api request path
	 */
	protected String apiPath;

	// Domain Name
	protected String domainName;

	/**
	 * Callback object
	 */
	protected ResultCallback listener;

	/**
	 * Request description
	 */
	protected String description;

	/**
	 * In GET/POST transfer, the entity field where the parameter is
	 */
	protected String paramKeyName = "param";

	/**
	 * Requested parameters
	 */
	protected HashMap<String, String> params;

	/**
	 * JSON object of the request.
	 */
	protected JSONObject requestJson;

	/**
	 * List of json attribute map
	 */
	protected List<JsonMapping> jsonList;

	protected boolean enabled;

	/**
	 * GET:1 , POST:2 , PUT:3 , DELETE:4 , PATCH:5 , HEAD:6 , OPTIONS:7.
	 */
	protected int connectionType;

	/**
	 * These codes differ from Volley's Request.Method values, where GET is 0 and POST is 1.
	 */
	public static final int CONNECTION_GET = 1;
	public static final int CONNECTION_POST = 2;
	public static final int CONNECTION_PUT = 3;
	public static final int CONNECTION_DELETE = 4;
	public static final int CONNECTION_PATCH = 5;
	public static final int CONNECTION_HEAD = 6;
	public static final int CONNECTION_OPTIONS = 7;
	/**
	 * The default method is GET.
	 */
	public static final int CONNECTION_DEFAULT = 1;
	public static final int CONNECTION_NONE = 0;

	/**
	 * No special parameters, just ApiRequest.
	 *
	 * @param listener
	 */
	public ApiRequest(ResultCallback listener) {
		super();
		this.listener = listener;
		// params starts empty, not null. After setParams(null), getGetData and getPostData throw
		// NullPointerException.
		this.params = new HashMap<String, String>();
	}

	/**
	 * Init ApiRequest.
	 *
	 * @param listener
	 * @param apiPath
	 * @param connectionType
	 *            GET_POST_NONE
	 */
	public ApiRequest(ResultCallback listener, String apiPath, int connectionType) {
		this(listener);
		this.apiPath = apiPath;
		this.connectionType = connectionType;
	}

	/**
	 * Populate Json for this and children.
	 *
	 * @throws AppException
	 * @see JsonModel#populateJson(org.json.JSONObject) JsonModel#populateJson
	 */
	@Override
	public void populateJson(JSONObject json) throws AppException {
		JsonMapper.populateJson(this, json);
	}

	/**
	 * Parse Json for this and children.
	 *
	 * @throws AppException
	 */
	@Override
	public void parseJson(JSONObject json) throws AppException {
		JsonMapper.parseJson(this, json);
	}

	/**
	 * Populate Json for this and children.
	 *
	 * @throws AppException
	 */
	@Override
	public void populateJsonAtLevel(JSONObject json, int n) throws AppException {
		// Writes this object's mapped fields into json through JsonMapper.populateJson, passing n
		// on. getGetData and getPostData call it with 1 to fill the outgoing JSON.
		JsonMapper.populateJson(this, json, n);
	}

	/**
	 * Parse Json for this and children.
	 *
	 * @throws AppException
	 */
	@Override
	public void parseJsonAtLevel(JSONObject json, int n) throws AppException {
		// Reads json into this object through JsonMapper.parseJson, passing n on.
		JsonMapper.parseJson(this, json, n);
	}

	public String getApiPath() {
		return apiPath;
	}

	/**
	 * null means no file parts; subclasses override this to upload bytes.
	 */
	protected HashMap<String, UploadPayload> getByteData() throws AppException {
		return null;
	}

	/**
	 * @return GET-POST
	 */
	public int getConnectionType() {
		return connectionType;
	}

	public String getDescription() {
		return description;
	}

	public String getDomainName() {
		return domainName;
	}

	/**
	 * Copies params, then adds the mapped fields as one JSON string under paramKeyName, so a param
	 * with that same key is replaced. Example: params {a=1} with the default key gives {a=1,
	 * param="{...}"}.
	 */
	protected HashMap<String, String> getGetData() throws AppException {
		HashMap<String, String> map = new HashMap<String, String>();
		Set<Entry<String, String>> entrySet = getParams().entrySet();

		Iterator<Entry<String, String>> iterator = entrySet.iterator();
		while (iterator.hasNext()) {
			Entry<String, String> entry = iterator.next();
			map.put(entry.getKey(), entry.getValue());
		}
		JSONObject jsonObject = new JSONObject();
		populateJsonAtLevel(jsonObject, 1);
		map.put(getParamKeyName(), jsonObject.toString());
		return map;

	}

	/**
	 * Request Header Param
	 */
	protected HashMap<String, String> getHeaderParam() throws AppException {
		// null means no extra headers; FormRequest skips a null header map.
		return null;
	}

	public List<JsonMapping> getJsonList() {
		return jsonList;
	}

	@Override
	public List<JsonMapping> getJsonMapping() {
		// Created on first use, so callers never get null and can add mappings to the returned
		// list.
		if (jsonList == null) {
			jsonList = new ArrayList<JsonMapping>();
		}
		return jsonList;
	}

	public ResultCallback getListener() {
		return listener;
	}

	public String getParamKeyName() {
		return paramKeyName;
	}

	/**
	 * @return the params
	 */
	public HashMap<String, String> getParams() {
		return params;
	}

	/**
	 * @return a map on which to store data values as [keyName(GET-POST
	 *         type),data(String type)]
	 * @throws AppException
	 */
	protected HashMap<String, String> getPostData() throws AppException {
		// Builds the same map as getGetData.
		HashMap<String, String> map = new HashMap<String, String>();
		Set<Entry<String, String>> entrySet = getParams().entrySet();

		Iterator<Entry<String, String>> iterator = entrySet.iterator();
		while (iterator.hasNext()) {
			Entry<String, String> entry = iterator.next();
			map.put(entry.getKey(), entry.getValue());
		}
		JSONObject jsonObject = new JSONObject();
		populateJsonAtLevel(jsonObject, 1);
		map.put(getParamKeyName(), jsonObject.toString());
		return map;
	}

	public JSONObject getRequestJSONObject() {
		return requestJson;
	}

	public int getReturnCode() {
		return returnCode;
	}

	public void setApiPath(String apiPath) {
		this.apiPath = apiPath;
	}

	/**
	 *
	 * @param connectionType
	 *            GET-POST connection method.
	 */
	public void setConnectionType(int connectionType) {
		this.connectionType = connectionType;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public void setJsonList(List<JsonMapping> jsonList) {
		this.jsonList = jsonList;
	}

	/**
	 * Set callback function
	 *
	 * @param listener
	 *            callback function
	 */
	public void setListener(ResultCallback listener) {
		this.listener = listener;
	}

	/**
	 *
	 * @param paramKeyName
	 *            GET&POST entity name for parameters
	 */
	public void setParamKeyName(String paramKeyName) {
		this.paramKeyName = paramKeyName;
	}

	/**
	 * @param params
	 *            the params to set
	 */
	public void setParams(HashMap<String, String> params) {
		this.params = params;
	}

	public void setRequestJSONObject(JSONObject requestJson) {
		this.requestJson = requestJson;
	}

	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}

	public void setmApiPath(String mApiPath) {
		this.apiPath = mApiPath;
	}

}
