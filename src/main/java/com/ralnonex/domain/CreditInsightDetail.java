package com.ralnonex.domain;

import com.google.gson.annotations.SerializedName;

/**
 * Credit insight detail class holding a CreditInsight and the Consent of the user
 */
public class CreditInsightDetail {

    /**
     * credit insight
     */
    @SerializedName("score_info")
    private CreditInsight insight;

    /**
     * consent of the user
     */
    @SerializedName("consent_info")
    private Consent consent;

    /**
     * Both fields stay null until filled from "score_info" and "consent_info" during Gson mapping.
     * getScore and decrypt need insight to be set.
     */
    public CreditInsightDetail() { }

    /**
     * credit insight detail constructor with insight values and verify
     *
     * @param request_id
     * @param score
     * @param verify
     * @param consent
     */
    public CreditInsightDetail(int request_id, String score, String verify, Consent consent) {
        // Builds its own CreditInsight, whose scoreVersion stays empty. The consent is kept by
        // reference.
        this.insight = new CreditInsight(request_id, score, verify);
        this.consent = consent;
    }

    /**
     * credit insight().insight
     */
    public CreditInsight getCreditInsight() {
        return insight;
    }

    public Consent getConsent() {
        return consent;
    }

    /**
     * credit insight().score
     */
    public String getScore() {
        return insight.getScore();
    }

    /**
     * decrypt encrypted insight.score string to MSISDN,
     * decrypting score with Private Key generated while creating score client contract.
     *
     * @param text   encoded encrypted score of base64
     * @param keyStr Client contract private key,
     *               encoded as PKCS8 Base64-encoded byte array.
     * @return Decoded Score success with decrypted score.
     * Technical problems in decrypting score exception.
     * @throws InvalidParamException Private Key or score provided wrongly,
     *                               exception during decryption got null decrypt and exception.
     */
    public String decrypt(String text, String keyStr) throws Exception {
        // Delegates to the inner insight, so the decrypted value also replaces that insight's
        // stored score.
        return insight.decrypt(text, keyStr);
    }

}
