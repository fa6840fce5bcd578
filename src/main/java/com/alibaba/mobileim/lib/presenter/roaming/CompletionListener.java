/*
 * Declares a single callback, onComplete, for signalling that work has finished.
 */
package com.alibaba.mobileim.lib.presenter.roaming;

interface CompletionListener {
    public void onComplete();
}
