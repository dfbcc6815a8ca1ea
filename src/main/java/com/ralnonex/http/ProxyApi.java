/*
 * Sends credit score and consent requests through a proxy for several telcos at once. Each public
 * method gathers its optional arguments into a map, turns them into a JSON body with
 * createBodyRequest, and passes the body to the same-named overload inherited from ScoreApi. The
 * body holds the MSISDN encrypted separately with every configured telco public key, plus the
 * client code. verifyOtp is the exception: it posts the consent's request id and OTP itself and
 * parses the reply through ResponseParser.
 */
package com.ralnonex.http;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ralnonex.config.AppConfig;
import com.ralnonex.config.TelcoPublicKey;
import com.ralnonex.domain.Consent;
import com.ralnonex.domain.CreditInsight;
import com.ralnonex.domain.CreditInsightDetail;
import com.ralnonex.domain.Response;
import com.ralnonex.exception.InvalidParamException;
import com.ralnonex.exception.TSResponseException;
import com.ralnonex.utlity.EncryptDecryptUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import net.jodah.failsafe.RetryPolicy;

public class ProxyApi extends ScoreApi implements ICreditInsight {
    public ProxyApi(AppConfig appConfig, RetryPolicy<Object> retryPolicy) {
        super(appConfig, retryPolicy);
    }

    /**
     * Null arguments are dropped from the body, so callers may pass null for any optional field.
     */
    @Override
    public Consent createOtpRequest(String xRequestId, String msisdn, String msisdnPrefix, String externalSourceId,
                                    String otp, String smsVersion, String delegatedClientAlias) throws TSResponseException {
        Map<String, String> data = new HashMap<>();
        data.put("otp", otp);
        data.put("sms_version", smsVersion);
        data.put("external_source_id", externalSourceId);
        data.put("msisdn_prefix", msisdnPrefix);
        data.put("delegated_client_alias", delegatedClientAlias);
        JsonObject requestBody = createBodyRequest(msisdn, data);

        return createOtpRequest(xRequestId, requestBody);
    }

    /**
     * The Consent passed in is updated by ResponseParser.setConsent and returned, not copied.
     */
    @Override
    public Consent verifyOtp(String xRequestId, Consent consent) throws TSResponseException {
        if (consent == null) {
            throw new InvalidParamException("consent is not valid.");
        }

        // Only request_id and, if set, otp are sent; the MSISDN and client code are not part of
        // this body.
        JsonObject reqBody = new JsonObject();
        reqBody.addProperty("request_id", consent.getRequestId());
        if (consent.getOtp() != null) {
            reqBody.addProperty("otp", consent.getOtp());
        }
        Response response = makeRequest(appConfig.getScoreUrl() + Constants.RouteVerifyOtp,
                "POST",
                xRequestId,
                reqBody,
                null
        );
        // Any status other than 200 counts as failure, and the error text is taken from the body's
        // "message" field; no response at all fails with "response is null".
        if (response == null || response.getHttpStatus() != 200) {
            String errorMessage = ResponseParser.getErrorMessage(response);
            throw new TSResponseException(errorMessage, response);
        }

        return ResponseParser.setConsent(consent, response);
    }

    @Override
    public CreditInsight createCreditScoreRequestInternalConsent(String xRequestId, String msisdn, String msisdnPrefix, String planCode,
                                                                 String idType, String idValue, String scoreVersion, String delegatedClientAlias) throws TSResponseException {
        Map<String, String> data = new HashMap<>();
        data.put("plan_code", planCode);
        data.put("id_type", idType);
        data.put("id_value", idValue);
        data.put("msisdn_prefix", msisdnPrefix);
        data.put("score_version", scoreVersion);
        data.put("delegated_client_alias", delegatedClientAlias);
        JsonObject requestBody = createBodyRequest(msisdn, data);

        // Delegates to the inherited overload that takes the prepared JSON body.
        return createCreditScoreRequestInternalConsent(xRequestId, requestBody);
    }

