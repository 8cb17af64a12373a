/*
 * Generic success body whose data object carries one message string.
 */
package com.belrarel.app.net.model;

public class ApiResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private String message;

        public String getMessage() {
            return message;
        }
    }
}
