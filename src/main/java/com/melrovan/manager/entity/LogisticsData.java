package com.melrovan.manager.entity;

import com.melrovan.manager.http.BaseJSONObject;

/**
 * One tracking entry of a shipment: what happened and when.
 */
public class LogisticsData {

    private String content;
    private String time;

    public LogisticsData(BaseJSONObject json) {
        this.content = json.optString("content");
        this.time = json.optString("time");
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }
}
