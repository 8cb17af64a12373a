/*
 * One quiz of a module: its id, name, module id and questions; Module.getQuizList lists these.
 */
package com.belrarel.app.model;

import java.util.List;

public class Quiz {

    private int id;

    private String name;

    private int moduleId;

    private List<Question> questions;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getModuleId() {
        return moduleId;
    }

    public List<Question> getQuestions() {
        return questions;
    }
}
