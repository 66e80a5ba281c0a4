/*
 * JSON model for a country id and name, built like CityInfo. The four JsonModel methods delegate
 * to JsonMapper with this object, and the level variants forward the level; getJsonMapping binds
 * the two fields.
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

public class CountryInfo implements JsonModel {
	private long countryId;
	private String countryName;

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

	public long getCountryId() {
		return countryId;
	}

	public String getCountryName() {
		return countryName;
	}

	@Override
	public List<JsonMapping> getJsonMapping() {
		List<JsonMapping> ret = new ArrayList<JsonMapping>();
		try {
			// The JSON keys used are county_id and county_name, while the fields are countryId and
			// countryName. Input and output go through those exact keys.
			ret.add(MappingFactory.createField(this, "county_id", "countryId", long.class));
			ret.add(MappingFactory.createField(this, "county_name", "countryName", String.class));
		} catch (AppException ex) {
			ex.log();
		}
		return ret;
	}

	public void setCountryId(long countryId) {
		this.countryId = countryId;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}
}
