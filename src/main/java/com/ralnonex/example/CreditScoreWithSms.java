/*
 * Runs the SMS consent flow: request consent for an MSISDN, poll its status until the borrower
 * accepts or rejects, then fetch the score only on acceptance. The Consent returned by
 * requestConsent is passed back on every verification call, and each call gets its own UUID
 * request id. Polling waits 30 seconds between checks and gives up with a RuntimeException after
 * the retry limit.
 */
package com.ralnonex.example;

import com.ralnonex.CreditInsightSMS;
import com.ralnonex.domain.Consent;
import com.ralnonex.domain.CreditInsight;
import com.ralnonex.exception.TSResponseException;
import com.ralnonex.http.TelcoApi;

import java.io.IOException;
import java.util.UUID;

/**
 * A demonstration of the SMS flow for Credit Scoring.
 */
class CreditScoreWithSms extends BaseCreditScore {

    public static void main(String[] args) throws IOException, TSResponseException {
        TelcoApi api = BaseCreditScore.initilizeTelcoApi();
        CreditInsightSMS creditInsightSMS = new CreditInsightSMS(api);
        String msisdn = "84900000001";
        //  1. Request SMS Consent
        String xRequestIdRequestConsent = UUID.randomUUID().toString();
        Consent consent = creditInsightSMS.requestConsent(
                xRequestIdRequestConsent, msisdn, null, null,
                null, null, null
        );
        // The request id identifies this consent in the later status checks.
        System.out.println("Consent sms request id : " + consent.getRequestId());

        //  2. Verify Consent
        String verifyConsent = verifySmsConsent(creditInsightSMS, consent);

        // verifySmsConsent throws unless the status is accepted or rejected, so one of these two
        // branches always runs when it returns.
        if (CreditInsightSMS.SMS_VERIFICATION_ACCEPTED.equals(verifyConsent)) {
            //  3. Get Credit Score
            String xRequestIdGetScore = UUID.randomUUID().toString();
            CreditInsight creditInsight = creditInsightSMS.
                    getCreditScoreInternalConsent(
                            xRequestIdGetScore, msisdn,
                            null, null, null, null,
                            null, null
                    );

            System.out.println("Credit Score via SDK : " + creditInsight.getScore());
        } else if (CreditInsightSMS.SMS_VERIFICATION_REJECTED.equals(verifyConsent)) {
            System.out.println("User refuse to share his score");
        }
    }

    /**
     * Returns only "accepted" or "rejected" status values; any other final status throws. The
     * first check runs at once, then up to maxRetry more follow.
     */
    private static String verifySmsConsent(CreditInsightSMS creditInsightSMS, Consent consent) throws TSResponseException {
        String xRequestIdVerifyConsent = UUID.randomUUID().toString();
        // The returned Consent replaces the local one, so each later check sends the latest state.
        consent = creditInsightSMS.verifyConsent(xRequestIdVerifyConsent, consent);
        int maxRetry = 10;
        int retryCount = 1;
        // With retryCount starting at 1 and maxRetry 10, the loop runs at most 10 times: 11 status
        // checks in all and up to 10 × 30 = 300 seconds of waiting.
        while (!consent.getResponseStatus().equals(CreditInsightSMS.SMS_VERIFICATION_ACCEPTED) && !consent.getResponseStatus().equals(CreditInsightSMS.SMS_VERIFICATION_REJECTED) && retryCount <= maxRetry) {
            retryCount += 1;
            System.out.println("SMS verification pending. Please verify consent after some time.");

            // It is recommended to verify consent after every 30 secs
            sleepInSeconds(30);
            xRequestIdVerifyConsent = UUID.randomUUID().toString();
            // Each status check gets a new request id rather than reusing the first.
            consent = creditInsightSMS.verifyConsent(xRequestIdVerifyConsent, consent);
        }

        // Reached after the retries run out while the consent is still pending.
        if (!consent.getResponseStatus().equals(CreditInsightSMS.SMS_VERIFICATION_ACCEPTED) && !consent.getResponseStatus().equals(CreditInsightSMS.SMS_VERIFICATION_REJECTED)) {
            /*
            You may want to retry verification after some time here.
            Or provide your own retry mechanism immediately above with time delay of 30 secs.
             */
            throw new RuntimeException("Could not get SMS Consent after max retries.");
        }
        return consent.getResponseStatus();
    }

    private static void sleepInSeconds(int seconds) {
        try {
            // 30 seconds becomes 30000 ms; an interrupt only prints a stack trace, and the loop
            // then goes on.
            Thread.sleep(seconds * 1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
