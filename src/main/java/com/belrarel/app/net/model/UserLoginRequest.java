/*
 * Login body with the username and password, both set in the constructor.
 */
package com.belrarel.app.net.model;

public class UserLoginRequest {

    private String username;

    private String password;

    public UserLoginRequest(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
