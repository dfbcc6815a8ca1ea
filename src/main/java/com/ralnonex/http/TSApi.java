/*
 * Sends JSON requests with Jersey and keeps the shared User's bearer token current. makeRequest
 * rejects a blank request id, then routes POST to post and GET to get. get runs its loop inside
 * the Failsafe retry policy, while post runs its loop directly. When a 401 carries an
 * expired-token or missing-authorization verdict, both loops call User.userLogin and then resend.
 * userLogin itself posts through this same object to refresh the token. The retry policy's
 * max-retries value bounds both loops as well as driving Failsafe.
 */
package com.ralnonex.http;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.api.json.JSONConfiguration;
import com.ralnonex.config.AppConfig;
import com.ralnonex.domain.Response;
import com.ralnonex.domain.Verdicts;
import com.ralnonex.exception.TSResponseException;

import java.util.UUID;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.RetryPolicy;

/**
 * @description  At top of this class Token is get added automatically and If any API get Unauthorized Response due to Token Expired, then Token get renewed automatically
 */

public class TSApi {

    /**
     * Header name under which every request carries the caller-supplied request id.
     */
    public static final String X_REQUEST_ID = "X-REQUEST-ID";

    private User user;
    private Client client ;
    /**
     * Public so that User.userLogin can read the auth URL from it.
     */
    public AppConfig appConfig;
    private RetryPolicy<Object> retryPolicy;

    /**
     * Builds the User from the configured client credentials and a Jersey client with POJO JSON
     * mapping. A null retryPolicy falls back to RetryPolicyBuilder's default.
     */
    protected TSApi(AppConfig appConfig, RetryPolicy<Object> retryPolicy) {
        this.appConfig = appConfig;
        user = new User(appConfig.getClient().getUserName(), appConfig.getClient().getPassword(), appConfig.getClient().getClientCode());

        ClientConfig clientConfig = new DefaultClientConfig();
        clientConfig.getFeatures().put(JSONConfiguration.FEATURE_POJO_MAPPING, Boolean.TRUE);
        client = Client.create(clientConfig);

        if(retryPolicy!=null){
            this.retryPolicy=retryPolicy;
        }else {
             this.retryPolicy=new RetryPolicyBuilder().defaultRetryPolicy();
        }
    }

    public String getRandomXRequestId() {
        return UUID.randomUUID().toString();
    }

    public User getUser() { return user; }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Only the exact strings POST and GET are handled; any other value returns null and sends
     * nothing. A null, empty or whitespace-only xRequestId throws before anything is sent.
     */
    public Response makeRequest(String url, String requestType, String xRequestId, JsonObject requestBody, javax.ws.rs.core.MultivaluedMap<String, String> queryParam ) throws ClientHandlerException, TSResponseException {

        if(xRequestId == null || xRequestId.trim().isEmpty()){
            throw new TSResponseException("xRequestId must not be null or empty",null);
        }

        if ("POST".equals(requestType)) {
            return post(url, xRequestId, requestBody);
        } else if ("GET".equals(requestType)) {
            return get(url, xRequestId, queryParam);
        } else {
            return null;
        }
    }

    private Response get(String url, String xRequestId, javax.ws.rs.core.MultivaluedMap<String, String> queryParam) {

        return Failsafe.with(retryPolicy).get(()->getWithFailSafe(url,xRequestId,queryParam));
    }

    /**
     * Loops at most getMaxRetries times. An expired-token verdict triggers a login and another
     * attempt, a 200 ends the loop, and any other status is also retried. The same Response is
     * overwritten on each pass, so the last reply is returned: with a max of 3 and three 500
     * replies, the third 500 comes back. A max of zero or less skips the loop and returns an empty
     * Response.
     */
    private Response getWithFailSafe(String url,String xRequestId, MultivaluedMap<String, String> queryParam) throws ClientHandlerException, TSResponseException{

        Response response = new Response();
        Gson gson = new Gson();

        int retryCount=0;
        while (retryCount<this.retryPolicy.getMaxRetries()) {

            // rebuilt on each pass so that a renewed token is sent
            WebResource.Builder webResourceBuilder =getWebResourceBuilder(url,xRequestId,queryParam);
            ClientResponse clientResponse = webResourceBuilder.accept(MediaType.APPLICATION_JSON).get(ClientResponse.class);

            String outputInString = clientResponse.getEntity(String.class);
            JsonObject responseJson = gson.fromJson(outputInString, JsonObject.class);
            response.setResponseAndhttpStatus(responseJson, clientResponse.getStatus());

            JsonElement verdict = response.getResponseJson().get("verdict");

            if (isExpiredTokenVerdict(response, verdict)) {
                retryCount++;
                this.user.userLogin(this);
                continue ;
            } else if (response.getHttpStatus() == 200) {
                break;
            }
            retryCount++;
        }
        return response;
    }

    private  WebResource.Builder getWebResourceBuilder(String url, String xRequestId, MultivaluedMap<String, String> queryParam) {

        WebResource webResource;

        if (queryParam != null) {
            webResource = client.resource(url).queryParams(queryParam);
        } else {
            webResource = client.resource(url);
        }

        // The token is read at call time, so after userLogin the next builder carries the new
        // value. With an empty token the header is just the Bearer prefix.
        return webResource.header("Authorization","Bearer " + user.accessToken).header(X_REQUEST_ID, xRequestId);
    }

    /**
     * Needs both a 401 status and a verdict matching one of two Verdicts messages, ignoring case.
     * A 401 with any other verdict, or with none, is treated as an ordinary failure.
     */
    private boolean isExpiredTokenVerdict(Response response, JsonElement verdict) {
        return response.getHttpStatus() == 401 && verdict!=null && (Verdicts.EXPIRED_TOKEN.getMessage().equalsIgnoreCase(verdict.getAsString())
                || Verdicts.MISSING_AUTHORIZATION.getMessage().equalsIgnoreCase(verdict.getAsString())  );
    }

    /**
     * A null body ends the loop at once and returns an empty Response. Unlike the GET loop, any
     * reply other than the token verdict, whether success or error, is returned after one attempt.
     */
    private Response post(String url,String xRequestId, JsonObject requestBody) throws ClientHandlerException, TSResponseException{

        Response response =new Response();
        Gson gson = new Gson();
        WebResource webResource;

        int retryCount=0;
        while (retryCount < this.retryPolicy.getMaxRetries()) {

            if(requestBody==null){
                break;
            }

            ClientResponse clientResponse;
            // With no token yet, as during the first login, the request is sent without an
            // Authorization header.
            if (this.user.accessToken == null || this.user.accessToken.equals("")) {
                webResource = this.client.resource(url);
                clientResponse = webResource.type(MediaType.APPLICATION_JSON).header(X_REQUEST_ID, xRequestId).post(ClientResponse.class, requestBody.toString());
            } else {
                webResource = this.client.resource(url);
                WebResource.Builder webResourceBuilder =webResource.header("Authorization","Bearer " + this.user.accessToken).header(X_REQUEST_ID, xRequestId);
                clientResponse = webResourceBuilder.type(MediaType.APPLICATION_JSON).post(ClientResponse.class, requestBody.toString());
            }

            String outputInString = clientResponse.getEntity(String.class);
            JsonObject responseJson = gson.fromJson(outputInString, JsonObject.class);
            response.setResponseAndhttpStatus(responseJson, clientResponse.getStatus());

            JsonElement verdict = response.getResponseJson().get("verdict");
            if (isExpiredTokenVerdict(response, verdict)) {
                retryCount++;
                this.user.userLogin(this);
            } else {
                break;
            }
        }
        return response;
    }

}
