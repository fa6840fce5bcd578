package com.alibaba.mobileim;

/**
 * Registered on the conversation store (PresenterStore) to follow message sync; no present caller
 * calls a member yet.
 */
public interface SyncListener {
}
