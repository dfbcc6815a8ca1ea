package com.ralnonex.domain;

import com.google.gson.JsonObject;

/**
 * generic class response JsonObject of the API, and
 * integer value of the http status code
 */
public class Response {
    /**
     * json response
     */
    JsonObject responseJson;

    /**
     * http status code
     */
    int httpStatus;

    /**
     * Starts with an empty JsonObject and status 0, so the getters do not return null after this
     * constructor. Status 0 means no HTTP status has been recorded yet.
     */
    public Response() {
        this.responseJson = new JsonObject();
        this.httpStatus = 0;
    }

    /**
     * default constructor
     *
     * @param responseJson
     * @param httpStatus
     */
    public Response(JsonObject responseJson, int httpStatus) {
        this.responseJson = responseJson;
        this.httpStatus = httpStatus;
    }

    public JsonObject getResponseJson() {
        return responseJson;
    }

    public void setResponseJson(JsonObject responseJson) {
        this.responseJson = responseJson;
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    public void setHttpStatus(int httpStatus) {
        this.httpStatus = httpStatus;
    }

    /**
     * Setting both in one call keeps the body and status from coming from different replies.
     */
    public void setResponseAndhttpStatus(JsonObject responseJson, int httpStatus) {
        this.responseJson = responseJson;
        this.httpStatus = httpStatus;
    }

}
