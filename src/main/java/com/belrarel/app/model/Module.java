/*
 * One module of a course, with its name, its course id, an objective block, quizzes and notes;
 * Course.getModules lists these.
 */
package com.belrarel.app.model;

import java.util.List;

public class Module {

    private int _id;

    private String name;

    private int courseId;

    /**
     * Null when the server sends none; the list index is used then.
     */
    private Integer position;

    private ModuleObjective objective;

    /**
     * Null when the JSON has no quiz list.
     */
    private List<Quiz> quizList;

    /**
     * One Notes object, whose pages carry the module's text.
     */
    private Notes notes;

    public int get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public int getCourseId() {
        return courseId;
    }

    public Integer getPosition() {
        return position;
    }

    public ModuleObjective getObjective() {
        return objective;
    }

    public List<Quiz> getQuizList() {
        return quizList;
    }

    public Notes getNotes() {
        return notes;
    }
}
