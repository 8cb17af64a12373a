/*
 * Request body with the new password and the username it belongs to; the constructor takes
 * password before username.
 */
package com.belrarel.app.net.model;

public class UserChangePasswordRequest {

    private String password;

    private String username;

    public UserChangePasswordRequest(String password, String username) {
        this.password = password;
        this.username = username;
    }
}
