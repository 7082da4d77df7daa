package com.garvatec.ble;

import com.garvatec.ble.toolbox.Response;

/**
 * A request to the vehicle: a method (0 read, 1 write) on a target (see {@link TargetBuilder#build}), with its
 * retry policy, auth code creator and delivery state.
 */
public abstract class BaseBleRequest {
    private final int mMethod;
    private final String mTarget;
    private final Response.ErrorListener mErrorListener;
    /**
     * Each request gets its own policy, since retry() changes its timeout and count.
     */
    private RetryPolicy mRetryPolicy = new RetryPolicy();
    private AuthCodeCreator mAuthCodeCreator;
    private Object mTag;
    private boolean mShouldCache = true;
    /**
     * Volatile: set by callers on any thread and read by the dispatcher thread.
     */
    private volatile boolean mCanceled;
    private volatile boolean mResponseDelivered;

    public BaseBleRequest(int method, String target, Response.ErrorListener errorListener) {
        mMethod = method;
        mTarget = target;
        mErrorListener = errorListener;
    }

    public int getMethod() {
        return mMethod;
    }

    public String getTarget() {
        return mTarget;
    }

    /**
     * The base request writes nothing, so null is the default.
     */
    public byte[] getWriteValue() {
        return null;
    }

    public int getTimeoutMs() {
        return mRetryPolicy.getCurrentTimeout();
    }

    public RetryPolicy getRetryPolicy() {
        return mRetryPolicy;
    }

    /**
     * A new policy starts over at its own initial timeout and retry count.
     */
    public void setRetryPolicy(RetryPolicy retryPolicy) {
        mRetryPolicy = retryPolicy;
    }

    public void addMarker(String marker) {
        if (BleLog.isDEBUG()) {
            BleLog.d("%s %s", marker, mTarget);
        }
    }

    public AuthCodeCreator getAuthCodeCreator() {
        return mAuthCodeCreator;
    }

    public void setAuthCodeCreator(AuthCodeCreator authCodeCreator) {
        mAuthCodeCreator = authCodeCreator;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public void setShouldCache(boolean shouldCache) {
        mShouldCache = shouldCache;
    }

    /**
     * Only sets the flag; the dispatcher checks it before sending and again after the answer.
     */
    public void cancel() {
        mCanceled = true;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    /**
     * Set by the dispatcher just before deliverResponse; such a request is skipped if it is queued
     * again.
     */
    public void markDelivered() {
        mResponseDelivered = true;
    }

    public boolean hasHadResponseDelivered() {
        return mResponseDelivered;
    }

    protected abstract void deliverResponse(Object response);

    protected abstract ParsedResponse parseBleResponse(BleResponse response);

    /**
     * With no listener, errors are dropped silently.
     */
    public void deliverError(BleError error) {
        if (mErrorListener != null) {
            mErrorListener.onErrorResponse(error);
        }
    }
}
