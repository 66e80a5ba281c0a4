/*
 * JSON model for an event: an id, a name and a joined flag stored as an int. The JsonModel methods
 * delegate to JsonMapper. getJsonMapping binds is_joined to the int field, while getIsJoined and
 * the boolean setter convert between that int and a boolean.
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

public class EventInfo implements JsonModel {
	private long eventId;
	private String eventName;
	/**
	 * Kept as an int because the mapping reads and writes it as int.class; 0 means not joined.
	 */
	private int isJoined;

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

	public long getEventId() {
		return eventId;
	}

	public String getEventName() {
		return eventName;
	}

	public boolean getIsJoined() {
		// Any nonzero value counts as joined, so a stored 2 or -1 returns true, not only 1.
		return isJoined != 0;
	}

	@Override
	public List<JsonMapping> getJsonMapping() {
		List<JsonMapping> ret = new ArrayList<JsonMapping>();
		try {
			ret.add(MappingFactory.createField(this, "event_id", "eventId", long.class));
			ret.add(MappingFactory.createField(this, "event_name", "eventName", String.class));
			ret.add(MappingFactory.createField(this, "is_joined", "isJoined", int.class));
		} catch (AppException ex) {
			ex.log();
		}
		return ret;
	}

	public void setEventId(long eventId) {
		this.eventId = eventId;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public void setIsJoined(int isJoined) {
		this.isJoined = isJoined;
	}

	public void setIsJoined(boolean isJoined) {
		// true stores 1 and false stores 0, so a value set this way goes back out through the int
		// mapping as 1 or 0.
		this.isJoined = isJoined ? 1 : 0;
	}
}
