package com.ralnonex;

import com.ralnonex.domain.Consent;
import com.ralnonex.domain.CreditInsightDetail;
import com.ralnonex.exception.InvalidParamException;
import com.ralnonex.exception.TSResponseException;
import com.ralnonex.http.ICreditInsight;

/**
 * Credit Insight otp sms consent class
 */
public class CreditInsightOTPSMS extends CreditInsightInternalConsent {

    /**
     * otp verification result list
     */
    public static final String OTP_VERIFICATION_SUCCESS = "success";
    /**
     * Verification results are plain strings. Compare them with equals, since no enum backs them.
     */
    public static final String OTP_VERIFICATION_INCORRECT_OTP = "incorrect_otp";
    public static final String OTP_VERIFICATION_RECORD_NOT_FOUND = "record_not_found";
    public static final String OTP_VERIFICATION_LIMIT_EXCEEDED = "limit_exceeded";
    public static final String OTP_VERIFICATION_FAILURE = "failure";

    /**
     * @param api Credit Insight APIs
     */
    public CreditInsightOTPSMS(ICreditInsight api) {
        super(api);
    }

    /**
     * otp sms consent request gateway
     * one time password sms consent request and returns Consent entity of the request user the consent with requestId,
     * otp field in returned Consent is null.
     *
     * @param xRequestId
     * @param msisdn               the mobile phone number
     * @param msisdnPrefix         the mobile phone number prefix, such as 84 for Vietnam (optional)
     * @param externalSourceId     the external consent ID (optional)
     * @param otp                  the one time password (OTP), sent by user to the consent request phone number (optional)
     * @param smsVersion           Version of the consent request SMS (optional)
     * @param delegatedClientAlias
     * @return Response    Consent object with null otp
     * @throws TSResponseException
     */
    @Override
    public Consent requestConsent(
            String xRequestId,
            String msisdn,
            String msisdnPrefix,
            String externalSourceId,
            String otp,
            String smsVersion,
            String delegatedClientAlias) throws TSResponseException {
        // otp is forwarded as given, unlike the plain SMS flow, which drops it.
        return api.createOtpRequest(xRequestId, msisdn, msisdnPrefix, externalSourceId, otp, smsVersion,
                delegatedClientAlias);
    }

    /**
     * otp consent Short Message Services (SMS) delivery status (get your own OPEN consent requested with otp sms)
     * consent delivery status from DELIVERY_STATUS_PENDING to DELIVERY_STATUS_DELIVERED.
     *
     * @param xRequestId
     * @param consent    sending consent from gateway
     * @return consent delivery status
     * @throws TSResponseException
     */
    @Override
    public String getConsentDeliveryStatus(
            String xRequestId,
            Consent consent) throws TSResponseException {
        // Guarding first makes a null consent fail with InvalidParamException rather than a
        // NullPointerException from getRequestId.
        if (consent == null) throw new InvalidParamException("Consent is NULL !");
        // Only the numeric requestId is sent. A Consent whose requestId was never set still
        // carries the default 0.
        return api.checkOtpSMSStatus(xRequestId, consent.getRequestId());
    }

    /**
     * otp sms consent verification, with user otp and internal otp sms requested.
     * method verifies user consent and require users  / accounting
     *
     * @param xRequestId
     * @param consent    consent to verify
     * @return response of your own internal user
     * @throws TSResponseException
     */
    @Override
    public Consent verifyConsent(
            String xRequestId,
            Consent consent) throws TSResponseException {
        // Unlike getConsentDeliveryStatus, there is no null guard here. The whole Consent,
        // including its otp, goes to verifyOtp.
        return api.verifyOtp(xRequestId, consent);
    }

    /**
     * This method create CreditInsight Objects which algorithm strategy includes
     * credit insight and Consent of the user.
     *
     * @param xRequestId
     * @param msisdn               mobile phone number in international format
     * @param requestId            otp request id (sent by user)
     * @param otp                  otp sent to the msisdn by user
     * @param msisdnPrefix         msisdn country code prefix(optional)
     * @param planCode             pricing plan code (optional)
     * @param idType               identification type (optional)
     * @param idValue              identification value (optional)
     * @param scoreVersion         version of score interface result (optional)
     * @param delegatedClientAlias delegated token or client alias (optional)
     * @return CreditInsight object contain credit score information of the requested phone number.
     * @throws TSResponseException
     */
    public CreditInsightDetail getCreditScoreWithOtp(
            String xRequestId,
            String msisdn,
            int requestId,
            String otp,
            String msisdnPrefix,
            String planCode,
            String idType,
            String idValue,
            String scoreVersion,
            String delegatedClientAlias) throws TSResponseException {
        // The api call takes otp before requestId, unlike this method's own parameter order.
        // Swapping them would not compile, since one is String and the other int. The result is a
        // CreditInsightDetail, carrying the consent alongside the insight.
        return api.createCreditScoreRequestWithOtp(
                xRequestId,
                msisdn,
                otp,
                requestId,
                msisdnPrefix,
                planCode,
                idType,
                idValue,
                scoreVersion,
                delegatedClientAlias);
    }

}
