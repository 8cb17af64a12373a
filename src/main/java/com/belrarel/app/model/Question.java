/*
 * One quiz question: its text, four option texts a to d, the answer and its type, plus the id of
 * its quiz and its number within that quiz. Quiz.getQuestions lists these.
 */
package com.belrarel.app.model;

public class Question {

    /**
     * Boxed, so {@code remove(getId())} on a list of ids removes this id, not the element at that
     * index.
     */
    private Integer id;

    /**
     * The id of the Quiz that owns this question.
     */
    private int quizId;

    /**
     * Its place within the quiz, kept apart from the id.
     */
    private int questionNumber;

    private String qn;

    /**
     * a to d each hold the text of one option.
     */
    private String a;

    private String b;

    private String c;

    private String d;

    private String answer;

    /**
     * "multiple choice" or "true or false"; null when the server sends none.
     */
    private String qType;

    /**
     * Returns the boxed id, so it can be null; unboxing a null id throws NullPointerException.
     */
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public int getQuizId() {
        return quizId;
    }

    public void setQuizId(int quizId) {
        this.quizId = quizId;
    }

    public int getQuestionNumber() {
        return questionNumber;
    }

    public void setQuestionNumber(int questionNumber) {
        this.questionNumber = questionNumber;
    }

    public String getQn() {
        return qn;
    }

    public void setQn(String qn) {
        this.qn = qn;
    }

    public String getA() {
        return a;
    }

    public void setA(String a) {
        this.a = a;
    }

    public String getB() {
        return b;
    }

    public void setB(String b) {
        this.b = b;
    }

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }

    public String getD() {
        return d;
    }

    public void setD(String d) {
        this.d = d;
    }

    /**
     * Returned exactly as sent; any comparison with the chosen option is made by the caller.
     */
    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getqType() {
        return qType;
    }

    public void setqType(String qType) {
        this.qType = qType;
    }
}
