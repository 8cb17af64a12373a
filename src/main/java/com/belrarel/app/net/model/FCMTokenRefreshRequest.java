/*
 * Request body with a single token field.
 */
package com.belrarel.app.net.model;

/**
 * Named by UserEndpoint.refreshToken, which nothing calls yet.
 */
public class FCMTokenRefreshRequest {

    private String token;
}
