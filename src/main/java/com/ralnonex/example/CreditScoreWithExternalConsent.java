/*
 * Runs the external-consent credit score flow as one call. The consent comes from outside the SDK
 * and is identified by an external source id, so no consent request or verification step comes
 * first. The score is printed as an integer.
 */
package com.ralnonex.example;

import com.ralnonex.CreditInsightContract;
import com.ralnonex.domain.CreditInsight;
import com.ralnonex.exception.TSResponseException;
import com.ralnonex.http.TelcoApi;

import java.io.IOException;
import java.util.UUID;

/**
 * A demonstration of the External Consent Credit Scoring flow.
 */
class CreditScoreWithExternalConsent extends BaseCreditScore {

    public static void main(String[] args) throws IOException, TSResponseException {
        TelcoApi api = BaseCreditScore.initilizeTelcoApi();
        // The id under which the consent was recorded by the external source.
        String externalSourceId = "123456";
        CreditInsightContract creditInsightContract = new CreditInsightContract(api);
        String xRequestId = UUID.randomUUID().toString();
        // Every optional argument is null; the call takes a fresh UUID as its request id.
        CreditInsight creditInsight = creditInsightContract.
                getCreditScoreExternalConsent(
                        xRequestId, "84900000001",
                        externalSourceId, null, null, null, null,
                        null, null, null);
        // Integer.parseInt throws NumberFormatException if the returned score is not a plain
        // integer string.
        System.out.println("Credit Score via SDK : " + Integer.parseInt(creditInsight.getScore()));
    }
}
