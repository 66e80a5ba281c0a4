/*
 * JSON model for a city with an id and a name. Its four JsonModel methods hand this object to
 * JsonMapper, and the level variants pass the level through; getJsonMapping binds the two fields
 * to the keys city_id and city_name.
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

public class CityInfo implements JsonModel {
	private long cityId;
	private String cityName;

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

	public long getCityId() {
		return cityId;
	}

	public String getCityName() {
		return cityName;
	}

	@Override
	public List<JsonMapping> getJsonMapping() {
		// A new list is built on each call; a createField failure is logged and leaves only the
		// mappings made before it, possibly none.
		List<JsonMapping> ret = new ArrayList<JsonMapping>();
		try {
			ret.add(MappingFactory.createField(this, "city_id", "cityId", long.class));
			ret.add(MappingFactory.createField(this, "city_name", "cityName", String.class));
		} catch (AppException ex) {
			ex.log();
		}
		return ret;
	}

	public void setCityId(long cityId) {
		this.cityId = cityId;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
}
