/*
 * JSON model for one news entry: an id, title, title image, summary and edit time. The JsonModel
 * methods delegate to JsonMapper. getJsonMapping maps news_id and title as plain fields and the
 * other three as optional, and it sends edit_time through DateTimeConverter because the field is a
 * Date, not a string or number.
 */
package com.velrivan.model;

import com.d.d.AppException;
import com.json.mapping.DateTimeConverter;
import com.json.mapping.JsonMapper;
import com.json.mapping.JsonMapping;
import com.json.mapping.JsonModel;
import com.json.mapping.MappingFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class NewsItem implements JsonModel {
	private long newsId;
	private String title;
	private String titleImage;
	private String summary;
	private Date editTime;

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

	public Date getEditTime() {
		return editTime;
	}

	@Override
	public List<JsonMapping> getJsonMapping() {
		List<JsonMapping> ret = new ArrayList<JsonMapping>();
		try {
			ret.add(MappingFactory.createField(this, "news_id", "newsId", long.class));
			ret.add(MappingFactory.createField(this, "title", "title", String.class));
			// Marked optional, unlike news_id and title above; the summary mapping below is marked
			// the same way.
			ret.add(MappingFactory.createField(this, "title_image", "titleImage", String.class).setOptional(true));
			ret.add(MappingFactory.createField(this, "summary", "summary", String.class).setOptional(true));
			// The Date field needs a converter set on its mapping. The converter is chained with
			// setOptional because each of these calls returns the mapping itself.
			ret.add(MappingFactory.createField(this, "edit_time", "editTime", Date.class)
					.setConverter(DateTimeConverter.getInstance()).setOptional(true));
		} catch (AppException ex) {
			ex.log();
		}
		return ret;
	}

	public long getNewsId() {
		return newsId;
	}

	public String getSummary() {
		return summary;
	}

	public String getTitle() {
		return title;
	}

	public String getTitleImage() {
		return titleImage;
	}

	public void setEditTime(Date editTime) {
		this.editTime = editTime;
	}

	public void setNewsId(long newsId) {
		this.newsId = newsId;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleImage(String titleImage) {
		this.titleImage = titleImage;
	}
}
