/*
 * One study-history entry of a course, listed by Course.getLogs.
 */
package com.belrarel.app.model;

public class StudyHistory {

    /**
     * The JSON text of one ModuleLogs, as the sync uploaded it; the caller parses it.
     */
    private String activity;

    public String getActivity() {
        return activity;
    }
}
