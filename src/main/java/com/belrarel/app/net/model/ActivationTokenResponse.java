/*
 * Response whose data object carries the activation token; data is null if the body lacks it.
 */
package com.belrarel.app.net.model;

public class ActivationTokenResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private String token;

        public String getToken() {
            return token;
        }
    }
}
