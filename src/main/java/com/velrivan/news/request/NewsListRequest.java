/*
 * POST to /News/getNewsList. The paging inputs record_count and record_offset are mapped at level
 * 1 and optional. news_list is mapped as a child list of NewsItem through the setNewsList and
 * getNewsList methods, and next_record_offset is an optional mapping with no level.
 */
package com.velrivan.news.request;

import com.velrivan.api.BaseResponse;
import com.velrivan.model.NewsItem;
import com.d.d.AppException;
import com.json.mapping.JsonMapping;
import com.json.mapping.MappingFactory;
import com.app.request.ResultCallback;

import java.util.ArrayList;
import java.util.List;

public class NewsListRequest extends BaseResponse {
	private int recordCount;
	/**
	 * Starts as an empty list, so getNewsList returns a list rather than null until setNewsList
	 * replaces it.
	 */
	private List<NewsItem> newsList = new ArrayList<NewsItem>();
	private int recordOffset;
	private int nextRecordOffset;

	public NewsListRequest(ResultCallback callback) {
		super(callback, "/News/getNewsList", CONNECTION_POST);
	}

	@Override
	public List<JsonMapping> getJsonMapping() {
		List<JsonMapping> ret = super.getJsonMapping();
		try {
			ret.add(MappingFactory.createField(this, "record_count", "recordCount", int.class).setLevel(1)
					.setOptional(true));
			ret.add(MappingFactory.createField(this, "record_offset", "recordOffset", int.class).setLevel(1)
					.setOptional(true));
			// This mapping takes the setter and getter by their method names as strings, so
			// renaming setNewsList or getNewsList means changing these strings too.
			ret.add(MappingFactory.createChildList(this, "news_list", "setNewsList", "getNewsList", NewsItem.class));
			// Optional like the two inputs above, but given no level, like the news_list mapping.
			ret.add(MappingFactory.createField(this, "next_record_offset", "nextRecordOffset", int.class)
					.setOptional(true));
		} catch (AppException ex) {
			ex.log();
		}
		return ret;
	}

	public List<NewsItem> getNewsList() {
		return newsList;
	}

	public int getNextRecordOffset() {
		return nextRecordOffset;
	}

	public int getRecordCount() {
		return recordCount;
	}

	public int getRecordOffset() {
		return recordOffset;
	}

	public void setNewsList(List<NewsItem> newsList) {
		this.newsList = newsList;
	}

	public void setNextRecordOffset(int nextRecordOffset) {
		this.nextRecordOffset = nextRecordOffset;
	}

	public void setRecordCount(int recordCount) {
		this.recordCount = recordCount;
	}

	public void setRecordOffset(int recordOffset) {
		this.recordOffset = recordOffset;
	}
}
