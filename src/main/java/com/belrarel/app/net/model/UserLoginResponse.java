/*
 * Login response whose data object carries the access token; data is null when the body lacks one.
 */
package com.belrarel.app.net.model;

public class UserLoginResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private String accessToken;

        public String getAccessToken() {
            return accessToken;
        }
    }
}
