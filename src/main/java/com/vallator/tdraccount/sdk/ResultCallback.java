package com.vallator.tdraccount.sdk;

/**
 * Result of an account call: onSuccess with the parsed reply, onResult with the server's message
 * and code when it refuses, onComplete alone on a network error.
 */
public interface ResultCallback {

    void onSuccess(Object data);

    void onResult(Object msg, Object code);

    void onComplete();
}
