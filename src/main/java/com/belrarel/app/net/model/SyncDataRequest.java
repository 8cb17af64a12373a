/*
 * Request body for the sync call: it pairs a fixed operation name with the grouped course logs
 * built by the sync adapter, and is passed whole to the course endpoint.
 */
package com.belrarel.app.net.model;

import com.belrarel.app.model.CourseLogs;

import java.util.List;

public class SyncDataRequest {
    private String operation="syncData";
    private List<CourseLogs> courseLogs;

    public SyncDataRequest(List<CourseLogs> courseLogs) {
        this.courseLogs = courseLogs;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public List<CourseLogs> getCourseLogs() {
        return courseLogs;
    }

    public void setCourseLogs(List<CourseLogs> courseLogs) {
        this.courseLogs = courseLogs;
    }
}
