package com.garlavo.common.net.okhttp;

import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

/**
 * Example with BaseRequest's values (15000 ms, 1 retry, multiplier 1). The first failure sets
 * count 1 and timeout 30000, then retries. The second sets count 2 and timeout 60000, then throws.
 * That makes two attempts in all.
 */
public class BackoffRetryPolicy implements RetryPolicy {
    /**
     * The current timeout in milliseconds.
     */
    private int currentTimeoutMs;

    /**
     * The current retry count.
     */
    private int currentRetryCount;

    /**
     * The maximum number of retries.
     */
    private final int maxNumRetries;

    /**
     * The backoff multiplier for the policy.
     */
    private final float backoffMultiplier;

    /**
     * Constructs a new retry policy using the default timeouts.
     */
    public BackoffRetryPolicy() {
        this(2500, 1, 1f);
    }

    /**
     * Constructs a new retry policy.
     * @param initialTimeoutMs The initial timeout for the policy.
     * @param maxNumRetries The maximum number of retries.
     * @param backoffMultiplier Backoff multiplier for the policy.
     */
    public BackoffRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        currentTimeoutMs = initialTimeoutMs;
        this.maxNumRetries = maxNumRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    @Override
    public int getCurrentTimeout() {
        return currentTimeoutMs;
    }

    @Override
    public int getCurrentRetryCount() {
        return currentRetryCount;
    }

    /**
     * Prepares for the next retry by applying a backoff to the timeout.
     * An unauthorized (401) response uses up all remaining attempts and is not retried.
     * @param error The error of the last attempt.
     */
    @Override
    public void retry(VolleyError error) throws VolleyError {
        if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
            // The counter is pushed past maxNumRetries, so getCurrentRetryCount reports the budget
            // as spent. The timeout still grows with each step.
            while (hasAttemptRemaining()) {
                currentRetryCount++;
                // The float product is added and then narrowed back to int by the compound
                // assignment.
                currentTimeoutMs += (currentTimeoutMs * backoffMultiplier);
            }
            throw error;
        } else {
            currentRetryCount++;
            currentTimeoutMs += (currentTimeoutMs * backoffMultiplier);
            if (!hasAttemptRemaining()) {
                throw error;
            }
        }

    }

    /**
     * Returns true if this policy has attempts remaining, false otherwise.
     */
    protected boolean hasAttemptRemaining() {
        // With maxNumRetries 1 this holds for counts 0 and 1 only.
        return currentRetryCount <= maxNumRetries;
    }
}
