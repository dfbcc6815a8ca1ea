package com.ralnonex.domain;

/**
 * Verdict and message of the last answer about a consent.
 */
public class ConsentStatus {

    private String verdict;
    private String message;

    public String getVerdict() {
        return verdict;
    }

    public void setVerdict(String verdict) {
        this.verdict = verdict;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
