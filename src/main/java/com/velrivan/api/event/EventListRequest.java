/*
 * POST request to /Event/getEventList that maps the reply's event_list into a list of EventInfo.
 * The list is created empty in the constructor, so getEventList returns an empty list rather than
 * null before a reply, unless setEventList replaces it. The mapping reaches the list through
 * accessor names given as strings.
 */
package com.velrivan.api.event;

import com.json.mapping.JsonMapping;
import com.json.mapping.MappingFactory;
import com.app.request.ResultCallback;
import com.d.d.AppException;
import com.velrivan.api.BaseResponse;
import com.velrivan.model.EventInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动列表
 * 
 */
public class EventListRequest extends BaseResponse {

    private List<EventInfo> eventList;

    public EventListRequest(ResultCallback callback) {
        super(callback, "/Event/getEventList", CONNECTION_POST);

        this.eventList = new ArrayList<EventInfo>();
    }

    public List<EventInfo> getEventList() {
        return this.eventList;
    }

    @Override
    public List<JsonMapping> getJsonMapping() {
        List<JsonMapping> result = super.getJsonMapping();

        try {
            result.add(MappingFactory.createChildList(this, "event_list", "setEventList", "getEventList",
                    EventInfo.class));
        } catch (AppException ex) {
            ex.log();
        }

        return result;
    }

    public void setEventList(List<EventInfo> value) {
        this.eventList = value;
    }
}
