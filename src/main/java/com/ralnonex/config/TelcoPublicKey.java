/*
 * Pairs a telco code with a public key string, both set in the constructor and replaceable by
 * setters, with no checks on either value.
 */
package com.ralnonex.config;

public class TelcoPublicKey {

    private String telcoCode;
    private String publicKey;

    public TelcoPublicKey(String telcoCode, String publicKey) {
        this.telcoCode = telcoCode;
        this.publicKey = publicKey;
    }

    public String getTelcoCode() {
        return telcoCode;
    }

    public void setTelcoCode(String telcoCode) {
        this.telcoCode = telcoCode;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }
}
