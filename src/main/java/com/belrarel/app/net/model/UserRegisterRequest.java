/*
 * Registration body that nests the whole User object in one field.
 */
package com.belrarel.app.net.model;

import com.belrarel.app.model.User;

public class UserRegisterRequest {

    private User user;

    public UserRegisterRequest(User user) {
        this.user = user;
    }
}
