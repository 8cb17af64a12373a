/*
 * The objective block of one module: a heading, a description, an optional image and the list of
 * single Objective items under it.
 */
package com.belrarel.app.model;

import java.util.List;

public class ModuleObjective {

    private int id;

    private String heading;

    private String desc;

    private int moduleId;

    /**
     * This image has an objectiveId and no pageId.
     */
    private Image image;

    private List<Objective> objectives;

    public int getId() {
        return id;
    }

    public String getHeading() {
        return heading;
    }

    public String getDesc() {
        return desc;
    }

    public int getModuleId() {
        return moduleId;
    }

    public Image getImage() {
        return image;
    }

    public List<Objective> getObjectives() {
        return objectives;
    }
}
