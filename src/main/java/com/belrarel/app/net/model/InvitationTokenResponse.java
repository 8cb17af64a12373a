/*
 * Response whose data object carries one token under the key invitationToken.
 */
package com.belrarel.app.net.model;

public class InvitationTokenResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private String invitationToken;

        public String getInvitationToken() {
            return invitationToken;
        }
    }
}
