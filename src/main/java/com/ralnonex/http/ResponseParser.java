/*
 * Turns API responses into domain objects, where each response JSON has a "verdict", a "message"
 * and a "data" object. The consent helpers fill in or create a Consent. The score helpers map
 * "data" with Gson and then decrypt the score with the client's private key. A verdict other than
 * "success" makes the score helpers throw TSResponseException, while the consent helpers return a
 * Consent holding only the fields they could set.
 */
package com.ralnonex.http;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralnonex.domain.Consent;
import com.ralnonex.domain.CreditInsight;
import com.ralnonex.domain.CreditInsightDetail;
import com.ralnonex.domain.Response;
import com.ralnonex.exception.TSResponseException;

import java.time.ZonedDateTime;

public class ResponseParser {

    /**
     * The error text of a failed call: the body's message, or "response is null" when no response
     * came.
     */
    static String getErrorMessage(Response response) {
        return response == null ? "response is null" : response.getResponseJson().get("message").getAsString();
    }

    /**
     * Updates the given consent in place and returns it; "data" must be a JSON object even when
     * the verdict is not success.
     */
    public static Consent setConsent(Consent consent, Response response) {

        JsonElement data = response.getResponseJson().get("data");
        JsonObject dataJson = data.getAsJsonObject();

        String message = response.getResponseJson().get("message").getAsString();
        String verdict = response.getResponseJson().get("verdict").getAsString();
        // The verdict and message are recorded for every verdict, so callers can read a failure
        // from getConsentStatus().
        consent.setConsentStatus(verdict, message);

        // Only a success verdict copies the optional data fields, and each is copied only when
        // present.
        if (verdict.equals("success")) {

            if (dataJson.has("consent_id")) {
                consent.setConsentId(dataJson.get("consent_id").getAsString());
            }
            if (dataJson.has("expired_at")) {
                // expired_at must be an ISO-8601 date-time with offset or zone, or
                // ZonedDateTime.parse throws DateTimeParseException.
                consent.setConsentExpiryDate(ZonedDateTime.parse(dataJson.get("expired_at").getAsString()));
            }
            if (dataJson.has("used_count")) {
                consent.setUsedCount(dataJson.get("used_count").getAsInt());
            }
            if (dataJson.has("max_usages")) {
                consent.setMaxUsages(dataJson.get("max_usages").getAsInt());
            }
            if (dataJson.has("delivery_status")) {
                consent.setDeliveryStatus(dataJson.get("delivery_status").getAsString());
            }
            if (dataJson.has("response_status")) {
                consent.setResponseStatus(dataJson.get("response_status").getAsString());
            }
        }
        return consent;
    }

    /**
     * Creates a new Consent holding only the integer request_id from data; on any other verdict
     * the request id is left unset.
     */
    public static Consent setRequestId(Response response) {

        Consent consent = new Consent();
        String verdict = response.getResponseJson().get("verdict").getAsString();
        if (verdict.equals("success")) {
            JsonElement data = response.getResponseJson().get("data");
            JsonObject dataJson = data.getAsJsonObject();
            int requestId = dataJson.get("request_id").getAsInt();
            consent.setRequestId(requestId);
        }
        return consent;
    }

    /**
     * Maps data to a CreditInsight and decrypts its score with the private key; any decryption
     * exception becomes TSResponseException.
     */
    public static CreditInsight getCreditScoreFromResponse(Response response, String privateKey) throws TSResponseException {
        Gson gson = new Gson();

        String verdict = response.getResponseJson().get("verdict").getAsString();
        if (!"success".equals(verdict)) {
            throw new TSResponseException("Error while getting response.");
        }
        JsonElement dataJson = response.getResponseJson().get("data");

        // Gson fills fields by name, so the score read next is still in its encrypted form.
        CreditInsight creditInsight = gson.fromJson(dataJson, CreditInsight.class);

        try {
            creditInsight.decrypt(creditInsight.getScore(), privateKey);
        } catch (Exception e) {
            throw new TSResponseException("Failed to decrypt credit score!");
        }

        return creditInsight;
    }

    /**
     * Maps data to a CreditInsightDetail, then fills the consent expiry and the verify flag and
     * decrypts the score, in that order; a missing field or a failed decryption throws
     * TSResponseException.
     */
    public static CreditInsightDetail getCreditInsightDetailFromResponse(Response response, String privateKey)
            throws TSResponseException {

        String verdict = response.getResponseJson().get("verdict").getAsString();
        String message = response.getResponseJson().get("message").getAsString();
        if (!"success".equals(verdict)) {
            // The message includes the verdict and text, e.g. verdict "x" and message "y" give
            // "received x, y".
            throw new TSResponseException(String.format("received %s, %s", verdict, message));
        }

        JsonElement data = response.getResponseJson().get("data");
        JsonObject dataJson = data.getAsJsonObject();
        Gson gson = new Gson();

        CreditInsightDetail insightDetail = gson.fromJson(data, CreditInsightDetail.class);
        // Needs the consent object that Gson built from data, because the expiry date is stored on
        // it.
        setExpiredAt(insightDetail, dataJson);
        setVerify(insightDetail, dataJson);
        decryptScore(insightDetail, privateKey);
        return insightDetail;
    }

    private static void decryptScore(CreditInsightDetail insightDetail, String privateKey) throws TSResponseException {
        try {
            insightDetail.decrypt(insightDetail.getScore(), privateKey);
        } catch (Exception e) {
            throw new TSResponseException("Failed to decrypt credit score");
        }
    }

    /**
     * Requires both the mapped consent and data.consent_info.expired_at; either one missing throws
     * before anything is set.
     */
    private static void setExpiredAt(CreditInsightDetail insightDetail, JsonObject dataJson) throws TSResponseException {
        if (insightDetail.getConsent() == null) {
            throw new TSResponseException("consent_info is not present in the response");
        }
        JsonObject consentInfo = dataJson.getAsJsonObject("consent_info");
        if (consentInfo == null) {
            throw new TSResponseException("consent_info is not present in the response");
        }
        if (consentInfo.get("expired_at") == null) {
            throw new TSResponseException("consent_info.expired_at is not present in the response");
        }
        String expiredAt = consentInfo.get("expired_at").getAsString();
        ZonedDateTime expiredDate = ZonedDateTime.parse(expiredAt);
        insightDetail.getConsent().setConsentExpiryDate(expiredDate);
    }

    /**
     * Copies data.other.verify as a string onto the nested CreditInsight; a missing other object
     * or verify field throws.
     */
    private static void setVerify(CreditInsightDetail insightDetail, JsonObject dataJson) throws TSResponseException {
        JsonObject other = dataJson.getAsJsonObject("other");
        if (other == null) {
            throw new TSResponseException("other field is not present in the response");
        }
        if (other.get("verify") == null) {
            throw new TSResponseException("other.verify is not present in the response");
        }
        String verify = other.get("verify").getAsString();
        insightDetail.getCreditInsight().setVerify(verify);
    }
}
