/*
 * One heading of a notes page, with its text, its position on the page and that page's id; Page
 * holds these in its headings list.
 */
package com.belrarel.app.model;

public class Heading {

    private int id;

    private String content;

    private int position;

    private int pageId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPageId() {
        return pageId;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }
}
