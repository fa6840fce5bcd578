/*
 * Receives an operation's result as a string code and a message.
 */
package com.alibaba.mobileim.contact;

public interface ResultListener {
    void onResult(String code, String message);
}
