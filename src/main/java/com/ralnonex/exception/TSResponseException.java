package com.ralnonex.exception;

import com.ralnonex.domain.Response;

/**
 * Checked exception of every API call. When the server answered, its response is kept here.
 */
public class TSResponseException extends Exception {

    private Response response;

    public TSResponseException() {
    }

    public TSResponseException(String message) {
        super(message);
    }

    public TSResponseException(String message, Response response) {
        super(message);
        this.response = response;
    }

    public Response getResponse() {
        return response;
    }
}
