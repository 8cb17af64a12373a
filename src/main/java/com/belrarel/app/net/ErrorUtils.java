/*
 * Turns a failed Retrofit response into an ApiError parsed from its error body, and from that into
 * one user-facing message string.
 */
package com.belrarel.app.net;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.belrarel.app.net.model.ApiError;

import java.io.IOException;

import retrofit2.Response;

public class ErrorUtils {
    private static final Gson GSON = new GsonBuilder().create();

    /**
     * Gives an empty ApiError when the body can't be read, is empty or isn't valid JSON.
     */
    public static ApiError parseError(Response<?> response) {
        String errorDetail;
        try {
            errorDetail = response.errorBody().string();
        } catch (IOException e) { return new ApiError(); }
        ApiError apiError;
        try {
            apiError = GSON.fromJson(errorDetail, ApiError.class);
        } catch (JsonSyntaxException ex) {
            apiError = new ApiError();
        }
        return apiError != null ? apiError : new ApiError();
    }

    /**
     * With error data present and a code other than 500 it gives the server's message; code 500
     * gives a fixed text even when data exists; no error data, as after a parse failure, gives
     * "Backend Error".
     */
    public static String parseAndGetErrorMessage(Response<?> response) {
        ApiError error = parseError(response);
        return (error.getErrorData() != null ?
                (error.getCode() != 500 ? error.getErrorData().getMessage(): "Internal Error Occurred") : "Backend Error");
    }
}
