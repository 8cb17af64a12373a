/*
 * Request body pairing a username with an activation token, both set in the constructor.
 */
package com.belrarel.app.net.model;

public class AccountActivationRequest {

    private String username;

    private String token;

    public AccountActivationRequest(String username, String token) {
        this.username = username;
        this.token = token;
    }
}
