/*
 * JSON model holding three version strings: a compatible version, the latest version and a
 * force-update URL. The JsonModel methods delegate to JsonMapper. getJsonMapping binds all three
 * without the optional flag that NewsItem puts on some of its fields.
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

public class VersionInfo implements JsonModel {
	/**
	 * Held as a plain String; nothing here parses or compares version values.
	 */
	private String compatibleVersion;
	private String forceUpdateUrl;
	private String latestVersion;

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

	public String getCompatibleVersion() {
		return compatibleVersion;
	}

	public String getForceUpdateUrl() {
		return forceUpdateUrl;
	}

	@Override
	public List<JsonMapping> getJsonMapping() {
		List<JsonMapping> ret = new ArrayList<JsonMapping>();
		try {
			// The list order is compatible_version, latest_version, force_update_url, which
			// differs from the field order. If one createField throws, the mappings after it are
			// missing from the list.
			ret.add(MappingFactory.createField(this, "compatible_version", "compatibleVersion", String.class));
			ret.add(MappingFactory.createField(this, "latest_version", "latestVersion", String.class));
			ret.add(MappingFactory.createField(this, "force_update_url", "forceUpdateUrl", String.class));
		} catch (AppException ex) {
			ex.log();
		}
		return ret;
	}

	public String getLatestVersion() {
		return latestVersion;
	}

	public void setCompatibleVersion(String compatibleVersion) {
		this.compatibleVersion = compatibleVersion;
	}

	public void setForceUpdateUrl(String forceUpdateUrl) {
		this.forceUpdateUrl = forceUpdateUrl;
	}

	public void setLatestVersion(String latestVersion) {
		this.latestVersion = latestVersion;
	}
}
