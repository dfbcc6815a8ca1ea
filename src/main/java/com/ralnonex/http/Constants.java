/*
 * Holds the API endpoint paths, each beginning with a slash.
 */
package com.ralnonex.http;

/**
 * Endpoint paths relative to the configured base URLs.
 */
public class Constants {
    public final static String RouteLoginUser = "/users/login";
    public final static String RouteCreateOtpRequest = "/otp_sms_requests/create";
    public final static String RouteCheckOtpSMSStatus = "/otp_sms_requests/status";
    public final static String RouteVerifyOtp = "/otp_sms_requests/verify";
    public final static String RouteCreateCreditScoreRequestInternalConsent = "/credit_score_requests/create/with_internal_consent";
    public final static String RouteCreateCreditScoreRequestWithOtp = "/credit_score_requests/create/with_otp";
    public final static String RouteCreateConsentSMSRequest = "/consent_sms_requests/create";
    public final static String RouteCheckConsentSMSStatus = "/consent_sms_requests/status";
    public final static String RouteCreateCreditScoreRequestExternalConsent = "/credit_score_requests/create/with_external_consent";
}
