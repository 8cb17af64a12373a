/*
 * Response holding a CurrentUser at the top level, not under data.
 */
package com.belrarel.app.net.model;

import com.belrarel.app.model.CurrentUser;

public class UserResponse {

    private CurrentUser user;

    public CurrentUser getUser() {
        return user;
    }
}
