/*
 * Implements the ICreditInsight operations by turning individual arguments into a JSON body. The
 * create methods then delegate to ScoreApi's protected POST methods, and OTP verification uses a
 * GET. createBodyRequest is the shared builder: it encrypts the MSISDN with the first configured
 * telco public key, adds the client code and copies each non-null field from the per-call map.
 * Entries come from a HashMap, so their order in the body is not fixed.
 */
package com.ralnonex.http;

import com.google.gson.JsonObject;
import com.ralnonex.config.AppConfig;
import com.ralnonex.domain.Consent;
import com.ralnonex.domain.CreditInsight;
import com.ralnonex.domain.CreditInsightDetail;
import com.ralnonex.domain.Response;
import com.ralnonex.exception.InvalidParamException;
import com.ralnonex.exception.TSResponseException;
import com.ralnonex.utlity.EncryptDecryptUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;

import net.jodah.failsafe.RetryPolicy;

/**
 * @description Telco API calls :
 */
public class TelcoApi extends ScoreApi implements ICreditInsight {

    public TelcoApi(AppConfig appConfig,RetryPolicy<Object> retryPolicy) {
        super(appConfig,retryPolicy);
    }

    /**
     * The otp, sms_version and external_source_id values reach the body only when non-null, since
     * createBodyRequest skips null entries.
     */
    @Override
    public Consent createOtpRequest(String xRequestId, String msisdn, String msisdnPrefix, String externalSourceId, String otp, String smsVersion,String delegatedClientAlias) throws TSResponseException {

        Map<String, String> data = new HashMap<String, String>();
        data.put("otp", otp);
        data.put("sms_version", smsVersion);
        data.put("external_source_id", externalSourceId);

        JsonObject requestBody = createBodyRequest(msisdn, data);
        return  super.createOtpRequest(xRequestId, requestBody);
    }

    /**
     * Sends request_id, plus an otp query parameter only when the consent holds an OTP. A 200
     * reply is applied to the given consent through ResponseParser.setConsent.
     */
    @Override
    public Consent verifyOtp(String xRequestId, Consent consent) throws TSResponseException {

        if (consent == null) {
            throw new InvalidParamException("consent is not valid.");
        }

        MultivaluedMap<String, String> queryParam = new MultivaluedHashMap<String, String>();
        List<String> requestIdList = new ArrayList<String>();
        requestIdList.add(String.valueOf(consent.getRequestId()));
        queryParam.put("request_id", requestIdList);
        if (consent.getOtp() != null) {
            List<String> otpList = new ArrayList<String>();
            otpList.add(consent.getOtp());
            queryParam.put("otp", otpList);
        }
        Response response = makeRequest(this.appConfig.getScoreUrl() + Constants.RouteVerifyOtp, "GET", xRequestId, null, queryParam);

        if (response != null && response.getHttpStatus() == 200) {
            return ResponseParser.setConsent(consent, response);
        } else {
             throw new TSResponseException(ResponseParser.getErrorMessage(response),response);
        }
    }

    /**
     * The body gets plan_code, id_type, id_value and score_version beside the encrypted MSISDN and
     * client code. The inherited internal-consent call then parses the CreditInsight.
     */
    @Override
    public CreditInsight createCreditScoreRequestInternalConsent(String xRequestId, String msisdn, String msisdnPrefix,String planCode,String idType, String idValue,String scoreVersion,String delegatedClientAlias) throws TSResponseException{

       Map<String, String> data = new HashMap<String, String>();
        data.put("plan_code", planCode);
        data.put("id_type", idType);
        data.put("id_value", idValue);
        data.put("score_version", scoreVersion);

        JsonObject requestBody = createBodyRequest(msisdn, data);

        return super.createCreditScoreRequestInternalConsent(xRequestId, requestBody);
    }

    /**
     * The int requestId is always written as text, so a requestId of 0 is sent as "0" and is never
     * dropped the way a null field is.
     */
    @Override
    public CreditInsightDetail createCreditScoreRequestWithOtp(String xRequestId, String msisdn, String otp, int requestId, String msisdnPrefix, String planCode, String idType, String idValue, String scoreVersion, String delegatedClientAlias) throws TSResponseException{

        Map<String, String> data = new HashMap<String, String>();
        data.put("plan_code", planCode);
        data.put("id_type", idType);
        data.put("id_value", idValue);
        data.put("score_version", scoreVersion);
        data.put("request_id", String.valueOf(requestId));
        data.put("otp", otp);

        JsonObject requestBody = createBodyRequest(msisdn, data);
        return super.createCreditScoreRequestWithOtp(xRequestId, requestBody);
    }

    /**
     * Only sms_version and external_source_id are added to the body before the consent SMS call.
     */
    @Override
    public Consent createConsentSMSRequest(String xRequestId, String msisdn, String msisdnPrefix, String externalSourceId, String smsVersion, String delegatedClientAlias) throws TSResponseException{

       Map<String, String> data = new HashMap<String, String>();
        data.put("sms_version", smsVersion);
        data.put("external_source_id", externalSourceId);
        JsonObject requestBody = createBodyRequest(msisdn, data);
        return super.createConsentSMSRequest(xRequestId, requestBody);
    }

    /**
     * Sends external_source_id and sms_version together with the plan and id fields, combining the
     * data of the consent SMS and score requests in one body.
     */
    @Override
    public CreditInsight createCreditScoreRequestExternalConsent(String xRequestId, String msisdn, String externalSourceId, String msisdnPrefix, String planCode, String idType, String idValue, String scoreVersion, String smsVersion, String delegatedClientAlias) throws TSResponseException{


        Map<String, String> data = new HashMap<String, String>();
        data.put("plan_code", planCode);
        data.put("id_type", idType);
        data.put("id_value", idValue);
        data.put("score_version", scoreVersion);
        data.put("sms_version", smsVersion);
        data.put("external_source_id", externalSourceId);

        JsonObject requestBody = createBodyRequest(msisdn, data);
        return super.createCreditScoreRequestExternalConsent(xRequestId, requestBody);
    }

    /**
     * A null msisdn leaves requested_msisdn out of the body. A blank one such as "  " is added
     * unencrypted as given. Any other value is replaced by its encryption. An exception during
     * encryption, including an empty telco key list, is printed and rethrown as
     * InvalidParamException.
     */
    private JsonObject createBodyRequest(String msisdn, Map<String, String> data) throws InvalidParamException {

        JsonObject reqBody = new JsonObject();

        if (msisdn != null) {
            if (!msisdn.trim().isEmpty()) {

                try {
                    msisdn = EncryptDecryptUtil.encryptText(msisdn,this.appConfig.getTelcoKeys().get(0).getPublicKey() );
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new InvalidParamException("Encryption of MSISDN failed!");
                }
            }
            reqBody.addProperty("requested_msisdn", msisdn);
        }

        // client_code is written before the map entries, so a map key of the same name would
        // overwrite it.
        reqBody.addProperty("client_code", this.appConfig.getClient().getClientCode());

        for (Map.Entry<String, String> item : data.entrySet()) {
            if (item.getValue() != null) {
                reqBody.addProperty(item.getKey(), item.getValue());
            }
        }
        return reqBody;
    }

}
