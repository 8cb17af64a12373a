/*
 * Holds one course as it comes in the course responses: modules that each carry an objective,
 * quizzes and notes pages, plus the course image, rating, download count and study logs.
 */
package com.belrarel.app.model;

import java.util.Date;
import java.util.List;

public class Course {

    /**
     * A primitive, so putExtra("_CID", get_id()) stores an int that getInt reads back.
     */
    private int _id;

    private String name;

    private int langId;

    private int noOfModules;

    private int index;

    private String code;

    private Date createdAt;

    private Date downloadedAt;

    /**
     * Left null when the JSON has no modules array.
     */
    private List<Module> modules;

    private Image image;

    /**
     * The mean of the ratings given, so a fraction; the course list shows intValue().
     */
    private Float ratings;

    private int downloadsCount;

    /**
     * Each entry's activity is one ModuleLogs as JSON text, so reading progress means parsing
     * every entry.
     */
    private List<StudyHistory> logs;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLangId() {
        return langId;
    }

    public int getNoOfModules() {
        return noOfModules;
    }

    public int getIndex() {
        return index;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setDownloadedAt(Date downloadedAt) {
        this.downloadedAt = downloadedAt;
    }

    /**
     * Returns the field itself, not a copy, so changes made through it change the course.
     */
    public List<Module> getModules() {
        return modules;
    }

    public Image getImage() {
        return image;
    }

    public Float getRatings() {
        return ratings;
    }

    public int getDownloadsCount() {
        return downloadsCount;
    }

    public List<StudyHistory> getLogs() {
        return logs;
    }
}
