/*
 * Response whose data object wraps a list of courses; UserResponse, by contrast, has no data
 * wrapper.
 */
package com.belrarel.app.net.model;

import com.belrarel.app.model.Course;
import java.util.List;

public class UserCoursesResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private List<Course> courses;

        public List<Course> getCourses() {
            return courses;
        }
    }
}
