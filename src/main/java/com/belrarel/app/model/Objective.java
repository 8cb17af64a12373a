/*
 * One objective line; objectiveId names the ModuleObjective that lists it among its objectives.
 */
package com.belrarel.app.model;

public class Objective {

    private int id;

    private String desc;

    private int objectiveId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getObjectiveId() {
        return objectiveId;
    }
}
