/*
 * Stands in for the app's HttpCallback in these tests, setting one flag per outcome and keeping
 * the value that came with it. await and waitFor poll a condition, idling the main looper and
 * sleeping 10 ms between checks, and fail the test once 15 s pass without the condition being met.
 */
package com.dramedor.auto.api.impl;

import static org.junit.Assert.fail;

import com.dramedor.auto.net.HttpCallback;

import org.robolectric.shadows.ShadowLooper;

/**
 * Records how an HttpCallback was answered, and waits for it while the main looper runs.
 */
class Calls implements HttpCallback {

    /**
     * Holds only the latest value given, so one instance should serve one call.
     */
    Object result;
    Object message;
    Object code;
    boolean success;
    boolean failed;
    boolean networkError;

    @Override
    public void onBefore() {
    }

    @Override
    public void onAfter() {
    }

    @Override
    public void onSuccess(Object result) {
        this.result = result;
        success = true;
    }

    @Override
    public void onFailure(Object message, Object code) {
        this.message = message;
        this.code = code;
        failed = true;
    }

    @Override
    public void onNetWorkError() {
        networkError = true;
    }

    boolean answered() {
        // Any of the three outcomes counts as an answer; onBefore and onAfter set nothing.
        return success || failed || networkError;
    }

    /** Runs the main looper until the call is answered (the HTTP replies are posted to it). */
    Calls await() {
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return answered();
            }
        });
        return this;
    }

    interface Condition {
        boolean met();
    }

    static void waitFor(Condition condition) {
        // The condition is tested before the deadline, so a call that has already been answered
        // returns at once without idling.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.met()) {
            if (System.currentTimeMillis() > end) {
                fail("no answer in time");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
