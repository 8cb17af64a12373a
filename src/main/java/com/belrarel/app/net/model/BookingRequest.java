/*
 * Booking body built in one step: the course, a score, and the chosen date both by id and as text.
 */
package com.belrarel.app.net.model;

public class BookingRequest {

    private Integer courseId;

    private float score;

    private Integer dateId;

    private String date;

    public BookingRequest(Integer courseId, float score, Integer dateId, String date) {
        this.courseId = courseId;
        this.score = score;
        this.dateId = dateId;
        this.date = date;
    }
}
