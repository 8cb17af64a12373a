/*
 * One page of a module's notes, holding its paragraphs, headings and images with a count of each.
 * The counts arrive in the JSON beside the lists, and nothing here checks that they match the list
 * sizes.
 */
package com.belrarel.app.model;

import java.util.List;

public class Page {

    private int id;

    private int noOfImages;

    private int noOfHeadings;

    private int noOfParagraphs;

    private int pageNo;

    /**
     * The id of the Notes that lists this page.
     */
    private int notesId;

    private List<Paragraph> paragraphs;

    private List<Heading> headings;

    private List<Image> images;

    public int getId() {
        return id;
    }

    public int getNoOfImages() {
        return noOfImages;
    }

    public int getNoOfHeadings() {
        return noOfHeadings;
    }

    public int getNoOfParagraphs() {
        return noOfParagraphs;
    }

    public int getPageNo() {
        return pageNo;
    }

    public int getNotesId() {
        return notesId;
    }

    public List<Paragraph> getParagraphs() {
        return paragraphs;
    }

    public List<Heading> getHeadings() {
        return headings;
    }

    public List<Image> getImages() {
        return images;
    }
}
