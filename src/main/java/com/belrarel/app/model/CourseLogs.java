/*
 * Holds a course id and the list of per-module log entries for that course, filled one entry at a
 * time through addLogs or replaced as a whole.
 */
package com.belrarel.app.model;

import java.util.ArrayList;
import java.util.List;

public class CourseLogs {

    private Integer courseId;
    private List<ModuleLogs> logs;

    public CourseLogs() {
        this.logs = new ArrayList<>();
    }

    public CourseLogs(Integer courseId, List<ModuleLogs> logs) {
        this.courseId = courseId;
        this.logs = logs;
    }

    public Integer getCourseId() {
        return courseId;
    }

    public void setCourseId(Integer courseId) {
        this.courseId = courseId;
    }

    public List<ModuleLogs> getLogs() {
        return logs;
    }

    public void setLogs(List<ModuleLogs> logs) {
        this.logs = logs;
    }

    /**
     * Needs a non-null list, as the no-argument constructor provides; a list given to the other
     * constructor or setLogs is appended to directly.
     */
    public void addLogs(ModuleLogs mLogs) {
        this.logs.add(mLogs);
    }
}
