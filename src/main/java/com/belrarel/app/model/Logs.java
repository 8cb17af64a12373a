/*
 * Records one quiz attempt: the quiz's id and name, a description, the score, how many questions
 * were answered correctly and the ids of those questions. ModuleLogs groups these per module.
 */
package com.belrarel.app.model;

import java.util.ArrayList;

public class Logs {

    private int id;

    private String desc;

    private float scores;

    /**
     * Meant to match the size of questionCorrectIds, but nothing in this class keeps the two in
     * step.
     */
    private int questionCorrectTotal;

    /**
     * These ids are strings, while Question ids are Integer, so matching the two needs a
     * conversion.
     */
    private ArrayList<String> questionCorrectIds;

    private int quizId;

    private String quizName;

    public void setId(int id) {
        this.id = id;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public float getScores() {
        return scores;
    }

    public void setScores(float scores) {
        this.scores = scores;
    }

    public int getQuestionCorrectTotal() {
        return questionCorrectTotal;
    }

    public void setQuestionCorrectTotal(int questionCorrectTotal) {
        this.questionCorrectTotal = questionCorrectTotal;
    }

    public ArrayList<String> getQuestionCorrectIds() {
        return questionCorrectIds;
    }

    public void setQuestionCorrectIds(ArrayList<String> questionCorrectIds) {
        this.questionCorrectIds = questionCorrectIds;
    }

    public int getQuizId() {
        return quizId;
    }

    public void setQuizId(int quizId) {
        this.quizId = quizId;
    }

    public void setQuizName(String quizName) {
        this.quizName = quizName;
    }
}
