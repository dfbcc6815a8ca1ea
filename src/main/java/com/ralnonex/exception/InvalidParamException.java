/*
 * Thrown for bad input, as a subtype of TSResponseException.
 */
package com.ralnonex.exception;

public class InvalidParamException extends TSResponseException {
    public InvalidParamException() {
    }

    public InvalidParamException(String message) {
        super(message);
    }
}
