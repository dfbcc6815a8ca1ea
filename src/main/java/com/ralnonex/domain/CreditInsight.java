package com.ralnonex.domain;

import com.google.gson.annotations.SerializedName;
import com.ralnonex.exception.InvalidParamException;
import com.ralnonex.utlity.EncryptDecryptUtil;

/**
 * Credit insight class
 */
public class CreditInsight {

    /**
     * request  open consent request id
     */
    @SerializedName("request_id")
    public int requestId = 0;

    /**
     * score  credit score of the requested credit insight of user phone number
     */
    @SerializedName("score")
    public String score = "";

    /**
     * verify verify insight result : true or false.
     */
    @SerializedName("verify")
    public String verify = "";

    /**
     * score  scoreVersion of the requested credit insight of user phone number
     */
    @SerializedName("score_version")
    public String scoreVersion = "";

    /**
     * Encrypt Decrypt Util
     */
    EncryptDecryptUtil encryptDecryptUtil = EncryptDecryptUtil.getInstance();

    /**
     * credit insight default constructor
     */
    public CreditInsight() {
    }

    /**
     * credit insight constructor with insight values and verify
     *
     * @param requestId
     * @param score
     * @param verify
     */
    public CreditInsight(int requestId, String score, String verify) {
        // scoreVersion keeps its default empty string with this constructor.
        this.requestId = requestId;
        this.score = score;
        this.verify = verify;
    }

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getVerify() {
        return verify;
    }

    public void setVerify(String verify) {
        this.verify = verify;
    }

    public String getScoreVersion() {
        return scoreVersion;
    }

    public void setScoreVersion(String scoreVersion) {
        this.scoreVersion = scoreVersion;
    }

    /**
     * decrypt encrypted insight.score string to MSISDN,
     * decrypting score with Private Key generated while creating score client contract.
     * The decrypted value is stored as the score of this insight.
     *
     * @param text   encoded encrypted score of base64
     * @param keyStr Client contract private key,
     *               encoded as PKCS8 Base64-encoded byte array.
     * @return Decoded Score success with decrypted score.
     * Technical problems in decrypting score exception.
     * @throws InvalidParamException Private Key or score provided wrongly,
     *                               exception during decryption got null decrypt and exception.
     */
    public String decrypt(String text, String keyStr) throws InvalidParamException {
        try {
            // The result overwrites score. After success, getScore returns the decrypted value
            // instead of the encrypted text. The text argument need not be the current score.
            score = encryptDecryptUtil.decryptText(text, keyStr);
        } catch (Exception e) {
            // On failure score keeps its previous value, because the assignment never ran. The
            // cause is printed, then replaced by InvalidParamException, so its original type does
            // not reach callers.
            e.printStackTrace();
            throw new InvalidParamException("Decryption of MSISDN failed!");
        }
        // Returns the same value just stored in score.
        return score;
    }

}
