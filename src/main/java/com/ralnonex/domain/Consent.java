package com.ralnonex.domain;

import com.google.gson.annotations.SerializedName;

import java.time.ZonedDateTime;

/**
 * User consent class
 */
public class Consent {
    /**
     * otp requestId (sms)
     */
    int requestId = 0;

    /**
     * consent request consent Id
     */
    @SerializedName("id")
    String consentId = "";

    /**
     * sms usedCount
     */
    @SerializedName("used_count")
    private int usedCount = 0;

    /**
     * sms maxUsages
     */
    @SerializedName("max_usages")
    private int maxUsages = 0;

    /**
     * response status from http gateway
     */
    String responseStatus = "";

    /**
     * sms deliveryStatus
     */
    String deliveryStatus = "";

    /**
     * otp otp
     */
    String otp = null;

    /**
     * user consent expiration datetime, set by ResponseParser from expired_at, not mapped by Gson
     */
    transient ZonedDateTime consentExpiryDate = null;

    /**
     * verification for user consent
     */
    ConsentStatus consentStatus = null;

    /**
     * This is the only constructor that creates a ConsentStatus. The others leave it null or take
     * it from the caller.
     */
    public Consent() {
        consentStatus = new ConsentStatus();
    }

    /**
     * @param requestId
     */
    public Consent(int requestId) {
        // consentStatus stays null here. Call setConsentStatus(ConsentStatus) before the
        // verdict/message overload.
        this.requestId = requestId;
    }

    /**
     * default ordered constructor
     *
     * @param consentId
     * @param responseStatus
     * @param consentExpiryDate
     * @param consentStatus
     */
    public Consent(
            String consentId,
            String responseStatus,
            ZonedDateTime consentExpiryDate,
            ConsentStatus consentStatus) {
        // requestId, usedCount, maxUsages, deliveryStatus and otp keep their defaults: 0, 0, 0,
        // empty and null.
        this.consentId = consentId;
        this.responseStatus = responseStatus;
        this.consentExpiryDate = consentExpiryDate;
        this.consentStatus = consentStatus;
    }

    /**
     * update consent status
     *
     * @param consentStatus
     */
    public void setConsentStatus(ConsentStatus consentStatus) {
        this.consentStatus = consentStatus;
    }

    /**
     * update consent status base on response verdict and message
     *
     * @param verdict
     * @param message
     */
    public void setConsentStatus(String verdict, String message) {
        // This updates the existing ConsentStatus in place instead of replacing it, so other
        // holders of the same object see the change. It requires consentStatus to be non-null.
        consentStatus.setVerdict(verdict);
        consentStatus.setMessage(message);
    }

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public String getConsentId() {
        return consentId;
    }

    public void setConsentId(String consentId) {
        this.consentId = consentId;
    }

    public String getResponseStatus() {
        return responseStatus;
    }

    public void setResponseStatus(String responseStatus) {
        this.responseStatus = responseStatus;
    }

    public String getDeliveryStatus() {
        return deliveryStatus;
    }

    public void setDeliveryStatus(String deliveryStatus) {
        this.deliveryStatus = deliveryStatus;
    }

    public ZonedDateTime getConsentExpiryDate() {
        return consentExpiryDate;
    }

    public void setConsentExpiryDate(ZonedDateTime consentExpiryDate) {
        this.consentExpiryDate = consentExpiryDate;
    }

    /**
     * Returns the live object, so changes made through it affect this Consent.
     */
    public ConsentStatus getConsentStatus() {
        return consentStatus;
    }

    public String getOtp() {
        return otp;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public int getUsedCount() {
        return usedCount;
    }

    public void setUsedCount(int usedCount) {
        this.usedCount = usedCount;
    }

    public int getMaxUsages() {
        return maxUsages;
    }

    public void setMaxUsages(int maxUsages) {
        this.maxUsages = maxUsages;
    }
}
