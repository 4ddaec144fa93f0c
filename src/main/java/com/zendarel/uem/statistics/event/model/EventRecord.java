/*
 * Collects an event id, its creation time and optional parameters, and renders them as JSON.
 */
package com.zendarel.uem.statistics.event.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class EventRecord {

    private String eventId = "";
    private List params;
    private long timestamp;

    public EventRecord(String eventId) {
        this.eventId = eventId;
        // The timestamp is fixed when the record is constructed, not when it is saved.
        this.timestamp = System.currentTimeMillis();
    }

    public final void addParam(EventParam param) {

        // The parameter list is created on the first addParam call, so a record without params has
        // no list.
        if (null == params) {
            params = new ArrayList();
        }

        params.add(param);
    }

    @Override
    public final String toString() {
        String data = "";

        try {
            JSONObject jsonRoot = new JSONObject();
            jsonRoot.put("EID", eventId);
            jsonRoot.put("ETM", timestamp);

            if (null != params && params.size() > 0) {

                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < params.size(); i++) {
                    JSONObject jsonParam = new JSONObject();
                    EventParam param = (EventParam) params.get(i);
                    jsonParam.put("EK", param.key);
                    jsonParam.put("EV", param.value);
                    jsonArray.put(jsonParam);
                }

                jsonRoot.put("TDT", jsonArray);
            }

            data = jsonRoot.toString();
        } catch (Exception e) {

        }

        return data;
    }

}
