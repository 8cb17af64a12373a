/*
 * Request body holding the invitation token to accept.
 */
package com.belrarel.app.net.model;

public class AcceptInvitationRequest {

    private String token;

    public AcceptInvitationRequest(String token) {
        this.token = token;
    }
}
