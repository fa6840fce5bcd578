package com.alibaba.mobileim.utility;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a Runnable on the main looper and blocks the caller until it has finished.
 */
public class MainThreadRunner {

    private Handler mainHandler;
    private boolean mainThreadDone;

    public MainThreadRunner() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Called on the main thread it runs inline, since posting and then waiting there would
     * deadlock.
     */
    public void runOnMainThreadAndWait(final Runnable runnable) {
        if (runnable == null)
            return;
        if (Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
            runnable.run();
            return;
        }
        synchronized (MainThreadRunner.this) {
            mainThreadDone = false;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                runnable.run();
                synchronized (MainThreadRunner.this) {
                    // The flag is set under the lock so a notify sent before the caller starts
                    // waiting is not lost; it is reset before each post, so every call on the
                    // same instance waits for its own runnable.
                    mainThreadDone = true;
                    MainThreadRunner.this.notify();
                }
            }
        });
        try {
            synchronized (MainThreadRunner.this) {
                while (!mainThreadDone)
                    MainThreadRunner.this.wait();
            }
        } catch (InterruptedException e) {
            // An interrupt ends the wait early, and the runnable may still be pending.
            e.printStackTrace();
        }

    }
}
