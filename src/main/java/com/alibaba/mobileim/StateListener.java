package com.alibaba.mobileim;

/**
 * Registered on the conversation store (PresenterStore) to follow its state; no present caller
 * calls a member yet.
 */
public interface StateListener {
}
