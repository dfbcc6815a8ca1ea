package com.ralnonex;

import com.ralnonex.domain.CreditInsight;
import com.ralnonex.exception.TSResponseException;
import com.ralnonex.http.ICreditInsight;

/**
 * Unlike the internal-consent classes, this has no request, delivery or verify step. It goes
 * straight to the score call, with externalSourceId as the only consent reference.
 */
public class CreditInsightContract {

    private ICreditInsight api;

    /**
     * @param api Credit Insight APIs
     */
    public CreditInsightContract(ICreditInsight api) {
        this.api = api;
    }

    /**
     * This method create CreditInsight Objects which fetches contract requested Credit Insight score
     *
     * @param xRequestId
     * @param msisdn               the mobile phone number
     * @param externalSourceId     the external consent ID (optional)
     * @param msisdnPrefix         the mobile phone number prefix, such as 84 for Vietnam (optional)
     * @param planCode             Pricing plan code (optional)
     * @param idType               Type of Identification card (optional)
     * @param idValue              number of Identification card (optional)
     * @param scoreVersion         Version of the requested score (optional)
     * @param smsVersion           Version of the consent request SMS (optional)
     * @param delegatedClientAlias
     * @return
     * @throws TSResponseException
     */
    public CreditInsight getCreditScoreExternalConsent(
            String xRequestId,
            String msisdn,
            String externalSourceId,
            String msisdnPrefix,
            String planCode,
            String idType,
            String idValue,
            String scoreVersion,
            String smsVersion,
            String delegatedClientAlias) throws TSResponseException {
        // Arguments are forwarded in declared order. Optional ones pass through as given, null
        // included, with no checks here.
        return api.createCreditScoreRequestExternalConsent(xRequestId, msisdn, externalSourceId, msisdnPrefix, planCode,
                idType, idValue, scoreVersion, smsVersion, delegatedClientAlias);
    }

}
