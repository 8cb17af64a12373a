/*
 * Response whose data object holds a single Course.
 */
package com.belrarel.app.net.model;

import com.belrarel.app.model.Course;

public class CoursePreviewResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private Course course;

        /**
         * Null when data carries no course.
         */
        public Course getCourse() {
            return course;
        }
    }
}
