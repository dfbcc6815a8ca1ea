/*
 * Holds the login credentials and the current bearer token, which TSApi reads directly from the
 * package-private fields. userLogin posts user_name and password to the auth URL through the given
 * TSApi. On a 200 it stores data.access_token as the new token.
 */
package com.ralnonex.http;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralnonex.domain.Response;
import com.ralnonex.exception.TSResponseException;

public class User {

    String username ;
    String password ;
    String clientCode;
    /**
     * Starts empty so that TSApi's POST path sends the first login without an Authorization
     * header.
     */
    String  accessToken = "";

    public User(String username, String password, String clientCode) {
        this.username = username;
        this.password = password;
        this.clientCode = clientCode;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getClientCode() {
        return clientCode;
    }

    public void setClientCode(String clientCode) {
        this.clientCode = clientCode;
    }

    /**
     * Returns false for any non-200 reply and keeps the old token. Success replaces it.
     */
    public Boolean userLogin(String xRequestId,TSApi api) throws TSResponseException{

        JsonObject requestBody = getRequestBody();
        Response response = api.makeRequest(api.appConfig.getAuthUrl() + Constants.RouteLoginUser, "POST", xRequestId, requestBody, null);
            if (response != null && response.getHttpStatus() == 200) {
                this.accessToken = getAccessTokenFromResponse(response.getResponseJson());
                return true;
            } else {
                return false;
            }
    }

    /**
     * Uses a fresh random UUID as the request id, which is how TSApi refreshes after an
     * expired-token verdict.
     */
    public Boolean userLogin(TSApi api) throws TSResponseException{
     return userLogin(api.getRandomXRequestId(),api);
    }

    /**
     * Sets the field as well as returning it, so the caller's assignment stores the same value.
     */
    private String getAccessTokenFromResponse(JsonObject response) {

        JsonElement dataJSON = response.get("data");
        accessToken = dataJSON.getAsJsonObject().get("access_token").getAsString();
        return accessToken;
    }

    private JsonObject getRequestBody() {
        JsonObject reqBody = new JsonObject();
        reqBody.addProperty("user_name", username);
        reqBody.addProperty("password", password);
        return reqBody;
    }
}
