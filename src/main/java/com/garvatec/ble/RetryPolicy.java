package com.garvatec.ble;

/**
 * How long a request waits for its answer and how often it is sent again after a timeout.
 */
public class RetryPolicy {
    private int currentTimeoutMs;
    private int currentRetryCount;
    private final int maxNumRetries;
    private final float backoffMultiplier;

    public RetryPolicy() {
        // Default: 2500 ms, one resend, multiplier 1.
        this(2500, 1, 1f);
    }

    public RetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        this.currentTimeoutMs = initialTimeoutMs;
        this.maxNumRetries = maxNumRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    public int getCurrentTimeout() {
        return currentTimeoutMs;
    }

    /**
     * Counts one more attempt and lengthens the timeout; throws the error when none is left.
     */
    public void retry(BleError error) throws BleError {
        currentRetryCount++;
        // The timeout grows by itself times the multiplier: with 1, 2500 becomes 5000. The count
        // rises before the check, so maxNumRetries 1 permits one resend.
        currentTimeoutMs += (int) (currentTimeoutMs * backoffMultiplier);
        if (currentRetryCount > maxNumRetries) {
            throw error;
        }
    }
}
