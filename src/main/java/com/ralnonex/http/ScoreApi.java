/*
 * Wraps the score service endpoints. Each method builds its URL from the configured score base URL
 * plus a route constant and sends it through the inherited makeRequest with the caller's request
 * id. A 200 reply is turned into a domain object by ResponseParser. Any other status, or a null
 * response, becomes a TSResponseException built from ResponseParser's error message. The two
 * status checks are public GET calls that send request_id as a query parameter. The create methods
 * are protected POST calls that take a ready JSON body, so a subclass must build the body and call
 * them.
 */
package com.ralnonex.http;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralnonex.config.AppConfig;
import com.ralnonex.domain.Consent;
import com.ralnonex.domain.CreditInsight;
import com.ralnonex.domain.CreditInsightDetail;
import com.ralnonex.domain.Response;
import com.ralnonex.exception.InvalidParamException;
import com.ralnonex.exception.TSResponseException;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;

import net.jodah.failsafe.RetryPolicy;

/**
 * @description Score API calls :
 */
public class ScoreApi extends TSApi {

    /**
     * A null retryPolicy is accepted here, because TSApi then substitutes its default policy.
     */
    protected ScoreApi(AppConfig appConfig,RetryPolicy<Object> retryPolicy) {
        super(appConfig, retryPolicy);
    }

    /**
     * Returns the delivery_status string from the data object of a 200 reply. A requestId of zero
     * or below is rejected before any request: 0 throws InvalidParamException, while 42 is sent as
     * request_id=42.
     */
    public String checkOtpSMSStatus(String xRequestId, int requestId) throws TSResponseException {

        if (requestId <= 0) {
            throw new InvalidParamException("requestId is not valid");
        }
        MultivaluedMap<String, String> queryParam = new MultivaluedHashMap<String, String>();
        List<String> requestIdList = new ArrayList<String>();
        requestIdList.add(String.valueOf(requestId));
        queryParam.put("request_id", requestIdList);

        Response response = makeRequest(this.appConfig.getScoreUrl() + Constants.RouteCheckOtpSMSStatus, "GET", xRequestId, null, queryParam);
        if (response != null && response.getHttpStatus() == 200) {
            JsonElement data = response.getResponseJson().get("data");
            return data.getAsJsonObject().get("delivery_status").getAsString();
        } else {
            // Unlike the POST methods below, this error carries only the message and not the
            // Response.
            throw new TSResponseException(ResponseParser.getErrorMessage(response));
        }
    }

    /**
     * The consent is needed for its request id, and it is also passed with the 200 reply to
     * ResponseParser.setConsent, whose result is returned.
     */
    public Consent checkConsentSMSStatus(String xRequestId, Consent consent) throws TSResponseException {

        if (consent == null) {
            throw new InvalidParamException("consent is not valid");
        }
        MultivaluedMap<String, String> queryParam = new MultivaluedHashMap<String, String>();
        List<String> requestIdList = new ArrayList<String>();
        requestIdList.add(String.valueOf(consent.getRequestId()));
        queryParam.put("request_id", requestIdList);
        Response response = makeRequest(this.appConfig.getScoreUrl() + Constants.RouteCheckConsentSMSStatus, "GET", xRequestId, null, queryParam);

        if (response != null && response.getHttpStatus() == 200) {
            return ResponseParser.setConsent(consent, response);
        } else {
            throw new TSResponseException(ResponseParser.getErrorMessage(response));
        }
    }

    /**
     * This method and createConsentSMSRequest both pass a 200 reply to ResponseParser.setRequestId
     * and return the Consent it gives back, rather than taking a caller's Consent.
     */
    protected Consent createOtpRequest(String xRequestId, JsonObject requestBody) throws TSResponseException {

        Response response = makeRequest(this.appConfig.getScoreUrl() + Constants.RouteCreateOtpRequest, "POST", xRequestId, requestBody, null);
        if (response != null && response.getHttpStatus() == 200) {
            return ResponseParser.setRequestId(response);
        } else {
            throw new TSResponseException(ResponseParser.getErrorMessage(response),response);
        }
    }

    /**
     * The configured client's private key is passed with the 200 reply to ResponseParser, which
     * builds the CreditInsight. The external-consent variant below parses the same way against a
     * different route.
     */
    protected CreditInsight createCreditScoreRequestInternalConsent(String xRequestId, JsonObject requestBody) throws TSResponseException {

        Response response = makeRequest(this.appConfig.getScoreUrl() + Constants.RouteCreateCreditScoreRequestInternalConsent, "POST", xRequestId, requestBody, null);
        if (response != null && response.getHttpStatus() == 200) {
            return ResponseParser.getCreditScoreFromResponse(response, this.appConfig.getClient().getPrivateKey());
        } else {
            throw new TSResponseException(ResponseParser.getErrorMessage(response),response);
        }
    }

    /**
     * Follows the same flow as the internal-consent call, but the reply is parsed into a
     * CreditInsightDetail.
     */
    protected CreditInsightDetail createCreditScoreRequestWithOtp(String xRequestId, JsonObject requestBody) throws TSResponseException {

        Response response = makeRequest(this.appConfig.getScoreUrl() + Constants.RouteCreateCreditScoreRequestWithOtp, "POST", xRequestId, requestBody, null);
        if (response != null && response.getHttpStatus() == 200) {
            return ResponseParser.getCreditInsightDetailFromResponse(response, this.appConfig.getClient().getPrivateKey());
        } else {
            throw new TSResponseException(ResponseParser.getErrorMessage(response),response);
        }
    }

    protected Consent createConsentSMSRequest(String xRequestId, JsonObject requestBody) throws TSResponseException {

        Response response = makeRequest(this.appConfig.getScoreUrl() + Constants.RouteCreateConsentSMSRequest, "POST", xRequestId, requestBody, null);
        if (response != null && response.getHttpStatus() == 200) {
            return ResponseParser.setRequestId(response);
        } else {
            throw new TSResponseException(ResponseParser.getErrorMessage(response),response);
        }
    }

    protected CreditInsight createCreditScoreRequestExternalConsent(String xRequestId, JsonObject requestBody) throws TSResponseException {

        Response response = makeRequest(this.appConfig.getScoreUrl() + Constants.RouteCreateCreditScoreRequestExternalConsent, "POST", xRequestId, requestBody, null);
        if (response != null && response.getHttpStatus() == 200) {
            return ResponseParser.getCreditScoreFromResponse(response, this.appConfig.getClient().getPrivateKey());
        } else {
            throw new TSResponseException(ResponseParser.getErrorMessage(response),response);
        }
    }

}
