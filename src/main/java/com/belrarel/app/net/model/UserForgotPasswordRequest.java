/*
 * Request body with only the phone number of the account to recover.
 */
package com.belrarel.app.net.model;

public class UserForgotPasswordRequest {

    private String phone;

    public UserForgotPasswordRequest(String phone) {
        this.phone = phone;
    }
}
