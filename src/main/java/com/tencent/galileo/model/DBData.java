package com.tencent.galileo.model;

import org.json.JSONObject;

/**
 * One stored export request. The store key is "type-retryTimes-exportTime", so a record read back
 * from its key alone keeps its type, retry count and first export time.
 */
public class DBData {
    private final String type;
    private int retryTimes;
    private final long exportTime;
    private JSONObject observableData;

    public DBData(String type, JSONObject observableData) {
        this(type, 0, System.currentTimeMillis());
        this.observableData = observableData;
    }

    public DBData(String type, int retryTimes, long exportTime) {
        this.type = type;
        this.retryTimes = retryTimes;
        this.exportTime = exportTime;
    }

    public String getType() {
        return type;
    }

    public int getRetryTimes() {
        return retryTimes;
    }

    public void setRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
    }

    public long getExportTime() {
        return exportTime;
    }

    public JSONObject getObservableData() {
        return observableData;
    }

    public void setObservableData(JSONObject observableData) {
        this.observableData = observableData;
    }

    public String getDBKey() {
        return type + "-" + retryTimes + "-" + exportTime;
    }
}
