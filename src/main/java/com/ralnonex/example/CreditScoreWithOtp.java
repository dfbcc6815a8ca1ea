package com.ralnonex.example;

import com.ralnonex.CreditInsightOTPSMS;
import com.ralnonex.domain.Consent;
import com.ralnonex.domain.CreditInsight;
import com.ralnonex.domain.CreditInsightDetail;
import com.ralnonex.exception.TSResponseException;
import com.ralnonex.http.TelcoApi;

import java.io.IOException;
import java.util.UUID;

/**
 * A demonstration of the OTP SMS Flow for Credit Scoring.
 * In your application, you should implement either the 3 steps or 2 steps flow.
 */
public class CreditScoreWithOtp extends BaseCreditScore {
    /**
     * Runs both flows one after the other against the same API. Each flow requests its own
     * consent, so the two never share a consent request.
     */
    public static void main(String[] args) throws IOException, TSResponseException {
        TelcoApi api = BaseCreditScore.initilizeTelcoApi();
        CreditInsightOTPSMS creditInsightOTPSMS = new CreditInsightOTPSMS(api);

        //  1. Request consent
        //  2. Verify consent
        //  3. Get Credit Score
        threeStepFlowExample(creditInsightOTPSMS);

        //  1. Request consent
        //  2. Get Credit Score
        twoStepFlowExample(creditInsightOTPSMS);
    }

    /**
     * Three-step flow: the OTP is verified by a call of its own, and only a successful verdict
     * lets the score request go ahead.
     */
    private static void threeStepFlowExample(CreditInsightOTPSMS creditInsightOTPSMS) throws TSResponseException {
        String msisdn = "84900000001";
        //  1. Request OTP SMS Consent
        String xRequestIdRequestConsent = UUID.randomUUID().toString();
        Consent consent = creditInsightOTPSMS.requestConsent(
                xRequestIdRequestConsent, msisdn, null, null,
                null, null, null);

        // TODO: request_id should be persisted to be able to use OTP with `Get Credit Score`
        System.out.println("CONSENT ID : " + consent.getRequestId());

        // 2. Verify OTP Consent
        String xRequestIdVerifyConsent = UUID.randomUUID().toString();
        // verifyOtpConsent writes the OTP into this consent object before sending it.
        Consent verifyConsent = verifyOtpConsent(xRequestIdVerifyConsent, creditInsightOTPSMS, consent, "<OTP_RECEIVED_BY_BORROWER>");
        // Any verdict other than "success" aborts the flow before a score is requested.
        if (!CreditInsightOTPSMS.OTP_VERIFICATION_SUCCESS.equals(verifyConsent.getConsentStatus().getVerdict()))
            throw new RuntimeException(String.format("OTP verification failed with status %s", verifyConsent));

        // 3. Get Credit Score
        String xRequestIdGetScore = UUID.randomUUID().toString();
        // Only the MSISDN is passed here; neither the consent request id nor the OTP is part of
        // this call.
        CreditInsight creditInsight = creditInsightOTPSMS.
                getCreditScoreInternalConsent(
                        xRequestIdGetScore, msisdn, null,
                        null, null, null,
                        null, null);

        System.out.println("Credit Score via SDK : " + creditInsight.getScore());
    }

    /**
     * Two-step flow: there is no separate verification call. The consent request id and the OTP
     * travel together in the score request.
     */
    private static void twoStepFlowExample(CreditInsightOTPSMS creditInsightOTPSMS) throws TSResponseException {
        String msisdn = "84900000001";
        //  1. Request OTP SMS Consent
        String xRequestIdRequestConsent = UUID.randomUUID().toString();
        Consent consent = creditInsightOTPSMS.requestConsent(
                xRequestIdRequestConsent, msisdn, null, null,
                null, null, null);

        // TODO: request_id should be persisted to be able to use OTP with `Get Credit Score`
        System.out.println("CONSENT ID : " + consent.getRequestId());

        // 2. Get Credit Score
        String xRequestIdGetScore = UUID.randomUUID().toString();

        // The request id from step 1 must go with the OTP, since this call is the only place the
        // OTP is submitted in this flow.
        CreditInsightDetail insightDetail = creditInsightOTPSMS.
                getCreditScoreWithOtp(
                        xRequestIdGetScore, msisdn,
                        consent.getRequestId(), "<OTP_RECEIVED_BY_BORROWER>",
                        null, null, null,
                        null, null, null);
        System.out.println("Credit Score via SDK : " + insightDetail.getScore());
    }

    /**
     * Mutates the passed consent by setting its OTP, then returns whatever verifyConsent returns,
     * which may be a different object.
     */
    private static Consent verifyOtpConsent(String xRequestId, CreditInsightOTPSMS creditInsightOTPSMS, Consent consent, String otp) throws TSResponseException {
        consent.setOtp(otp);
        return creditInsightOTPSMS.verifyConsent(xRequestId, consent);
    }
}
