/*
 * Builds Failsafe retry policies that retry only on the Jersey client's ClientHandlerException,
 * with exponential backoff in seconds.
 */
package com.ralnonex.http;

import com.sun.jersey.api.client.ClientHandlerException;

import java.time.temporal.ChronoUnit;

import net.jodah.failsafe.RetryPolicy;

public class RetryPolicyBuilder {
    int maxRetries = 5;
    int delay = 5;
    int maxDelay = 25;
    int delayFactor = 2;

    /**
     * The delay grows by delayFactor per retry, capped at maxDelay; the defaults give waits of 5,
     * 10, 20, 25 and 25 seconds over at most 5 retries.
     */
    public RetryPolicy<Object> createRetryPolicy(int maxRetries, int delay, int maxDelay, int delayFactor) {
        return new RetryPolicy<>()
                .handle(ClientHandlerException.class)
                .withMaxRetries(maxRetries)
                .withBackoff(delay, maxDelay, ChronoUnit.SECONDS, delayFactor);
    }

    /**
     * Uses the field defaults, which are package-private and can be changed before this call.
     */
    public RetryPolicy<Object> defaultRetryPolicy() {
        return createRetryPolicy(this.maxRetries, this.delay, this.maxDelay, this.delayFactor);
    }
}
