/*
 * Parsed error body; code identifies the error and errorData holds the readable message.
 */
package com.belrarel.app.net.model;

/**
 * An error body: {"code": N, "errorData": {"message": "..."}}.
 */
public class ApiError {

    private int code;

    private ErrorData errorData;

    public int getCode() {
        return code;
    }

    /**
     * Null when the body has no errorData object.
     */
    public ErrorData getErrorData() {
        return errorData;
    }

    public static class ErrorData {

        private String message;

        public String getMessage() {
            return message;
        }
    }
}
