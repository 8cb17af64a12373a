/*
 * Parses the list of bookable dates; each entry pairs an id with the date as text.
 */
package com.belrarel.app.net.model;

import java.util.List;

/**
 * {"data": [{"id": ..., "date": "..."}, ...]}: the practical dates of one course.
 */
public class BookingDateResponse {

    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public static class Data {

        /**
         * Boxed, so an entry without an id stays null; BookingRequest takes this value as its
         * dateId.
         */
        private Integer id;

        private String date;

        public Integer getId() {
            return id;
        }

        public String getDate() {
            return date;
        }
    }
}
