package com.ralnonex;

import com.ralnonex.domain.Consent;
import com.ralnonex.exception.TSResponseException;
import com.ralnonex.http.ICreditInsight;

/**
 * Credit Insight sms consent class
 */
public class CreditInsightSMS extends CreditInsightInternalConsent {

    /**
     * sms verification result list
     */
    public static final String SMS_VERIFICATION_ACCEPTED = "accepted";
    /**
     * Verification results are plain strings. Compare them with equals.
     */
    public static final String SMS_VERIFICATION_REJECTED = "rejected";
    public static final String SMS_VERIFICATION_WAITING = "waiting";

    /**
     * @param api Credit Insight APIs
     */
    public CreditInsightSMS(ICreditInsight api) {
        super(api);
    }

    /**
     * sms consent request gateway,
     * this method send a Short Message Services (SMS) consent request
     * the user and returns Consent entity of the request user the consent with requestId,
     * otp field in returned Consent is always null.
     *
     * @param xRequestId
     * @param msisdn               the mobile phone number
     * @param msisdnPrefix         the mobile phone number prefix, such as 84 for Vietnam (optional)
     * @param externalSourceId     the external consent ID (optional)
     * @param otp                  the one time password (OTP), sent by user to the consent request phone number (optional)
     * @param smsVersion           Version of the consent request SMS (optional)
     * @param delegatedClientAlias
     * @return Response   the user Consent with null otp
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
        // otp is accepted only to match the base signature. It is not sent, because the SMS
        // request call takes no otp.
        return api.createConsentSMSRequest(xRequestId, msisdn, msisdnPrefix, externalSourceId, smsVersion,
                delegatedClientAlias);
    }

    /**
     * sms consent Short Message Services (SMS) delivery status from DELIVERY_STATUS_PENDING
     * to DELIVERY_STATUS_DELIVERED.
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
        // This fetches the full Consent and keeps only its delivery status. A null consent is not
        // guarded here.
        return api.checkConsentSMSStatus(xRequestId, consent).getDeliveryStatus();
    }

    /**
     * sms consent verification, with user original requested Consent as url path an Id
     * method verifies user consent and return response Consent of your internal service user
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
        // This is the same api call as getConsentDeliveryStatus. Verification reads the current
        // consent state and returns it whole.
        return api.checkConsentSMSStatus(xRequestId, consent);
    }

}
