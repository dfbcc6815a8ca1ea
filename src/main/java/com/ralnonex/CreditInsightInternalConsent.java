package com.ralnonex;

import com.ralnonex.domain.Consent;
import com.ralnonex.domain.CreditInsight;
import com.ralnonex.exception.TSResponseException;
import com.ralnonex.http.ICreditInsight;

/**
 * Credit Insight open consent generic class
 */
public abstract class CreditInsightInternalConsent {

    /**
     * consent delivery status
     */
    public static final String DELIVERY_STATUS_PENDING = "pending";
    /**
     * getConsentDeliveryStatus returns a plain String, so compare results with these constants
     * using equals, not ==.
     */
    public static final String DELIVERY_STATUS_DELIVERED = "delivered";
    public static final String DELIVERY_STATUS_NOT_DELIVERED = "not_delivered";

    /**
     * Protected so subclasses call the shared ICreditInsight directly. It is set once by the
     * constructor and never replaced in this class.
     */
    protected ICreditInsight api;

    /**
     * default internal consent contract
     *
     * @param api Credit Insight APIs
     */
    protected CreditInsightInternalConsent(ICreditInsight api) {
        // No null check, so a null api only fails on the first call that uses it.
        this.api = api;
    }

    /**
     * internal consent request gateway,
     * this method send an user consent request and returns Consent entity of the request user the consent with requestId,
     *
     * @param xRequestId
     * @param msisdn               the mobile phone number
     * @param msisdnPrefix         the mobile phone number prefix, such as 84 for Vietnam (optional)
     * @param externalSourceId     the external consent ID (optional)
     * @param otp                  the one time password (OTP), sent by user to the consent request phone number (optional)
     * @param smsVersion           Version of the consent request SMS (optional)
     * @param delegatedClientAlias
     * @return Response user Consent for verification checking.
     * @throws TSResponseException
     */
    public abstract Consent requestConsent(
            String xRequestId,
            String msisdn,
            String msisdnPrefix,
            String externalSourceId,
            String otp,
            String smsVersion,
            String delegatedClientAlias) throws TSResponseException;

    /**
     * internal consent Short Message Services (SMS) delivery status (get your own OPEN consent )
     * consent delivery status from DELIVERY_STATUS_PENDING to DELIVERY_STATUS_DELIVERED.
     *
     * @param xRequestId
     * @param consent    sending consent from gateway
     * @return consent delivery status
     * @throws TSResponseException
     */
    public abstract String getConsentDeliveryStatus(String xRequestId, Consent consent) throws TSResponseException;

    /**
     * method verifies user consent and require users  / accounting
     *
     * @param xRequestId
     * @param consent    consent to verify
     * @return response of your own internal user
     * @throws TSResponseException
     */
    public abstract Consent verifyConsent(String xRequestId, Consent consent) throws TSResponseException;

    /**
     * This method create CreditInsight Objects which fetches user requested Credit Insight score.
     *
     * @param xRequestId
     * @param msisdn               mobile phone number in international format
     * @param msisdnPrefix         msisdn country code prefix(optional)
     * @param planCode             pricing plan code (optional)
     * @param idType               identification type (optional)
     * @param idValue              identification value (optional)
     * @param scoreVersion         version of score interface result (optional)
     * @param delegatedClientAlias delegated token or client alias (optional)
     * @return CreditInsight object contain credit score information of the requested phone number.
     * @throws TSResponseException
     */
    public CreditInsight getCreditScoreInternalConsent(
            String xRequestId,
            String msisdn,
            String msisdnPrefix,
            String planCode,
            String idType,
            String idValue,
            String scoreVersion,
            String delegatedClientAlias) throws TSResponseException {
        // The score call is concrete here, so every internal consent kind shares it. Unlike
        // requestConsent, it takes no externalSourceId or smsVersion. Parameters map one to one,
        // in the same order, onto the interface call.
        return api.createCreditScoreRequestInternalConsent(xRequestId,
                msisdn,
                msisdnPrefix,
                planCode,
                idType,
                idValue,
                scoreVersion,
                delegatedClientAlias);
    }

}
