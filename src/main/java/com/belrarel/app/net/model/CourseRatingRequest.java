/*
 * Request body carrying one whole-number rating.
 */
package com.belrarel.app.net.model;

public class CourseRatingRequest {

    private int rating;

    public CourseRatingRequest(int rating) {
        this.rating = rating;
    }
}
