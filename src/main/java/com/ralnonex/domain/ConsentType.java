package com.ralnonex.domain;

/**
 * Consent type enums class
 */
public enum ConsentType {
    /**
     * Otp Short Message Services (sms)
     */
    OTPSMS,
    /**
     * Short Message Services (sms)
     */
    SMS,
    /**
     * Pre contract Consent
     */
    CONTRACT,
}