    @Override
    public CreditInsightDetail createCreditScoreRequestWithOtp(String xRequestId, String msisdn,
                                                               String otp, int requestId, String msisdnPrefix,
                                                               String planCode, String idType,
                                                               String idValue, String scoreVersion,
                                                               String delegatedClientAlias) throws TSResponseException {
        Map<String, String> data = new HashMap<>();
        data.put("plan_code", planCode);
        data.put("id_type", idType);
        data.put("id_value", idValue);
        // requestId is a primitive int, so request_id is always sent, e.g. 42 becomes "42".
        data.put("request_id", String.valueOf(requestId));
        data.put("otp", otp);
        data.put("msisdn_prefix", msisdnPrefix);
        data.put("score_version", scoreVersion);
        data.put("delegated_client_alias", delegatedClientAlias);
        JsonObject requestBody = createBodyRequest(msisdn, data);

        return createCreditScoreRequestWithOtp(xRequestId, requestBody);
    }

    @Override
    public Consent createConsentSMSRequest(
            String xRequestId, String msisdn, String msisdnPrefix,
            String externalSourceId, String smsVersion, String delegatedClientAlias) throws TSResponseException {
        Map<String, String> data = new HashMap<>();
        data.put("sms_version", smsVersion);
        data.put("external_source_id", externalSourceId);
        data.put("msisdn_prefix", msisdnPrefix);
        data.put("delegated_client_alias", delegatedClientAlias);
        JsonObject requestBody = createBodyRequest(msisdn, data);

        return createConsentSMSRequest(xRequestId, requestBody);
    }

    @Override
    public CreditInsight createCreditScoreRequestExternalConsent(String xRequestId, String msisdn,
                                                                 String externalSourceId, String msisdnPrefix, String planCode,
                                                                 String idType, String idValue,
                                                                 String scoreVersion, String smsVersion,
                                                                 String delegatedClientAlias) throws TSResponseException {
        Map<String, String> data = new HashMap<>();
        data.put("plan_code", planCode);
        data.put("id_type", idType);
        data.put("id_value", idValue);
        data.put("score_version", scoreVersion);
        data.put("sms_version", smsVersion);
        data.put("external_source_id", externalSourceId);
        data.put("msisdn_prefix", msisdnPrefix);
        data.put("delegated_client_alias", delegatedClientAlias);
        JsonObject requestBody = createBodyRequest(msisdn, data);

        return createCreditScoreRequestExternalConsent(xRequestId, requestBody);
    }

    /**
     * Builds the shared request body: requested_msisdns when the MSISDN yields a value, then
     * client_code, then each data entry whose value is not null.
     */
    private JsonObject createBodyRequest(String msisdn, Map<String, String> data) throws InvalidParamException {
        JsonObject reqBody = new JsonObject();

        // encrypting msisdn
        String encryptedMSISDN = encryptMSISDN(msisdn);
        // A null MSISDN adds no requested_msisdns; a blank one is added as given, since
        // encryptMSISDN returns it unchanged.
        if (encryptedMSISDN != null) {
            reqBody.addProperty("requested_msisdns", encryptedMSISDN);
        }

        // client_code is written before the data entries, so a "client_code" key in data would
        // replace it.
        reqBody.addProperty("client_code", appConfig.getClient().getClientCode());
        for (Map.Entry<String, String> item : data.entrySet()) {
            if (item.getValue() != null) {
                reqBody.addProperty(item.getKey(), item.getValue());
            }
        }
        return reqBody;
    }

    /**
     * Encrypts the MSISDN once per configured telco key and returns a JSON string mapping each
     * telco code to its ciphertext, e.g. {"telco_code_1":"…","telco_code_n":"…"}.
     */
    private String encryptMSISDN(String msisdn) throws InvalidParamException {
        if (msisdn == null || msisdn.trim().isEmpty()) {
            return msisdn;
        }
        Map<String, String> mapMSISDNs = new HashMap<>();
        for (TelcoPublicKey item : appConfig.getTelcoKeys()) {
            String tmpMSISDN;
            try {
                // If any single key fails, the whole request fails with InvalidParamException; no
                // partial map is sent.
                tmpMSISDN = EncryptDecryptUtil.encryptText(msisdn, item.getPublicKey());
            } catch (Exception e) {
                e.printStackTrace();
                throw new InvalidParamException("Encryption of MSISDN failed!");
            }
            // Two keys with the same telco code leave only the last ciphertext in the map.
            mapMSISDNs.put(item.getTelcoCode(), tmpMSISDN);
        }
        Gson gson = new Gson();
        Type gsonType = new TypeToken<HashMap>() {
        }.getType();
        // The map is serialized to a string, so requested_msisdns holds JSON text rather than a
        // nested object, with keys in HashMap order.
        return gson.toJson(mapMSISDNs, gsonType);
    }
}
