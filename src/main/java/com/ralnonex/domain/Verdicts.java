package com.ralnonex.domain;

/**
 * contains error codes or verdicts
 */
public enum Verdicts {
    /**
     * unauthorize verdicts
     */
    INVALID_TOKEN("invalid_token"),
    EXPIRED_TOKEN("expired_token"),
    UNKNOWN_AUTHORIZATION("unknown_authorization"),
    MISSING_AUTHORIZATION("missing_authorization"),
    ;
    /**
     * symbols for the error
     */
    private String message;

    /**
     * @param message of the error
     */
    Verdicts(String message) {
        // getMessage returns the lowercase snake_case form. For example, EXPIRED_TOKEN gives
        // "expired_token".
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
