/*
 * Holds settings as a mutable value object: two URL strings, a Client and a list of TelcoPublicKey
 * entries, set together by one constructor and each replaceable later by its setter. No value is
 * checked, so nulls are kept as given.
 */
package com.ralnonex.config;

import java.util.List;

public class AppConfig {

    private String scoreUrl;
    private String authUrl;
    private Client client;
    /**
     * Stored and returned as the same list reference, so changes a caller makes to it show up
     * here.
     */
    private List<TelcoPublicKey> telcoKeys;

    public AppConfig(String scoreUrl, String authUrl, Client client, List<TelcoPublicKey> telcoKeys) {
        this.scoreUrl = scoreUrl;
        this.authUrl = authUrl;
        this.client = client;
        this.telcoKeys = telcoKeys;
    }

    public String getScoreUrl() {
        return scoreUrl;
    }

    public void setScoreUrl(String scoreUrl) {
        this.scoreUrl = scoreUrl;
    }

    public String getAuthUrl() {
        return authUrl;
    }

    public void setAuthUrl(String authUrl) {
        this.authUrl = authUrl;
    }

    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    public List<TelcoPublicKey> getTelcoKeys() {
        return telcoKeys;
    }

    public void setTelcoKeys(List<TelcoPublicKey> telcoKeys) {
        this.telcoKeys = telcoKeys;
    }
}
