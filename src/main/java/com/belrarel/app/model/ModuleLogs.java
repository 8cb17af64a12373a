/*
 * Groups the quiz Logs of one module under its id and name; a StudyHistory entry stores one of
 * these as JSON text.
 */
package com.belrarel.app.model;

import java.util.ArrayList;
import java.util.List;

public class ModuleLogs {

    /**
     * Boxed, so a group built without setModuleId has a null id.
     */
    private Integer moduleId;

    private String moduleName;

    private List<Logs> logs;

    /**
     * Starts with an empty list so addLogs works at once, as in CourseLogs.
     */
    public ModuleLogs() {
        this.logs = new ArrayList<>();
    }

    public Integer getModuleId() {
        return moduleId;
    }

    public void setModuleId(Integer moduleId) {
        this.moduleId = moduleId;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    /**
     * Returns the same list that addLogs appends to.
     */
    public List<Logs> getLogs() {
        return logs;
    }

    public void addLogs(Logs item) {
        this.logs.add(item);
    }
}
