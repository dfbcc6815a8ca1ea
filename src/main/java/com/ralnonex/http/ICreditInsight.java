/*
 * Declares the credit score operations an API client offers: create OTP or SMS consent requests,
 * check or verify them, and create credit score requests under internal, OTP or external consent.
 * Each method takes a caller-chosen request id first; the example programs use a fresh UUID for
 * each call. Many parameters are adjacent Strings, so arguments can be passed in the wrong order
 * without a compile error.
 */
package com.ralnonex.http;

import com.ralnonex.domain.Consent;
import com.ralnonex.domain.CreditInsight;
import com.ralnonex.domain.CreditInsightDetail;
import com.ralnonex.exception.TSResponseException;

public interface ICreditInsight {


    /**
     * Starts an OTP SMS consent for the MSISDN; the returned Consent carries the request id that
     * the verify and score calls need.
     */
    Consent createOtpRequest(String xRequestId, String msisdn, String msisdnPrefix,
                             String externalSourceId, String otp, String smsVersion,
                             String delegatedClientAlias) throws TSResponseException;

    /**
     * Looks up the status of an OTP request by its integer request id.
     */
    String checkOtpSMSStatus(String xRequestId, int requestId) throws TSResponseException;

    /**
     * Sends the OTP held in the consent and returns the consent with the verdict applied.
     */
    Consent verifyOtp(String xRequestId, Consent consent) throws TSResponseException;

    /**
     * Requests a score for an MSISDN whose consent is already verified.
     */
    CreditInsight createCreditScoreRequestInternalConsent(String xRequestId, String msisdn,
                                                          String msisdnPrefix, String planCode, String idType,
                                                          String idValue, String scoreVersion, String delegatedClientAlias) throws TSResponseException;

    /**
     * The OTP comes before requestId here, unlike the order in the Consent-based calls.
     */
    CreditInsightDetail createCreditScoreRequestWithOtp(String xRequestId, String msisdn,
                                                        String otp, int requestId, String msisdnPrefix, String planCode,
                                                        String idType, String idValue, String scoreVersion,
                                                        String delegatedClientAlias) throws TSResponseException;

    /**
     * Starts an SMS consent that the borrower accepts or rejects.
     */
    Consent createConsentSMSRequest(
            String xRequestId, String msisdn, String msisdnPrefix,
            String externalSourceId, String smsVersion, String delegatedClientAlias) throws TSResponseException;

    /**
     * Returns the consent with the latest response status of the SMS request.
     */
    Consent checkConsentSMSStatus(String xRequestId, Consent consent) throws TSResponseException;

    /**
     * externalSourceId is the third argument, ahead of msisdnPrefix.
     */
    CreditInsight createCreditScoreRequestExternalConsent(String xRequestId, String msisdn, String externalSourceId, String msisdnPrefix,
                                                          String planCode, String idType, String idValue,
                                                          String scoreVersion, String smsVersion, String delegatedClientAlias) throws TSResponseException;
}
