/*
 * JSON model for a province id and name, shaped like CityInfo and CountryInfo. The four JsonModel
 * methods hand this object, and the level where given, to JsonMapper; getJsonMapping binds
 * province_id and province_name.
 */
package com.velrivan.model;

import com.d.d.AppException;
import com.json.mapping.JsonMapper;
import com.json.mapping.JsonMapping;
import com.json.mapping.JsonModel;
import com.json.mapping.MappingFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ProvinceInfo implements JsonModel {
	private long provinceId;
	private String provinceName;

	@Override
	public void populateJson(JSONObject json) throws AppException {
		JsonMapper.populateJson(this, json);
	}

	@Override
	public void parseJson(JSONObject json) throws AppException {
		JsonMapper.parseJson(this, json);
	}

	@Override
	public void populateJsonAtLevel(JSONObject json, int level) throws AppException {
		JsonMapper.populateJson(this, json, level);
	}

	@Override
	public void parseJsonAtLevel(JSONObject json, int level) throws AppException {
		JsonMapper.parseJson(this, json, level);
	}

	@Override
	public List<JsonMapping> getJsonMapping() {
		// A fresh list is built on each call with no base mappings; if an AppException is thrown,
		// it is logged and the method returns whatever was added before it.
		List<JsonMapping> ret = new ArrayList<JsonMapping>();
		try {
			ret.add(MappingFactory.createField(this, "province_id", "provinceId", long.class));
			ret.add(MappingFactory.createField(this, "province_name", "provinceName", String.class));
		} catch (AppException ex) {
			ex.log();
		}
		return ret;
	}

	public long getProvinceId() {
		return provinceId;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceId(long provinceId) {
		this.provinceId = provinceId;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}
}
