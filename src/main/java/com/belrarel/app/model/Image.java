/*
 * Describes one image by file name and path and links it to either a notes page or an objective;
 * Page lists these, and ModuleObjective carries one.
 */
package com.belrarel.app.model;

/**
 * An objective image has no page and a page image no objective: those ids and the position
 * are Integer, so an absent one is stored as NULL rather than 0.
 */
public class Image {

    private int id;

    private String imageName;

    private String imagePath;

    private Integer position;

    private Integer pageId;

    private Integer objectiveId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * Boxed, so callers must check for null before unboxing it into an int.
     */
    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public Integer getPageId() {
        return pageId;
    }

    public void setPageId(Integer pageId) {
        this.pageId = pageId;
    }

    /**
     * objectiveId has only a getter, so only deserialization sets it, while pageId and position
     * also have setters.
     */
    public Integer getObjectiveId() {
        return objectiveId;
    }
}
